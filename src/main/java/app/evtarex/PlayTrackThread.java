package app.evtarex;

/**
 *  Plays the track at the owner's current track index.
 */
final class PlayTrackThread extends Thread {
    private final PlayerCanvas owner;

    PlayTrackThread(PlayerCanvas playerCanvas) {
        this.owner = playerCanvas;
    }

    /**
     * The owner's track index must be within its track vector.
     */
    public final void run() {
        PlayerCanvas.playFileOf(owner, (String)PlayerCanvas.getTracks(owner).elementAt(PlayerCanvas.getTrackIndex(owner)));
    }
}

package app.evtarex;

import java.util.TimerTask;

/**
 *  Periodic timer task for the player canvas.
 */
final class TickTask extends TimerTask {
    private final PlayerCanvas owner;

    TickTask(PlayerCanvas playerCanvas) {
        this.owner = playerCanvas;
    }

    /**
     * Each timer tick requests a repaint of the owner canvas.
     */
    public final void run() {
        PlayerCanvas.repaintCanvas(owner);
    }
}

package app.evtarex;

final class OpenEntryTask implements Runnable {
	private final FileBrowser b;
	private final String SELECTION;

	OpenEntryTask(final FileBrowser b, final String SELECTION) {
		this.b = b;
		this.SELECTION = SELECTION;
	} // end <init>();

	/**
	 * Folders, which end in "/", and ".." are entered. Media files open the play-mode chooser, and
	 * any other entry is ignored.
	 */
	public final void run() {
		if (SELECTION.endsWith("/") || SELECTION.equals("..")) {
			// selected entry is either folder or "..":
			// enter the selected directory
			FileBrowser.enterDirectory(b, SELECTION);
		} else if (MediaUtil.isMediaFile(SELECTION)) {
				// selected entry is media file:
				// show small display to choose how to play
				final PlayModeCanvas c = new PlayModeCanvas(b, SELECTION, false);
				FileBrowser.getDisplay(b).setCurrent(c);
			}
	} // end run();
} // end class OpenEntryTask;

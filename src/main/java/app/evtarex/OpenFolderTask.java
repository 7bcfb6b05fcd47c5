package app.evtarex;

final class OpenFolderTask implements Runnable {
	private final FileBrowser b;
	private final String SELECTION;

	OpenFolderTask(final FileBrowser b, final String SELECTION) {
		this.b = b;
		this.SELECTION = SELECTION;
	} // end <init>();

	/**
	 * Unlike OpenEntryTask, a folder is not entered here: it opens the chooser in folder mode.
	 * ".." and non-media files do nothing.
	 */
	public final void run() {
		if (SELECTION.endsWith("/")) {
			// selected entry is a folder:
			// show small display to choose how to play
			final PlayModeCanvas c = new PlayModeCanvas(b, SELECTION, true);
			FileBrowser.getDisplay(b).setCurrent(c);
		} else if (MediaUtil.isMediaFile(SELECTION)) {
				// selected entry is media file:
				// show small display to choose how to play
				final PlayModeCanvas c = new PlayModeCanvas(b, SELECTION, false);
				FileBrowser.getDisplay(b).setCurrent(c);
			}
	} // end run();
} // end class OpenFolderTask;

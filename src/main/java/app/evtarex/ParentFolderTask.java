package app.evtarex;

/**
 * Runnable that moves the browser up one directory by entering "..".
 */
final class ParentFolderTask implements Runnable {
	private final FileBrowser b;

	ParentFolderTask(final FileBrowser b) {
		this.b = b;
	} // end <init>();

	public final void run() {
		FileBrowser.enterDirectory(b, "..");
	} // end run();
} // end class ParentFolderTask;

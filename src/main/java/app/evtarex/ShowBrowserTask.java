package app.evtarex;

/**
 * Runnable that lists the browser's directory again; EvtaRex starts it in a new thread.
 */
final class ShowBrowserTask implements Runnable {
	private final EvtaRex m;

	ShowBrowserTask(final EvtaRex m) {
		this.m = m;
	} // end <init>();

	public final void run() {
		EvtaRex.getBrowser(m).listDirectory();
	} // end run();
} // end class ShowBrowserTask;

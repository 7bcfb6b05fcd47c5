package app.evtarex;

/**
 * Callbacks the player canvas uses to quit the app or to go back to the browser.
 */
interface PlayerHost {
	void exit();
	void mediaPlayerCompleted();
} // end interface PlayerHost;

package app.evtarex;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. It switches the one display between the file browser and the player canvas,
 * and both screens call back into it when they need the app.
 */
public class EvtaRex extends MIDlet implements PlayerHost, PlayerControl {
	// ************************************************************************
	// **** static fields *******************************************************
	// ************************************************************************
	public static String appName = null;
	public static String appVersion = null;

	// ************************************************************************
	// **** instance fields *****************************************************
	// ************************************************************************
	private final FileBrowser browser;
	private final PlayerCanvas player;
	// state = 0 : fileBrowser
	// state = 1 : mediaPlayer
	private int state = 0;

	// ************************************************************************
	// **** constructors ********************************************************
	// ************************************************************************
	public EvtaRex() {
		appName = getAppProperty("MIDlet-Name");
		appVersion = getAppProperty("MIDlet-Version");
		final Display display = Display.getDisplay(this);
		browser = new FileBrowser(display, this);
		player = new PlayerCanvas(display, this);
	} // end <init>();

	// ************************************************************************
	// **** methods from MIDlet *************************************************
	// ************************************************************************
	public void startApp() {
		// startApp runs at launch and again after every resume from pause. state decides whether
		// to list the folder again or restart the current track.
		if (state == 0)
			browser.listDirectory();
		else if (state == 1)
				player.resumePlayback();
	} // end startApp();

	public void pauseApp() {
		// Pausing the MIDlet stops the media player. startApp starts it again while state is 1.
		player.pausePlayback();
	} // end pauseApp();

	public void destroyApp(final boolean unconditional) {
		player.close();
	} // end destroyApp();

	// ************************************************************************
	// **** methods from PlayerControl *******************************************
	// ************************************************************************
	public void playTracks(final Vector tracks, final int SELECTION) {
		// The canvas is made current and the state set before the playlist is set, because setting
		// the playlist already starts a track thread, and an empty one returns to the browser at once.
		Display.getDisplay(this).setCurrent(player);
		state = 1;
		player.setPlaylist(tracks, SELECTION);
	} // end playTracks();

	public void exit() {
		// Release player resources first, because notifyDestroyed does not call destroyApp itself.
		destroyApp(false);
		notifyDestroyed();
	} // end exit();

	// ************************************************************************
	// **** methods from PlayerHost ********************************************
	// ************************************************************************
	public void mediaPlayerCompleted() {
		// Reset before showing the browser so a later startApp lists the folder instead of
		// resuming a closed player.
		state = 0;
		// show the browser in its own thread
		new Thread(new ShowBrowserTask(this)).start();
	} // end mediaPlayerCompleted();

	// ************************************************************************
	// **** getters/setters *****************************************************
	// ************************************************************************
	static FileBrowser getBrowser(final EvtaRex midlet) {
		// Static accessor that lets ShowBrowserTask reach the private browser.
		return midlet.browser;
	} // end getBrowser();

} // end class EvtaRex;

package app.evtarex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen player for one playlist. It plays one track at a time, draws the clock, progress bar
 * and controls, and hands control back to the host when it is done.
 */
final class PlayerCanvas extends Canvas
				implements CommandListener, PlayerListener {
	// ************************************************************************
	// **** instance fields *****************************************************
	// ************************************************************************
	private final Display display;
	private final PlayerHost host;

	// for the clock
	private final Calendar calendar = Calendar.getInstance();
	private final Timer timer = new Timer();
	/**
	 * A new task is made on every STARTED event, because a TimerTask can be scheduled only once.
	 */
	private TimerTask tickTask = null;

	// state
	private boolean paused = false;

	// various UI elements
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Image clockIcon = null;
	private Image playIcon = null;
	private Image pauseIcon = null;
	private Image nextIcon = null;
	private Image prevIcon = null;
	private Image volumeIcon = null;
	private Image muteIcon = null;

	// media player
	private Player mediaPlayer = null;
	private VolumeControl volumeControl = null;
	private String trackName = null;
	private FileConnection fileConnection = null;
	private InputStream inputStream = null;
	private Vector tracks = null;
	private int trackIndex = 0;
	/** Tracks of the playlist that failed to play in a row since the last one that played. */
	private int failures = 0;

	// ************************************************************************
	// **** constructors ********************************************************
	// ************************************************************************
	public PlayerCanvas(final Display display, final PlayerHost host) {
		// init fields
		this.display = display;
		this.host = host;

		// preload images
		try {
			clockIcon = Image.createImage("/icons/clock.png");
			playIcon = Image.createImage("/icons/play.png");
			pauseIcon = Image.createImage("/icons/pause.png");
			nextIcon = Image.createImage("/icons/next.png");
			prevIcon = Image.createImage("/icons/prev.png");
			volumeIcon = Image.createImage("/icons/volume.png");
			muteIcon = Image.createImage("/icons/volume-mute.png");
		} catch (IOException ex) {}

		// add commands
		addCommand(exitCommand);
		addCommand(backCommand);
		setCommandListener(this);
	} // end <init>();

	/**
	 * Releases the player, then the stream, then the connection. Each close is caught separately
	 * so one failure does not leave the rest open. Calling it with nothing open does nothing.
	 */
	public final synchronized void close() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.close();
			} catch (Exception ex) {}
			mediaPlayer = null;
		}
		// close the file connection
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception ex) {}
			inputStream = null;
		}
		if (fileConnection != null) {
			try {
				fileConnection.close();
			} catch (Exception ex) {}
			fileConnection = null;
		}
		trackName = null;
	} // end close();

	// ************************************************************************
	// **** methods to play from the start **************************************
	// ************************************************************************
	public final void setPlaylist(final Vector TRACKS, final int SELECTION) {
		tracks = TRACKS;
		// -1 means no track was chosen, so playback starts from the first one.
		trackIndex = SELECTION == -1 ? 0 : SELECTION;
		failures = 0;
		advance(false);
	} // end setPlaylist();

	private void advance(final boolean NEXT) {
		if (NEXT)
			++trackIndex;
		// Past the end: a list of zero or one track stops and returns to the browser, and longer
		// lists wrap around. With 5 tracks, index 5 becomes 0. Once every track has failed in a
		// row, any list stops.
		if (trackIndex >= tracks.size() || failures >= tracks.size()) {
			if (tracks.size() < 2 || failures >= tracks.size()) {
				// close player
				close();
				// exit player canvas and show browser in its own thread
				host.mediaPlayerCompleted();
				return;
			}
			trackIndex = 0;
		}
		new PlayTrackThread(this).start();
	} // end advance();

	private synchronized void playFile(final String FILENAME) {
		// close current track
		close();
		try {
			final String filename = "file://localhost/" + FILENAME;
			try {
				try {
					System.out.println("Play try 1: " + filename);
					mediaPlayer = Manager.createPlayer(filename);
				} catch (IOException ex) {
					// try another file name
					final String altFilename = "file:///" + FILENAME;
					System.out.println("Play try 2: " + altFilename);
					mediaPlayer = Manager.createPlayer(altFilename);
				}
			} catch (Exception ex) {
				// try FileConnection and InputStream
				try {
					System.out.println("Play try 3: " + filename);
					fileConnection = (FileConnection) Connector.open(
										filename, Connector.READ);
					inputStream = fileConnection.openInputStream();
					mediaPlayer = Manager.createPlayer(
										inputStream, "audio/mpeg");
				} catch (IOException ex1) {
					// release what try 3 opened, then try another file name
					close();
					final String altFilename = "file:///" + FILENAME;
					System.out.println("Play try 4: " + altFilename);
					fileConnection = (FileConnection) Connector.open(
										altFilename, Connector.READ);
					inputStream = fileConnection.openInputStream();
					mediaPlayer = Manager.createPlayer(
										inputStream, "audio/mpeg");
				}
			}
			// The listener is added before start so the STARTED event reaches playerUpdate and the
			// clock begins.
			mediaPlayer.addPlayerListener(this);
			mediaPlayer.realize();

			// The player may not offer a volume control. volumeControl then keeps its earlier
			// value, because close does not clear it.
			final Control c = mediaPlayer.getControl("VolumeControl");
			if (c instanceof VolumeControl)
				volumeControl = (VolumeControl)c;
			mediaPlayer.prefetch();
			mediaPlayer.start();
			failures = 0;

			// make track name without path or extension
			trackName = FILENAME;

			// Strips the path and the four-character extension, so "music/Song.mp3" becomes
			// "Song".
			int pos = trackName.lastIndexOf('/');
			if (pos != -1)
				trackName = trackName.substring(pos + 1);
			if (MediaUtil.isMediaFile(trackName))
				trackName = trackName.substring(0, trackName.length() - 4);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A single-track list shows the alert, and a longer one once every track has failed in
			// a row. Until then longer lists skip on to the next track without one.
			if (++failures >= tracks.size()) {
				// alert player failed
				final Alert a = new Alert(
						"Error", ex.toString(), null, AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				a.setCommandListener(new AlertDismissListener(this));
				display.setCurrent(a);
			}
			// With one track, or once every track has failed, this returns control to the host.
			advance(true);
		}
	} // end playFile();

	// ************************************************************************
	// **** methods from PlayerListener *****************************************
	// ************************************************************************
	public final void playerUpdate(
							final Player PLAYER, final String EVENT,
							final Object EVENT_DATA) {
		// The clock repaints once a second, and only while the player is running.
		if (EVENT.equals(PlayerListener.STARTED)) {
			paused = false;
			tickTask = new TickTask(this);
			timer.schedule(tickTask, 0, 1000);
		} else if (EVENT.equals(PlayerListener.STOPPED)) {
			// paused follows the player's real state, so FIRE toggles correctly even after
			// pauseApp.
			paused = true;
			tickTask.cancel();
			repaint();
		} else if (EVENT.equals(PlayerListener.CLOSED) && tickTask != null)
			// A player that failed before it ever started closes with no task made yet.
			tickTask.cancel();
		else if (EVENT.equals(PlayerListener.END_OF_MEDIA)) {
			tickTask.cancel();
			// End of a track moves to the next one, wrapping for lists of two or more.
			advance(true);
		} else if (EVENT.equals(PlayerListener.VOLUME_CHANGED)) {
			// For VOLUME_CHANGED, the event data is the player's VolumeControl.
			volumeControl = (VolumeControl)EVENT_DATA;
			repaint();
		}
	} // end playerUpdate();

	// ************************************************************************
	// **** methods from CommandListener ****************************************
	// ************************************************************************
	public final void commandAction(final Command C, final Displayable d) {
		// Both commands close the player first so the file is released before the canvas is left.
		if (C == exitCommand) {
			close();
			host.exit();
		} else if (C == backCommand) {
			close();
			// exit player canvas and show browser in its own thread
			host.mediaPlayerCompleted();
		}
	} // end commandAction();

	// ************************************************************************
	// **** playback control and methods from Canvas ****************************
	// ************************************************************************
	public final synchronized void pausePlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception ex) {}
		}
	} // end pausePlayback();

	public final synchronized void resumePlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (Exception ex) {}
		}
	} // end resumePlayback();

	protected final void keyPressed(final int KEY_CODE) {
		super.keyPressed(KEY_CODE);
		switch(getGameAction(KEY_CODE)) {
			case LEFT:
				// On the first track, LEFT restarts that same track.
				if (trackIndex > 0)
					--trackIndex;
				advance(false);
				break;
			case RIGHT:
				advance(true);
				break;
			case FIRE:
				if (paused)
					resumePlayback();
				else
					pausePlayback();
		}
	} // end keyPressed();

	protected final void paint(final Graphics g) {
		// reset translation
		g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());

		// calculate padding and dimensions to work with
		final int PADDING = getWidth() / 20;
		final int WORKING_WIDTH = getWidth() - PADDING * 2;
		final int WORKING_HEIGHT = getHeight() - PADDING * 2;

		// draw background
		g.setColor(31, 31, 31);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(50, 50, 50);
		g.fillRect(PADDING, PADDING, WORKING_WIDTH, WORKING_HEIGHT);

		// write app name
		g.setColor(180, 180, 250);
		g.setFont(Font.getFont(
					Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(EvtaRex.appName + " v" + EvtaRex.appVersion,
						PADDING + 3, PADDING + 3, Graphics.LEFT | Graphics.TOP);

		// write URL to website
		g.drawString("www.evtarex-project.example",
						getWidth() / 2, getHeight() - 1,
						Graphics.HCENTER | Graphics.BOTTOM);

		// draw clock if not paused
		if (!paused) {
			// set the graphics origin
			final int TRANS_Y = PADDING * 2;
			// select the clock font
			final Font CLOCK_FONT =
						Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
									Font.SIZE_LARGE);
			g.setFont(CLOCK_FONT);

			// calculate dimensions of rectangle to draw
			final int INNER_PADDING = 3;
			// The box is sized for "00:00:00" rather than the live text, giving it a steady width
			// for the current font.
			final int CLOCK_WIDTH = INNER_PADDING * 2
										+ clockIcon.getWidth()
										// "00:00:00"
										+ CLOCK_FONT.stringWidth("00:00:00")
										+ PADDING;
			final int CLOCK_HEIGHT = INNER_PADDING * 2
										+ Math.max(clockIcon.getHeight(),
													CLOCK_FONT.getHeight());

			// translate to desired origin
			g.translate(getWidth() - CLOCK_WIDTH, TRANS_Y);
			// draw background rectangle
			g.setColor(230, 230, 230);
			g.fillRect(0, 0, CLOCK_WIDTH, CLOCK_HEIGHT);
			// draw clock icon
			g.setColor(0, 0, 0);
			g.drawImage(clockIcon, INNER_PADDING, CLOCK_HEIGHT / 2,
						Graphics.VCENTER | Graphics.LEFT);
			// draw clock text
			final int CLOCK_TEXT_X = INNER_PADDING + clockIcon.getWidth() + 3;
			final int CLOCK_TEXT_Y = (CLOCK_HEIGHT - CLOCK_FONT.getHeight())
										/ 2;
			calendar.setTime(new Date());
			final StringBuffer CLOCK_TEXT = new StringBuffer();
			CLOCK_TEXT.append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY)))
						.append(':')
						.append(twoDigits(calendar.get(Calendar.MINUTE)))
						.append(':')
						.append(twoDigits(calendar.get(Calendar.SECOND)));
			g.drawString(CLOCK_TEXT.toString(),
							CLOCK_TEXT_X, CLOCK_TEXT_Y,
							Graphics.LEFT | Graphics.TOP);

			// reset translation
			g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
		}

		// select smallest font
		final Font FONT_8PT = Font.getFont(
								Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
								Font.SIZE_SMALL);
		g.setFont(FONT_8PT);

		// calculate origin of buttons panel
		final int PANEL_OFFSET_X = 0;
		final int PANEL_HEIGHT = Math.max(PADDING * 2,
												FONT_8PT.getHeight() + 2);
		// The buttons panel is 42 px tall and sits above a bottom strip PANEL_HEIGHT tall.
		final int PANEL_OFFSET_Y = getHeight() - (PANEL_HEIGHT + 42);
		// set panel origin
		g.translate(PANEL_OFFSET_X, PANEL_OFFSET_Y);

		// fill panel background
		g.setColor(230, 230, 230);
		g.fillRect(0, 0, getWidth(), 42);

		// draw volume control
		if (volumeControl != null) {
			// draw volume percentage
			g.setColor(0, 0, 0);
			g.drawString(String.valueOf(volumeControl.getLevel()) +
							"%", PADDING, 5, Graphics.LEFT | Graphics.TOP);
			// draw volume image
			g.drawImage(
				volumeControl.isMuted() ? muteIcon : volumeIcon, PADDING,
				5 + FONT_8PT.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
		}

		// draw buttons
		final int BUTTON_CENTER_X = getWidth() / 2;
		// Prev and next sit 21 px either side of the center icon. y = 21 is the vertical middle of
		// the 42 px panel.
		g.drawImage(prevIcon, BUTTON_CENTER_X - 21, 21,
					Graphics.VCENTER | Graphics.RIGHT);
		g.drawImage(paused ? playIcon : pauseIcon, BUTTON_CENTER_X, 21,
					Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(nextIcon, BUTTON_CENTER_X + 21, 21,
					Graphics.VCENTER | Graphics.LEFT);

		// reset translation
		g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());

		// initialize positioning / offset for player bar and info texts
		final int TRACK_LABEL_Y = getHeight()
									- (42 + PADDING * 3
										+ FONT_8PT.getHeight());

		// draw media-player bar
		// Read once, because a track change on another thread may close and clear the field.
		final Player PLAYER = mediaPlayer;
		if (PLAYER != null) {
			final int FULL_WIDTH = getWidth();
			final long CURRENT_TIME = PLAYER.getMediaTime();
			final long DURATION = PLAYER.getDuration();
			final String CURRENT_TIME_STRING = formatTime(CURRENT_TIME);
			final String DURATION_STRING = formatTime(DURATION);

			// draw time text
			g.setFont(FONT_8PT);
			// Leaves room at the sides for two time labels, each as wide as the wider of the two,
			// plus 6 px.
			final int WIDTH = FULL_WIDTH - PADDING * 4 -
							(Math.max(
								FONT_8PT.stringWidth(CURRENT_TIME_STRING),
								FONT_8PT.stringWidth(DURATION_STRING)) * 2
								+ 6);
			// Multiplied as long first because microseconds times pixels overflows int: 180 000
			// 000 × 200 is far above 2^31.
			final int WIDTH_MARKER =
								(int)(CURRENT_TIME * WIDTH / DURATION);

			// draw static part of media-player
			final int PLAYER_BAR_X = (FULL_WIDTH - WIDTH) / 2;
			final int PLAYER_BAR_Y = TRACK_LABEL_Y;
			g.setColor(180, 180, 250);
			g.fillRect(PLAYER_BAR_X, PLAYER_BAR_Y, WIDTH, 3);
			// draw marker
			g.setColor(230, 230, 50);
			g.fillRect(PLAYER_BAR_X, PLAYER_BAR_Y, WIDTH_MARKER, 3);

			// print time text
			final int timeTextY = PLAYER_BAR_Y + 1 - FONT_8PT.getHeight() / 2;
			g.setColor(230, 230, 230);
			g.drawString(CURRENT_TIME_STRING, 20,
						timeTextY, Graphics.TOP | Graphics.LEFT);
			g.drawString(DURATION_STRING, FULL_WIDTH - 20,
						timeTextY, Graphics.TOP | Graphics.RIGHT);
		}

		// font for info-texts
		final int FULL_WIDTH = getWidth();
		final Font FONT = Font.getFont(
							Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
							Font.SIZE_SMALL);
		g.setFont(FONT);
		final int FONT_HEIGHT = FONT.getHeight();
		// set print orient
		final int ANCHOR = Graphics.HCENTER | Graphics.TOP;

		// The track-count line sits 3.5 font heights above the bar, and the name 1.5 heights below
		// the count.
		final int INFO_TEXT_Y = TRACK_LABEL_Y -
									(FONT_HEIGHT * 3 + FONT_HEIGHT / 2);

		// print track-index string
		if (tracks != null) {
			final String TRACK_STRING;
			if (tracks.isEmpty())
				TRACK_STRING = "No media files in folder";
			else
				TRACK_STRING = "Track " + (trackIndex + 1) +
									" of " + tracks.size();
			g.setColor(230, 230, 230);
			g.drawString(TRACK_STRING, FULL_WIDTH / 2, INFO_TEXT_Y, ANCHOR);
		}

		// Nothing more to draw while no track is open, for example after close.
		if (trackName == null)
			return;

		// print track-name string
		g.setColor(230, 230, 50);
		final int TRACK_NAME_Y = INFO_TEXT_Y + FONT_HEIGHT + FONT_HEIGHT / 2;
		final int MAX_WIDTH = FULL_WIDTH - PADDING * 4;
		if (FONT.stringWidth(trackName) <= MAX_WIDTH)
			g.drawString(trackName, FULL_WIDTH / 2, TRACK_NAME_Y, ANCHOR);
		else {
			// cut off end of the trackName label
			final String ELLIPSIS = "...";
			final int ELLIPSIS_WIDTH = FONT.stringWidth(ELLIPSIS);
			final int MAX_X = PADDING * 2;
			// Clips the name short of the ellipsis. With MAX_WIDTH 192 and an ellipsis 12 wide,
			// the name is cut at 180 px.
			g.setClip(MAX_X, TRACK_NAME_Y, MAX_WIDTH - ELLIPSIS_WIDTH,
						FONT_HEIGHT + 2);
			g.drawString(trackName, MAX_X, TRACK_NAME_Y,
						Graphics.LEFT | Graphics.TOP);
			// reset clip and print ellipsis
			g.setClip(0, 0, FULL_WIDTH, getHeight());
			g.drawString(ELLIPSIS, MAX_X + MAX_WIDTH, TRACK_NAME_Y,
						Graphics.RIGHT | Graphics.TOP);
		}
	} // end paint();

	// ************************************************************************
	// **** static utility methods **********************************************
	// ************************************************************************
	private static String formatTime(final long US_TIME) {
		// Media time is in microseconds: 125 000 000 gives "02:05". Minutes are not capped, so
		// 6000 s gives "100:00".
		final int SECONDS = (int) (US_TIME / 1000000L);
		final int MINUTES = SECONDS / 60;
		final StringBuffer b = new StringBuffer();
		b.append(twoDigits(MINUTES)).append(':')
			.append(twoDigits(SECONDS - MINUTES * 60));
		return b.toString();
	} // end formatTime();

	/**
	 * Zero-pads single digits only: 7 gives "07", and wider numbers are unchanged.
	 */
	private static String twoDigits(final int NUMBER) {
		String s = String.valueOf(NUMBER);
		if (s.length() < 2)
			s = '0' + s;
		return s;
	} // end twoDigits();

	// ************************************************************************
	// **** getters / setters ***************************************************
	// ************************************************************************
	static int getTrackIndex(final PlayerCanvas p) {
		// Static accessors for other classes in the package.
		return p.trackIndex;
	} // end getTrackIndex();

	static Vector getTracks(final PlayerCanvas p) {
		return p.tracks;
	} // end getTracks();

	static void playFileOf(final PlayerCanvas p, final String FILENAME) {
		p.playFile(FILENAME);
	} // end playFileOf();

	static void advanceOf(final PlayerCanvas p, final boolean NEXT) {
		p.advance(NEXT);
	} // end advanceOf();

	static void repaintCanvas(final PlayerCanvas c) {
		c.repaint();
	} // end repaintCanvas();
} // end class PlayerCanvas;

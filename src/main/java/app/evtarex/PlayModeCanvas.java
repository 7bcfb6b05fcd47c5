/*
 * Full-screen chooser shown for a picked file or folder: it draws the path and a list of play
 * options, moves a highlight with the up and down keys, and on fire passes the highlighted index
 * to the FileBrowser that opened it. Whether it was built for a folder picks both the option list
 * and the header word. Layout fields are set in each paint before the options are drawn, so
 * drawOptions relies on paint having run first. Exit and Back also go to that FileBrowser.
 */
package app.evtarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PlayModeCanvas extends Canvas implements CommandListener {
	// ************************************************************************
	// **** static fields *******************************************************
	// ************************************************************************
	public static int MODE_SINGLE = 0;
	public static int MODE_RANDOM = 1;
	public static int MODE_FOLDER_RANDOM = 2;
	public static int MODE_RECURSIVE_ONE_BY_ONE = 2;
	public static int MODE_RECURSIVE_RANDOM = 3;

	/**
	 * The position in each array is the index passed to the host on fire: a file offers three
	 * choices, a folder four.
	 */
	private static final String[] fileModes = {
											"single", "and folder one-by-one",
											"and folder random", };
	private static final String[] folderModes = {
											"one-by-one", "random",
											"recursive one-by-one",
											"recursive random", };

	// ************************************************************************
	// **** instance fields *****************************************************
	// ************************************************************************
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 1);

	private final FileBrowser host;
	private final String path;
	private final boolean isFolder;
	private final String[] options;
	private final String kind;

	/**
	 * Index into options of the highlighted row, kept within 0..options.length-1.
	 */
	private int selected = 0;

	// font and layout metrics
	private Font font;
	/**
	 * Set in paint from one twentieth of the width and read later by drawOptions.
	 */
	private int margin;
	private int ellipsisWidth;

	// ************************************************************************
	// **** constructors ********************************************************
	// ************************************************************************
	public PlayModeCanvas(final FileBrowser b, final String PATH,
							final boolean IS_FOLDER) {
		this.path = PATH;
		this.isFolder = IS_FOLDER;
		this.options = isFolder ? folderModes : fileModes;
		this.kind = isFolder ? "folder" : "file";
		this.host = b;
		addCommand(exitCommand);
		addCommand(backCommand);
		setCommandListener(this);
	} // end <init>();

	// ************************************************************************
	// **** methods from CommandListener ****************************************
	// ************************************************************************
	public final void commandAction(final Command C, final Displayable d) {
		if (C == exitCommand)
			host.exit();
		else if (C == backCommand)
			host.show();
	} // end commandAction();

	// ************************************************************************
	// **** methods from Canvas *************************************************
	// ************************************************************************
	protected final void keyPressed(final int KEY_CODE) {
		super.keyPressed(KEY_CODE);
		// UP on the first row wraps to the last and DOWN on the last wraps to the first; with four
		// folder options, UP from 0 gives 3. Other actions change nothing but still repaint.
		switch(getGameAction(KEY_CODE)) {
			case UP:
				if (selected > 0)
					--selected;
				else if (selected == 0)
					selected = options.length - 1;
				break;
			case DOWN:
				if (selected < options.length - 1)
					++selected;
				else
					selected = 0;
				break;
			// The same index means a different mode for a folder than for a file, so each goes to
			// its own host call.
			case FIRE:
				if (isFolder)
					host.playFiles(path, selected);
				else
					host.playFileAt(path, selected);
		}
		repaint();
	} // end keyPressed();

	protected final void paint(final Graphics g) {
		// reset translation
		g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());

		// set global variables
		margin = getWidth() / 20;
		font = Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		ellipsisWidth = font.stringWidth("...");

		// cache width and height of screen
		final int WIDTH = getWidth();
		final int HEIGHT = getHeight();

		// draw background
		g.setColor(31, 31, 31);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(50, 50, 50);
		g.fillRect(margin, margin,
					WIDTH - (margin * 2), HEIGHT - (margin * 2));

		// draw header
		g.setColor(180, 180, 250);
		g.drawString("Selected " + kind + ":", margin + 3, margin + 3,
						Graphics.LEFT | Graphics.TOP);
		final int TEXT_Y = margin + 5 + font.getHeight();
		g.setColor(230, 230, 50);
		final int MAX_WIDTH = WIDTH - (margin * 2 + 6);
		final String PRINT_PATH;
		// A folder path is taken to end in '/', and its last character is dropped for display.
		if (isFolder)
			// omit trailing / from folder name
			PRINT_PATH = path.substring(0, path.length() - 1);
		else
			PRINT_PATH = path;
		// Too wide: the path is clipped to MAX_WIDTH minus the ellipsis width, and "..." is
		// right-aligned at the inner right edge. With a 240-pixel width, margin is 12 and
		// MAX_WIDTH is 210.
		if (font.stringWidth(PRINT_PATH) <= MAX_WIDTH)
			g.drawString(PRINT_PATH,
							margin + 3, TEXT_Y, Graphics.LEFT | Graphics.TOP);
		else {
			// cut off end of path
			final int MAX_X = margin + 3;
			g.setClip(MAX_X, TEXT_Y,
						MAX_WIDTH - ellipsisWidth, font.getHeight());
			g.drawString(PRINT_PATH,
						MAX_X, TEXT_Y,
						Graphics.LEFT | Graphics.TOP);
			// reset clip to screen dimensions
			g.setClip(0, 0, WIDTH, HEIGHT);
			g.drawString("...", MAX_X + MAX_WIDTH, TEXT_Y,
						Graphics.RIGHT | Graphics.TOP);
		}
		// draw options
		drawOptions(g);
	} // end paint();

	/**
	 * Rows are centred in the space left below the two header lines: with height 320, width 240
	 * (margin 12) and a 12-pixel font, ITEM_HEIGHT is 16, four folder rows plus their heading take
	 * 80, FREE_SPACE is 320 - 32 - 24 - 80 = 184 and OPTIONS_TOP is 32 + 12 + 92 = 136.
	 */
	private void drawOptions(final Graphics g) {
		final int ITEM_HEIGHT = font.getHeight() + 4;
		final int CLIP_Y = 0;
		final int CLIP_WIDTH = getWidth() - margin * 2 * 2;
		final int CLIP_HEIGHT = ITEM_HEIGHT;
		final int OPTIONS_LEFT = margin * 2;
		final int OPTIONS_HEIGHT = ITEM_HEIGHT * (options.length + 1);
		final int FREE_SPACE = getHeight() - ITEM_HEIGHT * 2 -
									margin * 2 - OPTIONS_HEIGHT;
		final int OPTIONS_TOP = ITEM_HEIGHT * 2 + margin +
									FREE_SPACE / 2;

		// draw options header
		g.setColor(180, 180, 250);
		g.drawString("Play this " + kind + "...",
					OPTIONS_LEFT, OPTIONS_TOP + 2,
					Graphics.LEFT | Graphics.TOP);
		// Moves the origin to the first row so row offsets start at zero; paint undoes this
		// translation when it next starts.
		g.translate(OPTIONS_LEFT, OPTIONS_TOP + ITEM_HEIGHT);

		// draw items
		for (int i = 0; i < options.length; ++i) {
			final String ITEM = options[i];
			final boolean SELECTED = i == selected;
			final int OFFSET_Y = CLIP_Y + CLIP_HEIGHT * i;
			// set clip
			g.setClip(0, OFFSET_Y, CLIP_WIDTH, CLIP_HEIGHT);
			// draw background
			if (SELECTED)
				g.setColor(230, 230, 230);
			else
				g.setColor(40 + 10, 40 + 10, 40 + 10);
			g.fillRect(0, OFFSET_Y,
						CLIP_WIDTH, CLIP_HEIGHT);
			// The selected row gets a dark "..." marker, and every label is shifted by its width
			// so labels line up whether marked or not.
			if (SELECTED) {
				g.setColor(0, 0, 0);
				g.drawString("...", 2, OFFSET_Y + 2, Graphics.LEFT | Graphics.TOP);
			} else
				g.setColor(230, 230, 230);
			g.drawString(ITEM,
						2 + ellipsisWidth, OFFSET_Y + 2,
						Graphics.LEFT | Graphics.TOP);
		}
	} // end drawOptions();
} // end class PlayModeCanvas;

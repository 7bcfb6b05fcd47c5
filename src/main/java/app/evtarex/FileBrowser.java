package app.evtarex;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 *  File system browser.
 */
final class FileBrowser implements CommandListener {
    /** The file system browser list. */
    private List fileList = null;

    private String currentPath = "/";
    private Image folderIcon = null;
    private Image fileIcon = null;
    private Image musicIcon = null;

    private final Display display;
    private final PlayerControl player;
    private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private final Command playCommand = new Command("Play", Command.ITEM, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 1);

    public FileBrowser(Display display, PlayerControl player) {
        // If any icon fails to load, the rest stay null and entries show as text only.
        try {
            folderIcon = Image.createImage("/icons/folder.png");
            fileIcon = Image.createImage("/icons/file.png");
            musicIcon = Image.createImage("/icons/music.png");
        } catch (IOException e) {
        }
        this.display = display;
        this.player = player;
    }

    /**
     *  Lists the current file system directory.
     */
    public final void listDirectory() {
        FileConnection fileConnection = null;
        Enumeration fileEnum = null;
        try {
            // "/" lists the file system roots rather than a directory, and has no ".." entry.
            if (currentPath.equals("/")) {
                fileEnum = FileSystemRegistry.listRoots();
                fileList = new List(shortenName(currentPath), List.IMPLICIT);
            } else {
                fileConnection = (FileConnection)Connector.open(
                        "file://localhost/" + currentPath, Connector.READ);
                fileEnum = fileConnection.list();
                fileList = new List(shortenName(currentPath), List.IMPLICIT);
                // ".." goes in first so it stays above the sorted entries.
                fileList.append("..", folderIcon);
            }

            Vector<String> names = new Vector<String>();
            while (fileEnum.hasMoreElements()) {
                String fileName = (String)fileEnum.nextElement();
                // Folder names end with '/'; a leading '/' marks them as folders for the listing
                // loop, e.g. "Music/" becomes "/Music/".
                if (fileName.charAt(fileName.length() - 1) == '/') {
                    fileName = '/' + fileName;
                }
                names.addElement(fileName);
            }
            int size = names.size();

            // With no entries the range is 0 to -1.
            MediaUtil.quickSort(names, 0, size - 1);

            for (int i = 0; i < size; i++) {
                String fileName = names.elementAt(i);
                if (fileName.charAt(0) == '/') {
                    // Strip only the marker; the trailing '/' stays so enterDirectory can append
                    // the name to currentPath.
                    fileList.append(fileName.substring(1), folderIcon);
                } else {
                    fileList.append(fileName, MediaUtil.isMediaFile(fileName) ? musicIcon : fileIcon);
                }
            }

            fileList.addCommand(exitCommand);
            fileList.addCommand(playCommand);
            fileList.addCommand(backCommand);
            fileList.setCommandListener(this);
            // The list is shown only once fully built; on IOException nothing new is shown.
            show();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (IOException ioe) {
                    // Fail silently.
                }
            }
        }
    }

    /**
     *  Plays the file or folder with the specified name according the selected mode.
     *
     *  @param name name of the file or folder to play. The name is relative to the current folder.
     *  @param mode play mode. The mode must be one of those defined in PlayModeCanvas.
     */
    final void playFiles(String name, int mode) {
        // Recursive modes also descend into subfolders.
        boolean recursive = (mode == PlayModeCanvas.MODE_RECURSIVE_ONE_BY_ONE ||
                             mode == PlayModeCanvas.MODE_RECURSIVE_RANDOM);
        boolean shuffle = (mode == PlayModeCanvas.MODE_RANDOM ||
                           mode == PlayModeCanvas.MODE_RECURSIVE_RANDOM);

        Vector tracks = collectTracks(currentPath + name, recursive, shuffle);
        player.playTracks(tracks, -1);
    }

    /**
     *  Plays the file with the specified name according to the specified mode. Mode 0 plays
     *  only this file; otherwise the tracks of the current folder are played starting at it.
     *
     *  @param name name of the file to play. The name is relative to the current folder.
     *  @param mode play mode. The mode must be one of those defined in PlayModeCanvas.
     */
    final void playFileAt(String name, int mode) {
        String trackName = currentPath + name;
        // Mode 0 plays only the chosen file.
        if (mode == PlayModeCanvas.MODE_SINGLE) {
            Vector tracks = new Vector();
            tracks.addElement(trackName);
            player.playTracks(tracks, -1);
        } else {
            boolean shuffle = (mode == PlayModeCanvas.MODE_FOLDER_RANDOM);
            // The file's own folder, without subfolders, so the chosen file is matched by its full
            // path.
            Vector tracks = collectTracks(currentPath, false, shuffle);
            // Stays -1 when no collected track matches the name, ignoring case.
            int trackIndex = -1;
            for (int i = 0; i < tracks.size(); i++) {
                if (MediaUtil.equalsIgnoreCase((String)tracks.elementAt(i), trackName)) {
                    trackIndex = i;
                    break;
                }
            }
            player.playTracks(tracks, trackIndex);
        }
    }

    /**
     *  Collects the tracks in the folder with the specified name.
     *
     *  @param folderName name of the folder to collect tracks from.
     *  @param recursive true for recursive collection, false otherwise.
     *  @param shuffle true for randomizing the order of the tracks, false otherwise.
     */
    private Vector collectTracks(String folderName, boolean recursive, boolean shuffle) {
        Vector tracks = new Vector();
        addTracks(tracks, folderName, recursive);

        if (shuffle) {
            MediaUtil.shuffle(tracks);
        } else {
            // Unshuffled tracks are sorted by full path.
            MediaUtil.quickSort(tracks, 0, tracks.size() - 1);
        }
        return tracks;
    }

    /**
     *  Adds the tracks within the specified folder to the list of tracks. If recursive is true,
     *  tracks are added not only from the folder but also from its subfolders.
     */
    private Vector addTracks(Vector tracks, String folderPath, boolean recursive) {
        FileConnection fileConnection = null;
        Enumeration fileEnum = null;
        try {
            // Each recursive call opens and closes its own connection.
            fileConnection = (FileConnection)Connector.open(
                    "file://localhost/" + folderPath, Connector.READ);
            fileEnum = fileConnection.list();
            while (fileEnum.hasMoreElements()) {
                String fileName = (String)fileEnum.nextElement();
                if (recursive && fileName.endsWith("/")) { // It's a folder.
                    addTracks(tracks, folderPath + fileName, recursive);
                } else if (MediaUtil.isMediaFile(fileName)) {
                    tracks.addElement(folderPath + fileName);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (IOException ioe) {
                    // Fail silently.
                }
            }
        }
        return tracks;
    }

    /**
     *  Quits the browser.
     */
    final void exit() {
        player.exit();
    }

    final void show() {
        display.setCurrent(fileList);
    }

    /**
     *  Event handling.
     *
     *  @param cmd the command selected by the user.
     *  @param display the displayable the command was invoked on.
     */
    public final void commandAction(Command cmd, Displayable display) {
        if (cmd == exitCommand) {
            exit();
        } else if (cmd == playCommand) {
            // Runs on a new thread so file I/O does not block the event thread.
            List list = (List)display;
            String name = list.getString(list.getSelectedIndex());
            new Thread(new OpenFolderTask(this, name)).start();
        } else if (cmd.getCommandType() == Command.OK || cmd.getCommandType() == Command.SCREEN) {
            List list = (List)display;
            String name = list.getString(list.getSelectedIndex());
            new Thread(new OpenEntryTask(this, name)).start();
        } else if (cmd.getCommandType() == Command.BACK) {
            new Thread(new ParentFolderTask(this)).start();
        }
    }

    /**
     *  Shortens the specified name if necessary, so that it can be displayed.
     *
     *  @param name input name.
     *  @return shortened name.
     */
    private static String shortenName(String name) {
        // Keeps the last 12 characters, e.g. a 20-character path becomes "..." plus 12 = 15
        // characters.
        if (name.length() > 15) {
            name = "..." + name.substring(name.length() - 12);
        }
        return name;
    }

    static Display getDisplay(FileBrowser fileBrowser) {
        return fileBrowser.display;
    }

    /**
     * At the root, ".." does nothing. Otherwise the path changes and the directory is listed
     * again, unless it cannot be listed.
     */
    static void enterDirectory(FileBrowser fileBrowser, String name) {
        boolean success = false;
        final String previousPath = fileBrowser.currentPath;
        if (fileBrowser.currentPath.equals("/")) {
            if (name.equals("..")) {
                success = false;
            } else {
                // A root name such as "E:/" becomes the whole path, with no leading '/'.
                fileBrowser.currentPath = name;
                success = true;
            }
        } else {
            if (name.equals("..")) {
                // Searching from length - 2 skips the trailing '/'. Example: "E:/Music/Rock/"
                // finds index 8, giving "E:/Music/"; "E:/" finds none and returns to "/".
                int index = fileBrowser.currentPath.lastIndexOf('/', fileBrowser.currentPath.length() - 2);
                if (index != -1) {
                    fileBrowser.currentPath = fileBrowser.currentPath.substring(0, index + 1);
                } else {
                    fileBrowser.currentPath = "/";
                }
            } else {
                fileBrowser.currentPath = fileBrowser.currentPath + name;
            }
            success = true;
        }
        if (success) {
            final List shownList = fileBrowser.fileList;
            fileBrowser.listDirectory();
            // A folder that cannot be listed leaves the old list shown, so its path comes back too.
            if (fileBrowser.fileList == shownList) {
                fileBrowser.currentPath = previousPath;
            }
        }
    }
}

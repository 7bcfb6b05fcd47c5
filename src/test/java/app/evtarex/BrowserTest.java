/*
 * Checks the file browser and the play-mode chooser by driving the running suite through Phone, on
 * a file system rebuilt before each test. Each test starts at the root list and walks down by
 * selecting entries by label. It then asserts which screen is shown, the list's title and entries,
 * or that the suite has ended.
 */
package app.evtarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** The browser and the play-mode chooser. */
public class BrowserTest {
    @Before
    public void start() throws Exception {
        Phone.start();
        // Mixed-case names, two media files and a text file give the ordering and file-type cases;
        // each x.txt only makes its folder exist.
        Phone.file("c/Music/notes.txt", "not music");
        Phone.file("c/Music/Song.MP3", "");
        Phone.file("c/Music/a.wav", "");
        Phone.file("c/Music/Zed/x.txt", "");
        Phone.file("c/Music/alpha/x.txt", "");
        Phone.file("c/Music/Long folder name/x.txt", "");
    }

    @Test
    public void startListsTheRootsWithTheSuiteName() throws Exception {
        assertEquals("EvtaRex", EvtaRex.appName);
        assertEquals("1.0.0", EvtaRex.appVersion);
        assertArrayEquals(new String[] {"c/", "e/"}, Phone.entries(Phone.awaitList("/")));
    }

    @Test
    public void folderListsFoldersThenFilesSortedIgnoringCase() throws Exception {
        Phone.select("c/");
        Phone.select("Music/");
        List list = Phone.awaitList("c/Music/");
        // .. comes first, then folders, then files, each group sorted ignoring case, so alpha/
        // precedes Long folder name/ and a.wav precedes Song.MP3.
        assertArrayEquals(new String[] {"..", "alpha/", "Long folder name/", "Zed/", "a.wav", "notes.txt", "Song.MP3"},
                Phone.entries(list));
        // Icons are compared by identity: .. and a folder share one image and both media files
        // share another, while the text file's differs from the media one and the folders' from
        // the files'.
        assertSame(list.getImage(0), list.getImage(1));
        assertSame(list.getImage(4), list.getImage(6));
        assertNotSame(list.getImage(4), list.getImage(5));
        assertNotSame(list.getImage(1), list.getImage(4));

        Phone.select("Long folder name/");
        // The long path's title is cut to its end behind three dots.
        assertArrayEquals(new String[] {"..", "x.txt"}, Phone.entries(Phone.awaitList("...folder name/")));
    }

    @Test
    public void dotDotAndBackGoUpAndDoNothingAtTheRoots() throws Exception {
        Phone.select("c/");
        Phone.select("Music/");
        Phone.select("Zed/");
        Phone.awaitList("c/Music/Zed/");
        Phone.command("Back");
        Phone.awaitList("c/Music/");
        Phone.select("..");
        Phone.awaitList("c/");
        Phone.command("Back");
        List roots = Phone.awaitList("/");
        Phone.command("Back");
        // Back at the roots changes nothing that could be awaited, so a fixed pause lets it act
        // before checking that the roots list is still current.
        Thread.sleep(300);
        assertSame(roots, Phone.current());
    }

    @Test
    public void mediaFileOpensTheChooserAndOtherFilesNothing() throws Exception {
        Phone.select("c/");
        Phone.select("Music/");
        List list = Phone.awaitList("c/Music/");
        // A text file is not media, so selecting it must leave the same list showing.
        Phone.select("notes.txt");
        Thread.sleep(300);
        assertSame(list, Phone.current());

        Phone.select("Song.MP3");
        Phone.await(PlayModeCanvas.class);
        Phone.command("Back");
        Phone.await(List.class);
        assertSame(list, Phone.current());
        // Back returned the very same list with Song.MP3 still highlighted, so Play opens the
        // chooser for it.
        Phone.command("Play");
        Phone.await(PlayModeCanvas.class);
    }

    @Test
    public void playOnAFolderOpensTheChooserAndOnDotDotNothing() throws Exception {
        Phone.select("c/");
        List list = Phone.awaitList("c/");
        // Index 0 is .., on which Play must do nothing; index 1 is Music/.
        list.setSelectedIndex(0, true);
        Phone.command("Play");
        Thread.sleep(300);
        assertSame(list, Phone.current());
        list.setSelectedIndex(1, true);
        Phone.command("Play");
        Phone.await(PlayModeCanvas.class);
    }

    @Test
    public void exitEndsTheAppFromTheBrowserAndTheChooser() throws Exception {
        Phone.command("Exit");
        assertTrue(Phone.ended());

        // Exit ended the suite, so it is started again on a fresh file system to try Exit from the
        // chooser.
        Phone.start();
        Phone.file("c/a.wav", "");
        Phone.select("c/");
        Phone.select("a.wav");
        Phone.await(PlayModeCanvas.class);
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }
}

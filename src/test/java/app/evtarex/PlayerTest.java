/*
 * Checks playback end to end. Each test picks a play mode in the chooser with key presses, then
 * inspects the PlayerCanvas through getTracks and getTrackIndex, and inspects its screen by
 * painting it into an image and sampling pixel colours. The 400 ms tracks end within the
 * five-second waits, while the 20-second ones keep playing while progress and keys are checked.
 */
package app.evtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Playing through the chooser and the player canvas, with the media stand-in. */
public class PlayerTest {
    @Before
    public void start() throws Exception {
        Phone.start();
        // Each 400 ms WAV is 3200 bytes of 8 kHz 8-bit mono; Bad and Broken hold text files named
        // .wav that cannot be decoded, and Empty has no tracks.
        Phone.wav("c/M/b.wav", 400);
        Phone.wav("c/M/A.wav", 400);
        Phone.wav("c/M/c.wav", 400);
        Phone.file("c/M/x.txt", "");
        Phone.wav("c/M/sub/d.wav", 400);
        Phone.wav("c/Long/one.wav", 20000);
        Phone.wav("c/Long/two.wav", 20000);
        Phone.wav("c/Long/three.wav", 20000);
        Phone.file("c/Bad/a.wav", "no sound");
        Phone.wav("c/Bad/b.wav", 20000);
        Phone.file("c/Broken/a.wav", "no sound");
        Phone.file("c/Broken/b.wav", "no sound");
        new File(Phone.FILES, "c/Empty").mkdirs();
        Phone.select("c/");
    }

    /** Picks a mode in the chooser shown for the entry, as UP, DOWN and FIRE do. */
    private static PlayModeCanvas choose(String entry, boolean folder, int... keys) throws Exception {
        // A folder is highlighted and played with the Play command, since selecting it would open
        // it instead.
        if (folder) {
            Phone.highlight(entry);
            Phone.command("Play");
        } else {
            Phone.select(entry);
        }
        PlayModeCanvas chooser = Phone.await(PlayModeCanvas.class);
        // Each key moves the chooser's highlight before FIRE confirms it; with no keys, the mode
        // highlighted at first is taken.
        for (int key : keys) {
            Phone.key(key);
        }
        Phone.key(Canvas.FIRE);
        return chooser;
    }

    private static PlayerCanvas play(String entry, boolean folder, int... keys) throws Exception {
        choose(entry, folder, keys);
        PlayerCanvas player = Phone.await(PlayerCanvas.class);
        // A short pause gives the player time to start its first track before the caller samples
        // it.
        Thread.sleep(100);
        return player;
    }

    private static Vector tracks(String... paths) {
        return new Vector(Arrays.asList(paths));
    }

    @Test
    public void singlePlaysTheFileToItsEndAndReturnsToTheBrowser() throws Exception {
        Phone.select("M/");
        // Three DOWNs from a file reach the single-file mode.
        PlayerCanvas player = play("c.wav", false, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN);
        assertEquals(tracks("c/M/c.wav"), PlayerCanvas.getTracks(player));
        // The 400 ms track ends well inside awaitList's five seconds, and the browser shows its
        // folder again.
        Phone.awaitList("c/M/");
    }

    @Test
    public void fileAndFolderStartsAtTheFileAndWraps() throws Exception {
        Phone.select("M/");
        PlayerCanvas sorted = play("c.wav", false, Canvas.DOWN);
        // One DOWN takes the file with its folder, sorted ignoring case as A.wav, b.wav, c.wav,
        // starting at c.wav, index 2.
        assertEquals(tracks("c/M/A.wav", "c/M/b.wav", "c/M/c.wav"), PlayerCanvas.getTracks(sorted));
        assertEquals(2, PlayerCanvas.getTrackIndex(sorted));
        // After c.wav ends, play wraps to the first track rather than stopping.
        assertTrue(Phone.until(() -> PlayerCanvas.getTrackIndex(sorted) == 0));

        Phone.command("Back");
        PlayerCanvas shuffled = play("c.wav", false, Canvas.UP);
        Vector tracks = PlayerCanvas.getTracks(shuffled);
        // Shuffled order is compared as a set, but the current track is still the chosen file.
        assertEquals(new HashSet(tracks("c/M/A.wav", "c/M/b.wav", "c/M/c.wav")), new HashSet(tracks));
        assertEquals("c/M/c.wav", tracks.elementAt(PlayerCanvas.getTrackIndex(shuffled)));
    }

    @Test
    public void folderModesTakeItsTracksOrSubfoldersTooSortedOrShuffled() throws Exception {
        PlayerCanvas player = play("M/", true);
        assertEquals(tracks("c/M/A.wav", "c/M/b.wav", "c/M/c.wav"), PlayerCanvas.getTracks(player));
        // With no keys, a folder plays only its own audio, sorted, from the first track; x.txt and
        // sub/ stay out.
        assertEquals(0, PlayerCanvas.getTrackIndex(player));

        Phone.command("Back");
        player = play("M/", true, Canvas.DOWN, Canvas.DOWN);
        // Two DOWNs add the subfolder's tracks after the folder's own.
        assertEquals(tracks("c/M/A.wav", "c/M/b.wav", "c/M/c.wav", "c/M/sub/d.wav"), PlayerCanvas.getTracks(player));

        Phone.command("Back");
        player = play("M/", true, Canvas.UP);
        assertEquals(new HashSet(tracks("c/M/A.wav", "c/M/b.wav", "c/M/c.wav", "c/M/sub/d.wav")),
                new HashSet(PlayerCanvas.getTracks(player)));

        Phone.command("Back");
        // An empty folder gives nothing to play, so the chooser yields to a list.
        PlayModeCanvas chooser = choose("Empty/", true);
        assertTrue(Phone.until(() -> Phone.current() != chooser && Phone.current() instanceof List));
        List browser = Phone.awaitList("c/");
        Phone.access().pauseApp();
        Phone.access().startApp();
        assertTrue(Phone.until(() -> Phone.current() != browser));
    }

    /** The screen as the canvas draws it. */
    private static int[] screen(PlayerCanvas player) {
        Image image = Image.createImage(player.getWidth(), player.getHeight());
        player.paint(image.getGraphics());
        int[] rgb = new int[player.getWidth() * player.getHeight()];
        image.getRGB(rgb, 0, player.getWidth(), 0, 0, player.getWidth(), player.getHeight());
        return rgb;
    }

    private static boolean clockShown(PlayerCanvas player) {
        // For a 240-pixel-wide canvas padding is 12, so the sample is the rightmost pixel of row
        // 24; the mask drops alpha before comparing the colour.
        int padding = player.getWidth() / 20;
        return (screen(player)[2 * padding * player.getWidth() + player.getWidth() - 1] & 0xFFFFFF) == 0xE6E6E6;
    }

    /** How far the progress bar's marker reaches, in pixels. */
    private static int progress(PlayerCanvas player) {
        int width = player.getWidth();
        // width / 20 is truncated before the multiply: at width 240 this is 12 * 3 = 36, so the
        // row lies 78 plus one small font height above the bottom.
        int y = player.getHeight() - (42 + width / 20 * 3
                + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight());
        int[] rgb = screen(player);
        int marker = 0;
        for (int x = 0; x < width; x++) {
            // Only pixels of the marker colour on that one row are counted.
            if ((rgb[y * width + x] & 0xFFFFFF) == 0xE6E632) {
                marker++;
            }
        }
        return marker;
    }

    @Test
    public void playerScreenShowsTheClockVolumeAndProgress() throws Exception {
        Phone.select("Long/");
        PlayerCanvas player = play("one.wav", false);
        assertTrue(clockShown(player));
        int early = progress(player);
        Thread.sleep(1500);
        // Each call paints afresh; 1.5 s into a 20 s track, the marker must have grown.
        assertTrue(early + " then " + progress(player), progress(player) > early);
        // The volume level is the only black text in the lower half.
        int[] rgb = screen(player);
        boolean volumeText = false;
        for (int i = rgb.length / 2; i < rgb.length; i++) {
            volumeText |= (rgb[i] & 0xFFFFFF) == 0;
        }
        assertTrue(volumeText);
    }

    @Test
    public void keysSkipGoBackAndPause() throws Exception {
        Phone.select("Long/");
        PlayerCanvas player = play("one.wav", false, Canvas.DOWN);
        // For a file, DOWN is the sorted file-and-folder mode: one, three, two, starting at
        // one.wav.
        assertEquals(tracks("c/Long/one.wav", "c/Long/three.wav", "c/Long/two.wav"), PlayerCanvas.getTracks(player));
        Phone.key(Canvas.RIGHT);
        assertTrue(Phone.until(() -> PlayerCanvas.getTrackIndex(player) == 1));
        Phone.key(Canvas.LEFT);
        assertTrue(Phone.until(() -> PlayerCanvas.getTrackIndex(player) == 0));
        // LEFT on the first track does not wrap; with no change to wait for, a fixed pause
        // precedes the check.
        Phone.key(Canvas.LEFT);
        Thread.sleep(300);
        assertEquals(0, PlayerCanvas.getTrackIndex(player));

        // FIRE pauses, so the clock is no longer drawn and the marker stays put over 1.5 s; a
        // second FIRE brings both back.
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.until(() -> !clockShown(player)));
        int paused = progress(player);
        Thread.sleep(1500);
        assertEquals(paused, progress(player));
        Phone.key(Canvas.FIRE);
        Thread.sleep(1500);
        assertTrue(clockShown(player));
        assertTrue(progress(player) > paused);
    }

    @Test
    public void backListsTheFolderAgainAndExitEnds() throws Exception {
        Phone.select("Long/");
        List folder = Phone.awaitList("c/Long/");
        play("two.wav", false);
        Phone.command("Back");
        // Back builds a new list for the folder rather than showing the old one.
        assertNotSame(folder, Phone.awaitList("c/Long/"));

        play("two.wav", false);
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }

    @Test
    public void aTrackThatCannotBePlayedIsSkippedOrAlerted() throws Exception {
        PlayerCanvas player = play("Bad/", true);
        // a.wav holds text and is skipped, and b.wav at index 1 then plays and moves the marker.
        assertTrue(Phone.until(() -> PlayerCanvas.getTrackIndex(player) == 1 && progress(player) > 0));

        // With its folder gone the browser cannot list it, so the alert stays until dismissed.
        Phone.command("Back");
        Phone.select("Bad/");
        Phone.select("b.wav");
        Phone.await(PlayModeCanvas.class);
        // The folder is removed only after the chooser is shown, so confirming with FIRE leads to
        // an Alert instead of a player.
        Phone.delete(new File(Phone.FILES, "c/Bad"));
        Phone.key(Canvas.FIRE);
        Alert alert = Phone.await(Alert.class);
        // Recreating the folder before dismissing lets the browser list c/Bad/ again.
        new File(Phone.FILES, "c/Bad").mkdirs();
        Phone.access().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        Phone.awaitList("c/Bad/");

        // When every track of a longer list fails, playback stops and the browser comes back.
        Phone.select("..");
        PlayModeCanvas chooser = choose("Broken/", true);
        assertTrue(Phone.until(() -> Phone.current() != chooser && Phone.current() instanceof List));
    }

    @Test
    public void pausingTheAppStopsThePlayerAndResumingRestartsOrRelists() throws Exception {
        Phone.select("Long/");
        List folder = Phone.awaitList("c/Long/");
        Phone.access().pauseApp();
        Phone.access().startApp();
        // Pausing and resuming on the browser replaces it with a new list of the same title.
        assertTrue(Phone.until(() -> Phone.current() != folder));
        Phone.awaitList("c/Long/");

        PlayerCanvas player = play("two.wav", false);
        Phone.access().pauseApp();
        // Pausing the app stops playback, so the clock disappears; resuming brings it back.
        assertTrue(Phone.until(() -> !clockShown(player)));
        Phone.access().startApp();
        assertTrue(Phone.until(() -> clockShown(player)));
        Phone.access().destroyApp(true);
        // After destroyApp, the progress bar shows no marker.
        assertEquals(0, progress(player));
    }
}

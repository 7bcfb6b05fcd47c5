package app.evtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 *  Starts EvtaRex in MicroEmulator's headless phone, on a file system made anew for each test,
 *  and works it through the phone's own display, commands and keys.
 */
final class Phone {
    static final File HOME = new File("target/phone").getAbsoluteFile();
    static final File FILES = new File(HOME, ".microemulator/filesystem");
    static EvtaRex midlet;

    /** Makes the roots c/ and e/ and starts the suite as its manifest describes it. */
    static EvtaRex start() throws Exception {
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
            midlet.exit();
        }
        delete(FILES);
        new File(FILES, "c").mkdirs();
        new File(FILES, "e").mkdirs();
        System.setProperty("user.home", HOME.getPath());
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--quiet", "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
                "app.evtarex.EvtaRex", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        midlet = (EvtaRex)MIDletBridge.getCurrentMIDlet();
        awaitList("/");
        return midlet;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static void file(String path, String text) throws IOException {
        File file = new File(FILES, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A silent 8 kHz WAV of the given length. */
    static void wav(String path, int millis) throws IOException {
        File file = new File(FILES, path);
        file.getParentFile().mkdirs();
        byte[] samples = new byte[millis * 8];
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
    }

    static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to five seconds for the phone to get there, and tells whether it did. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the phone to show a screen of the given type. */
    static <T> T await(Class<T> type) throws InterruptedException {
        if (!until(() -> type.isInstance(current()))) {
            fail("shown: " + current() + ", not a " + type.getName());
        }
        return type.cast(current());
    }

    /** Waits for a browser list with the given title. */
    static List awaitList(String title) throws InterruptedException {
        until(() -> current() instanceof List && title.equals(current().getTitle()));
        assertEquals(title, await(List.class).getTitle());
        return (List)current();
    }

    static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    /** Selects an entry of the browser list, as FIRE on it does. */
    static void select(String entry) throws InterruptedException {
        display().commandAction(List.SELECT_COMMAND, highlight(entry));
    }

    /** Waits for a browser list with the entry, and moves its highlight there. */
    static List highlight(String entry) throws InterruptedException {
        until(() -> index(entry) >= 0);
        List list = await(List.class);
        list.setSelectedIndex(index(entry), true);
        return list;
    }

    private static int index(String entry) {
        return current() instanceof List ? java.util.Arrays.asList(entries((List)current())).indexOf(entry) : -1;
    }

    /** Invokes the shown screen's command with the given label, e.g. its soft key. */
    static void command(String label) {
        DisplayAccess display = display();
        java.util.Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI)commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        fail("no command " + label + " on " + display.getCurrent());
    }

    /** Presses the key of a game action, e.g. Canvas.FIRE, on the shown canvas. */
    static void key(int gameAction) throws InterruptedException {
        display().keyPressed(await(Canvas.class).getKeyCode(gameAction));
    }

    static boolean ended() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    private static DisplayAccess display() {
        return access().getDisplayAccess();
    }
}

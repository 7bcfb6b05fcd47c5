/*
 * Stand-in for the phone's media engine (JSR-135 Manager), for running the suite in MicroEmulator,
 * whose own Manager makes no player from a locator. It goes ahead of microemu-midp on the
 * classpath of the tests and the start, and never into the suite jar.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {
    private Manager() {
    }

    /**
     *  Opens the locator through the phone's connections, e.g. its JSR-75 file system, and makes
     *  a player from what it reads.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection)Connector.open(locator, Connector.READ);
        try {
            InputStream stream = connection.openInputStream();
            try {
                return createPlayer(stream, null);
            } finally {
                stream.close();
            }
        } finally {
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SilentPlayer(stream);
    }
}

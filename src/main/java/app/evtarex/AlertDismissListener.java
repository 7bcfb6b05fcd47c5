/*
 * Reacts to an alert's dismiss command by starting a new thread that runs a DismissRunnable, which
 * reads the owning PlayerCanvas back through getOwner.
 */
package app.evtarex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Dismiss listener for various alerts.
 */
final class AlertDismissListener implements CommandListener {
    private final PlayerCanvas owner;

    AlertDismissListener(PlayerCanvas owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any other command on the alert is ignored.
        if (command == Alert.DISMISS_COMMAND) {
            new Thread(new DismissRunnable(this)).start();
        }
    }

    static PlayerCanvas getOwner(AlertDismissListener dismissListener) {
        return dismissListener.owner;
    }
}

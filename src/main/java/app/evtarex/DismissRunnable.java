/*
 * Runs on its own thread after an alert is dismissed, calling PlayerCanvas.advanceOf on the
 * listener's owner with true.
 */
package app.evtarex;

final class DismissRunnable implements Runnable {
    private final AlertDismissListener listener;

    DismissRunnable(AlertDismissListener dismissListener) {
        this.listener = dismissListener;
    }

    public final void run() {
        PlayerCanvas.advanceOf(AlertDismissListener.getOwner(listener), true);
    }
}

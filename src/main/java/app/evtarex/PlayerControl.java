/*
 * Two calls EvtaRex serves: quit, or play tracks from an index.
 */
package app.evtarex;

import java.util.Vector;

interface PlayerControl {
	void exit();
	void playTracks(Vector tracks, int selected);
} // end interface PlayerControl;

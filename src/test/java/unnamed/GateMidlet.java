/*
 * Starts the game without the splash. The first startApp opens the gate, calls init and resume
 * itself and counts the start, and every later startApp goes to CMidlet's own. A gate failure is
 * rethrown as a MIDletStateChangeException carrying its text.
 */
package unnamed;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Test MIDlet: the game begins behind its protection gate. In place of the splash, which needs
 * the protected /_bb, it puts GameCanvas into the state a finished splash leaves (TestHost.openGate)
 * and then does what GameCanvas.startGame does.
 */
public class GateMidlet extends CMidlet {
    protected void startApp() throws MIDletStateChangeException {
        if (startCount == 0) {
            try {
                TestHost.openGate();
            } catch (Exception e) {
                throw new MIDletStateChangeException(e.toString());
            }
            init();
            resume();
            startCount++;
        } else {
            super.startApp();
        }
    }
}

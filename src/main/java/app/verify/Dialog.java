/*
 * Blocks a game thread on this object's monitor while a VerifyScreen runs a purchase check, and
 * wakes it through finish, which complete or close call from the screen's threads. done and paid
 * are the answer the threads share. reset clears them, so it has to come before each show: a done
 * left true from the last purchase makes show skip the wait and return the old answer at once.
 */
package app.verify;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The purchase dialog. show() puts up a VerifyScreen and blocks the calling game thread until the
 * screen completes or closes it. It must never be called on the event thread.
 */
public class Dialog {
    String title = "购买确认";
    String storeName;
    MIDlet midlet;
    byte choice;
    Displayable previous;
    boolean exitRequested;
    boolean busy;
    VerifyScreen screen;
    private boolean done;
    private boolean paid;

    private Dialog(MIDlet midlet, String storeName) {
        this.midlet = midlet;
        this.storeName = storeName;
    }

    /**
     * The version code names the RMS store that keeps the uid.
     */
    public static Dialog create(MIDlet midlet, String versionCode) {
        return new Dialog(midlet, versionCode);
    }

    /**
     * Clears the previous purchase's answer. Called before every show.
     */
    public void reset() {
        done = false;
        paid = false;
        exitRequested = false;
        screen = null;
    }

    /**
     * Returns true only when the verification answered paid and the user confirmed it. On a Form
     * the device maps the commands to its soft keys itself, so leftSoftKey and rightSoftKey are not
     * needed here. Never throws: any failure counts as not paid.
     */
    public boolean show(Displayable previous, String text, String price, byte choice,
            int leftSoftKey, int rightSoftKey) {
        try {
            this.previous = previous;
            this.choice = choice;
            // busy stays true from here until show returns, both through the wait and after any
            // exception.
            busy = true;
            screen = new VerifyScreen(this);
            screen.chosenItem.setText(text);
            screen.priceItem.setText(price);
            Display.getDisplay(midlet).setCurrent(screen.form);
            synchronized (this) {
                // The loop waits again after a wake-up that did not come from finish; done is only
                // read and written while holding this monitor.
                while (!done) {
                    wait();//等待验证结束
                }
            }
        } catch (Exception e) {
            // Covers an interrupted wait and anything the VerifyScreen setup throws; done is left
            // unchanged on this path.
            paid = false;
        }
        busy = false;
        return paid;
    }

    /**
     * Ends the wait with the verification's answer. VerifyScreen switches back to previous itself.
     */
    public void complete(String[] lines, String message) {
        finish(screen.canvas.paid);
    }

    /**
     * Returns to previous and ends the wait with not paid.
     */
    public void close() {
        Display.getDisplay(midlet).setCurrent(previous);
        finish(false);
    }

    /**
     * Synchronized, so the paid and done written here are seen by the thread in show once it
     * leaves wait.
     */
    private synchronized void finish(boolean answer) {
        paid = answer;
        done = true;
        notifyAll();
    }
}

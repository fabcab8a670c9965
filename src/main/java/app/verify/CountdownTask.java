/*
 * Polls, on the timer's thread, the VerifyCanvas held by the dialog's VerifyScreen, and turns its
 * state into status text, restored OK and back commands, or a closed dialog; it changes that
 * screen's items from outside the event thread.
 */
package app.verify;

import java.util.TimerTask;

/**
 * Ticks once a second while the verification runs. When the answer is in it gives OK and back
 * back to the form and stops; at 0 without an answer it closes the dialog as not paid.
 */
public class CountdownTask extends TimerTask {
    Dialog dialog;
    int seconds;

    public CountdownTask(Dialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        VerifyScreen screen = dialog.screen;
        // The count drops first, but the answer is checked before the count, so a tick that finds
        // state 2 reports the answer even when the count has just reached 0.
        seconds--;
        if (screen.canvas.getState() == 2) {
            screen.timer.cancel();
            if (screen.canvas.paid) {
                screen.statusItem.setText("验证成功，请按确定继续");
            } else {
                screen.statusItem.setText("验证未通过，请按确定返回");
            }
            screen.form.addCommand(screen.okCommand);//恢复按钮
            screen.form.addCommand(screen.backCommand);
        } else if (seconds <= 0) {
            screen.timer.cancel();
            dialog.close();
        } else {
            screen.statusItem.setText("联网验证中(本环节不收费)，请稍后(" + seconds + "s)...");
        }
    }
}

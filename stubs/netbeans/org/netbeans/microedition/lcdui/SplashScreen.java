/*
 * Stand-in for the NetBeans MIDP component SplashScreen, which no registry serves:
 * only what the app calls. Shows its image and text; after its timeout or on a key press
 * it calls its CommandListener with DISMISS_COMMAND.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public class SplashScreen extends AbstractInfoScreen {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private int timeout;
    private Timer timer;

    public SplashScreen(Display display) {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected synchronized void showNotify() {
        timer = new Timer();
        if (timeout > 0) {
            timer.schedule(new TimerTask() {

                public void run() {
                    dismiss();
                }
            }, timeout);
        }
    }

    protected synchronized void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private synchronized void dismiss() {
        if (timer != null) {
            hideNotify();
            listener.commandAction(DISMISS_COMMAND, this);
        }
    }
}

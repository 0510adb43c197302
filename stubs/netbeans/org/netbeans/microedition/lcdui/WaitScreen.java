/*
 * Stand-in for the NetBeans MIDP component WaitScreen, which no registry serves:
 * only what the app calls. Each time it is shown it runs its task on a thread of its own,
 * then calls its CommandListener on the display's event thread with SUCCESS_COMMAND,
 * or FAILURE_COMMAND when the task threw.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends AbstractInfoScreen implements Runnable {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private final Display display;
    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
        this.display = display;
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    protected void showNotify() {
        new Thread(this).start();
    }

    public void run() {
        task.run();
        // after the event that shows this screen, so that the next screen comes after it
        display.callSerially(new Runnable() {

            public void run() {
                listener.commandAction(task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND, WaitScreen.this);
            }
        });
    }
}

/*
 * Stand-in for the NetBeans MIDP component SimpleCancellableTask, which no registry serves:
 * only what the app calls. Runs its Executable and records whether it threw.
 */
package org.netbeans.microedition.util;

public class SimpleCancellableTask implements Runnable {

    private Executable executable;
    private boolean failed;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void run() {
        failed = false;
        try {
            executable.execute();
        } catch (Exception e) {
            failed = true;
        }
    }

    public boolean hasFailed() {
        return failed;
    }
}

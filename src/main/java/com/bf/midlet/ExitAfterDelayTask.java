/*
 * Waits three seconds on its own thread and then quits the application through the static MIDlet
 * instance, even if the wait is interrupted.
 */
package com.bf.midlet;

final class ExitAfterDelayTask implements Runnable {
    ExitAfterDelayTask(BF_MIDlet midlet) {
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BF_MIDlet.instance.exit();
    }
}

/*
 * Runs one pass of the MIDlet's state handling, then clears its busy flag.
 */
package com.bf.midlet;

final class StartTask implements Runnable {
    StartTask(BF_MIDlet midlet) {
    }

    @Override // java.lang.Runnable
    public final void run() {
        BF_MIDlet.handleState(BF_MIDlet.instance);
        BF_MIDlet.instance.busy = false;
    }
}

/*
 * Asks the platform to open a fixed URL and then quits the MIDlet; if that request throws
 * ConnectionNotFoundException, it prints the trace and does not quit.
 */
package com.bf.midlet;

import javax.microedition.io.ConnectionNotFoundException;

final class PlatformRequestTask implements Runnable {
    PlatformRequestTask(BF_MIDlet midlet) {
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            BF_MIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
            BF_MIDlet.instance.exit();
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}

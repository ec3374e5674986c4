/*
 * Ends the app's own process by passing its own pid to Process.killProcess.
 */
package app.keys;

import android.os.Process;

public final class ProcessKiller
{
    private ProcessKiller() { }

    public static void killOwnProcess() {
        int myPid = Process.myPid();
        Process.killProcess(myPid);
    }
}

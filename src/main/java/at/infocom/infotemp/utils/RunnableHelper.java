/*
 * run calls the subclass's doWork only while unkilled; kill and revive flip the flag checked on
 * each run.
 */
package at.infocom.infotemp.utils;

public abstract class RunnableHelper implements Runnable  {
    private boolean isKilled = false;

    @Override
    public void run() {
        Log.d("Test", ""+isKilled);
        if (!isKilled) {
            doWork();
        }
    }

    public final void kill() {
        isKilled = true;
    }

    public final void revive() {
        isKilled = false;
    }

    public abstract void doWork();
}

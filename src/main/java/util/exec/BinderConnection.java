/*
 * ServiceConnection that, on connect, hands the IBinder to a one-slot queue from a background
 * pool, so a caller can block on binderQueue until the service is bound.
 */
package util.exec;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BinderConnection implements ServiceConnection {
    public boolean bound = false;
    /**
     * With zero core threads, tasks queue and run on a single worker; up to three threads start
     * only once 2048 tasks wait, after which DiscardPolicy silently drops new ones.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
        0, 3, 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(2048),
        new ThreadPoolExecutor.DiscardPolicy()
    );
    /**
     * Capacity one: offer keeps the first binder and returns false, dropping later ones, until it
     * is taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // Hands the connected binder over to whoever waits on the queue.
        executor.execute(new Runnable() {

            @Override
            public final void run() {
                try {
                    System.currentTimeMillis();
                    binderQueue.offer(binder);
                } catch (Throwable thr) {
                    thr.getClass().getSimpleName();
                }
            }
        });
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        System.currentTimeMillis();
    }
}

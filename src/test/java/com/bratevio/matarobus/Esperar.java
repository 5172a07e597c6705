package com.bratevio.matarobus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the main loop until a condition holds: the app's calls run on real background threads
 * against the stubs/ server, and their results come back through the main loop.
 */
public class Esperar {

    public static void hasta(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the condition did not come true in time", condicion.getAsBoolean());
    }

    /** Until the AsyncTasks started so far have run, then their results on the main loop. */
    public static void tareas() throws InterruptedException {
        CountDownLatch fin = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fin::countDown);
        assertTrue("the tasks did not end in time", fin.await(15, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

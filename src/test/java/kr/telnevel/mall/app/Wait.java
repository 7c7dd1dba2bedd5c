package kr.telnevel.mall.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's worker threads do their part. */
final class Wait {
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No AsyncTask is running, e.g. the splash download has finished writing its file. */
    static boolean asyncTasksIdle() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    /** A push SDK listener that records "complete:code" and "error:code". */
    static final class Recorder implements NetworkUtility.ObjectListener {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onComplete(String code, String message, JSONObject result) {
            calls.add("complete:" + code);
        }

        @Override public void onError(String code, String message) {
            calls.add("error:" + code);
        }

        String next() {
            until(() -> !calls.isEmpty());
            return calls.remove(0);
        }
    }
}

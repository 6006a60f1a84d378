package de.quamenia.android.wgapp;

import android.os.Looper;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.classes.AuthTools;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs on a free port that Values.SERVER points at,
 * every test starts from a fresh GlobalApp with the shared static state reset, and ends only when
 * what it started has ended: requests and their answers, save threads and image loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A cached pool like the HTTP client's own, counting each request until it has handed on its answer. */
    static class CountingPool extends ThreadPoolExecutor {
        final AtomicInteger running = new AtomicInteger();

        CountingPool() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable r) {
            running.incrementAndGet();
            super.execute(r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            running.decrementAndGet();
        }
    }

    /** Before the first GlobalApp of the sandbox loads Values, which reads the address once. */
    @BeforeClass
    public static void startServer() {
        StandInServer.startForTests();
    }

    @Before
    public void resetState() throws Exception {
        if (!(Tools.getClient().getThreadPool() instanceof CountingPool)) {
            Tools.getClient().setThreadPool(new CountingPool());
        }
        Store.tablet = false;
        Store.currentSearch = new Search();
        Store.currentResult = new Result();
        Store.cancelLoading();
    }

    @After
    public void endWhatTheTestStarted() throws Exception {
        awaitQuiet();
        newProcess();
    }

    /**
     * What the next process starts with, before its GlobalApp registers on the bus: a new bus, no
     * account or keys, MerkzettelSync idle with empty queues and no list pulled yet.
     */
    private static void newProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Store.account = null;
        AuthTools.clearKeys();
        for (String f : new String[]{"addIsRunning", "delIsRunning", "getZettelIsRunning"}) {
            sync(f).set(null, false);
        }
        sync("toAdd").set(null, new HashSet<String>());
        sync("toDelete").set(null, new HashSet<String>());
        sync("lastZettelSync").set(null, 0d);
    }

    static Field sync(String name) throws Exception {
        Field f = MerkzettelSync.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A new start of the process, once the old one's work has ended, then GlobalApp.onCreate. */
    static void restart() throws Exception {
        awaitQuiet();
        newProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Waits until no request runs, every answer has been handled on the main looper, and no other
     * thread runs the app's code (GlobalApp's save threads, a sign-in) or loads an image.
     */
    static void awaitQuiet() throws Exception {
        waitFor(() -> ((CountingPool) Tools.getClient().getThreadPool()).running.get() == 0
                && shadowOf(Looper.getMainLooper()).isIdle() && !savesRunning() && !threadsBusy());
    }

    private static boolean savesRunning() throws Exception {
        for (Field f : GlobalApp.class.getDeclaredFields()) {
            if (f.getName().endsWith("SavingInProgr")) {
                f.setAccessible(true);
                if (f.getBoolean(null)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean threadsBusy() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        threads.remove(Thread.currentThread());
        for (StackTraceElement[] stack : threads.values()) {
            for (StackTraceElement e : stack) {
                String c = e.getClassName();
                if (c.startsWith("de.quamenia.android.") || c.matches("com\\.nostra13\\.universalimageloader\\.core\\.\\w+(Task|Engine).*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}

package de.quamenia.android.wgapp;

import android.os.Looper;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.stub.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs on a free port that Values.SERVER points at,
 * every test starts from a fresh GlobalApp with the shared static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Before the first GlobalApp of the sandbox loads Values, which reads the address once. */
    @BeforeClass
    public static void startServer() {
        StandInServer.startForTests();
    }

    @Before
    public void resetState() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Store.account = null;
        Store.tablet = false;
        Store.iWsessionKey = "";
        Store.iWAuthToken = "";
        Store.currentSearch = new Search();
        Store.currentResult = new Result();
        Store.cancelLoading();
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

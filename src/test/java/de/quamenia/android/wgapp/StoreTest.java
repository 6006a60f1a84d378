/*
 * Tests Store.search paging, caching and failure reporting by registering the test itself on the
 * default EventBus and collecting every ResultArrivedEvent. Settings.PAGE_SIZE, Settings.CACHE_TTL
 * and Values.URL_SEARCH are static and shared between tests, so their values are taken when the
 * class loads, restored after each test, and the cache is emptied before each one. next calls
 * search and waits until Store.loading drops, so each call loads one more page.
 */
package de.quamenia.android.wgapp;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.classes.Cache;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store.search: paging through the stand-in's Berlin listings (14) with 5 per page, cache and failures. */
public class StoreTest extends AppTest {

    /**
     * Taken when the class loads, before any test changes them, so restore can put back the real
     * values.
     */
    static final int PAGE_SIZE = Settings.PAGE_SIZE;
    static final int CACHE_TTL = Settings.CACHE_TTL;
    static final String URL_SEARCH = Values.URL_SEARCH;

    final List<ResultArrivedEvent> events = new ArrayList<ResultArrivedEvent>();

    public void onEvent(ResultArrivedEvent e) {
        events.add(e);
    }

    /** Cache.flush with a negative TTL drops every entry. */
    static void clearCache() {
        int ttl = Settings.CACHE_TTL;
        Settings.CACHE_TTL = -1;
        Cache.flush();
        // The real TTL goes back straight after the flush so later searches cache normally.
        Settings.CACHE_TTL = ttl;
    }

    /** A search URL on a port where nothing listens. */
    static String closedPortUrl() throws Exception {
        // Port 0 lets the system choose a free port; closing the socket frees it again, so a
        // connection there is refused.
        ServerSocket s = new ServerSocket(0);
        s.close();
        return "http://localhost:" + s.getLocalPort() + "/search";
    }

    @Before
    public void setUp() {
        clearCache();
        Settings.PAGE_SIZE = 5;
        Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
        // The test object receives the events through its own onEvent method.
        EventBus.getDefault().register(this);
    }

    @After
    public void restore() {
        Settings.CACHE_TTL = CACHE_TTL;
        Settings.PAGE_SIZE = PAGE_SIZE;
        Values.URL_SEARCH = URL_SEARCH;
    }

    private void next() throws Exception {
        Store.search(false);
        waitFor(() -> !Store.loading);
    }

    @Test
    public void pagesAppendOneAtATimeUntilTheLastPage() throws Exception {
        Store.search(false);
        assertTrue(Store.loading);
        // A second call while a page is loading is ignored: one event arrives, not two.
        Store.search(false);
        waitFor(() -> !Store.loading);
        assertEquals(1, events.size());
        assertEquals(5, Store.currentResult.getItems().size());
        // 14 listings at 5 per page give last page 3, that is 14 / 5 rounded up.
        assertEquals(3, Store.currentResult.getLastPage());
        assertEquals(14, (int) Store.currentResult.getTotalCount());

        String first = Store.currentResult.getItems().get(0).getGuid();
        next();
        next();
        assertEquals(3, events.size());
        assertEquals(3, Store.currentResult.getCurrentPage());
        assertEquals(14, Store.currentResult.getItems().size());
        // Pages are appended: after page 3 all 14 items are held and page 1's first item is still
        // first.
        assertEquals(first, Store.currentResult.getItems().get(0).getGuid());

        // Past the last page search starts no load and posts no further event.
        Store.search(false);
        assertFalse(Store.loading);
        waitFor(() -> true);
        assertEquals(3, events.size());
    }

    @Test
    public void cachedPageArrivesBeforeSearchReturnsUntilItsTtlEnds() throws Exception {
        next();
        Store.currentResult = new Result();
        events.clear();
        // Page 1 is now cached, so its event is posted during the search call itself and loading
        // never starts.
        Store.search(false);
        assertFalse(Store.loading);
        assertEquals(1, events.size());
        assertEquals(5, Store.currentResult.getItems().size());

        Store.currentResult = new Result();
        // With a negative TTL the cached page counts as expired and a network load starts.
        Settings.CACHE_TTL = -1;
        Store.search(false);
        assertTrue(Store.loading);
    }

    @Test
    public void failureIsPostedOnlyWhileNoPageIsLoaded() throws Exception {
        Values.URL_SEARCH = closedPortUrl();
        // With no page loaded yet, a refused connection posts a fail event.
        next();
        assertEquals(1, events.size());
        assertTrue(events.get(0).isFail());

        Values.URL_SEARCH = URL_SEARCH;
        next();
        Values.URL_SEARCH = closedPortUrl();
        // Once page 1 is loaded, a failing page 2 posts nothing and leaves the result at page 1
        // with its 5 items.
        next();
        assertEquals(2, events.size());
        assertFalse(events.get(1).isFail());
        assertEquals(1, Store.currentResult.getCurrentPage());
        assertEquals(5, Store.currentResult.getItems().size());
    }
}

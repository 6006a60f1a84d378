/*
 * Robolectric tests of the navigation drawer, the Up action and the info screen. rows reads the
 * label of each drawer row after letting the main looper run, and started reads the class name of
 * the next activity an activity launched. The tests use both to check three things: lists that are
 * empty drop out of the drawer, row positions map to the right screens as lists appear and vanish,
 * and each info button opens its page. Items come from ListScreensTest.items and are added to the
 * shared favourite, contacted and last viewed lists before the drawer is checked.
 */
package de.quamenia.android.wgapp;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;

import de.quamenia.android.wgapp.adapters.DrawerAdapter;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.DrawerCats;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.ui.InfoActivity;
import de.quamenia.android.wgapp.ui.LastContactedActivity;
import de.quamenia.android.wgapp.ui.LastViewedActivity;
import de.quamenia.android.wgapp.ui.MetaActivity;
import de.quamenia.android.wgapp.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and Up, the info screen with its pages. */
public class DrawerInfoTest extends AppTest {

    /**
     * Runs 100 ms of queued main-looper work first, so the rows reflect list changes made just
     * before the call. Only rows currently laid out as children are read, so a row scrolled out of
     * view would be missing from the result.
     */
    static List<String> rows(ListView drawer) {
        ListScreensTest.idle(100);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            l.add(((TextView) drawer.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return l;
    }

    /**
     * Consumes the next started intent from this activity's shadow, so a second call returns the
     * one after it. When nothing was started the intent is null and getComponent throws a
     * NullPointerException.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerCountsHidesEmptyListsAndNavigates() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // With every list empty, the Merkzettel row still shows with a count of 0, while the
        // contacted and last viewed rows are hidden.
        assertEquals("[Suche, Merkzettel (0), Info]", rows(drawer).toString());

        Item item = ListScreensTest.items(1).get(0);
        FavItems.addFav(item);
        ContactedItems.addItem(item);
        // One item in both lists raises the Merkzettel count to 1 and brings in the contacted row
        // at position 2. The last viewed list is still empty, so its row stays hidden.
        assertEquals("[Suche, Merkzettel (1), Zuletzt kontaktiert (1), Info]", rows(drawer).toString());

        // Position 2 is now the contacted row, so this click must start LastContactedActivity.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        assertEquals(LastContactedActivity.class.getName(), started(a));

        LastViewedActivity lv = Robolectric.buildActivity(LastViewedActivity.class).setup().get();
        // Up from LastViewedActivity must go to SearchActivity with FLAG_ACTIVITY_CLEAR_TOP set,
        // which is checked by masking that bit out of the flags.
        lv.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        ListScreensTest.idle(100);
        Intent up = shadowOf(lv).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void drawerMapsRowsPastHiddenLists() throws Exception {
        DrawerAdapter d = new DrawerAdapter(RuntimeEnvironment.getApplication());
        Item item = ListScreensTest.items(1).get(0);
        // targets lists the screens by adapter position, so each step shows how rows shift. A last
        // viewed item inserts LastViewed before Info, and a contacted item then goes between
        // Merkzettel and LastViewed.
        assertEquals("[Search, Merkzettel, Info]", targets(d));
        LastViewedItems.addItem(item);
        assertEquals("[Search, Merkzettel, LastViewed, Info]", targets(d));
        ContactedItems.addItem(item);
        assertEquals("[Search, Merkzettel, LastContacted, LastViewed, Info]", targets(d));
        // Removing the only last viewed item hides that row again, and Info moves back to position
        // 3.
        LastViewedItems.removeItem(0);
        assertEquals("[Search, Merkzettel, LastContacted, Info]", targets(d));
        d.destroy();
    }

    /**
     * Maps each adapter position to the simple name of the activity class its DrawerCat holds,
     * with "Activity" removed; for example, LastContactedActivity becomes LastContacted.
     */
    static String targets(DrawerAdapter d) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < d.getCount(); i++) {
            l.add(((DrawerCats.DrawerCat) d.getItem(i)).mclass.getSimpleName().replace("Activity", ""));
        }
        return l.toString();
    }

    @Test
    public void infoScreenPagesMailRateAndUp() throws Exception {
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

        // The three arrays run in parallel: button i must open MetaActivity with metaMode i, the
        // title titles[i] and the raw page pages[i].
        int[] buttons = {R.id.agb, R.id.imprint, R.id.privacy, R.id.history};
        String[] titles = {"AGB", "Impressum", "Datenschutz", "Versionsverlauf"};
        String[] pages = {"agb_neu", "imprint_neu", "privacy_neu", "history_neu"};
        for (int i = 0; i < 4; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals(i, page.getIntExtra("metaMode", -1));
            MetaActivity m = Robolectric.buildActivity(MetaActivity.class, page).setup().get();
            assertEquals(titles[i], m.getActionBar().getTitle());
            WebView web = (WebView) m.findViewById(R.id.webView1);
            assertEquals("file:///android_res/raw/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
            // throws, failing the test.
            int raw = m.getResources().getIdentifier(pages[i], "raw", m.getPackageName());
            String html = new String(ByteStreams.toByteArray(m.getResources().openRawResource(raw)), "UTF-8");
            assertTrue(html.contains("<html"));
            // Up on a meta page finishes it instead of starting another screen.
            m.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            assertTrue(m.isFinishing());
        }

        // The contact button wraps a send intent in a chooser. The test unwraps EXTRA_INTENT and
        // expects exactly one recipient address.
        a.findViewById(R.id.contact).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        a.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=de.quamenia.android.wgapp",
                shadowOf(a).getNextStartedActivity().getData().toString());

        // Up from the info screen starts SearchActivity once the looper has run.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        ListScreensTest.idle(100);
        assertEquals(SearchActivity.class.getName(), started(a));
    }
}

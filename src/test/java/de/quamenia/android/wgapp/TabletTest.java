/*
 * Robolectric tests in a large landscape configuration that fill the result, favourite, last
 * viewed and last contacted screens with listings and drive each through the same two-pane flow in
 * twoPane. firstBerlinItems downloads the first Berlin search page and stores its first four items
 * before the activity is built, so the list loads them. twoPane waits for four rows and then
 * clicks a row, the tabs, a map marker, its info window and the contact menu, and swipes the
 * selected row away. After each step it idles the main looper so that posted work runs before the
 * assertions.
 */
package de.quamenia.android.wgapp;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.common.io.ByteStreams;

import de.quamenia.android.wgapp.adapters.MyBaseAdapter;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.ui.ExposeFragment;
import de.quamenia.android.wgapp.ui.LastContactedActivity;
import de.quamenia.android.wgapp.ui.LastViewedActivity;
import de.quamenia.android.wgapp.ui.MerkzettelActivity;
import de.quamenia.android.wgapp.ui.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four list screens on a large screen, list beside the expose/map tabs and the contact pane. */
@Config(qualifiers = "large-land")
public class TabletTest extends AppTest {

    @Test
    public void resultScreen() throws Exception {
        Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
        // The result screen closes the contact pane with Back, not Up.
        twoPane(ResultActivity.class, R.id.twopaneFragment, false);
    }

    @Test
    public void resultMapSpansANewResultAlone() throws Exception {
        Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
        FragmentActivity a = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // The first search must finish before searchAgain starts a second one.
        waitFor(() -> !Store.loading);
        ResultScreenTest.searchAgain("hamburg", "Hamburg");
        idle();
        GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera latitude must equal the middle latitude of the new result's items, to within
        // 1e-9, so the earlier Berlin markers must not widen the view.
        assertEquals(ResultScreenTest.middleLatitude(Store.currentResult.getItems()), map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void merkzettelScreen() throws Exception {
        // The store is filled before the activity is built, so the screen lists these items when
        // it starts.
        for (Item i : firstBerlinItems()) FavItems.addFav(i);
        twoPane(MerkzettelActivity.class, R.id.twopanemerkzettelFragment, false);
    }

    @Test
    public void lastViewedScreen() throws Exception {
        for (Item i : firstBerlinItems()) LastViewedItems.addItem(i);
        // The last viewed and last contacted screens close the contact pane with Up.
        twoPane(LastViewedActivity.class, R.id.twopanelastviewedFragment, true);
    }

    @Test
    public void lastContactedScreen() throws Exception {
        for (Item i : firstBerlinItems()) ContactedItems.addItem(i);
        twoPane(LastContactedActivity.class, R.id.twopanelastcontactedFragment, true);
    }

    /** The first four Berlin results, newest last, so that adding each in front lists them as the server does. */
    private static ArrayList<Item> firstBerlinItems() throws Exception {
        Search s = new Search();
        s.setRegion(new Region("berlin", "Berlin"));
        // Reads the raw body from the same URL the app builds and parses it with the app's own
        // parser.
        byte[] body = ByteStreams.toByteArray(new URL(Tools.makeSearchUrl(s, 1, -1, false)).openStream());
        // subList throws if the first page holds fewer than four items.
        ArrayList<Item> items = new ArrayList<Item>(Tools.resultFromResponse(body).getItems().subList(0, 4));
        Collections.reverse(items);
        return items;
    }

    /**
     * Rows 0..3 hold 1005, 1001, 1011 (exact places) and 1002 (no exact place). Goes through row,
     * tabs, marker, info window, contact pane and the removal of the selected row.
     */
    private void twoPane(Class<? extends FragmentActivity> cls, int twoPaneId, boolean closeByUp) throws Exception {
        final FragmentActivity a = Robolectric.buildActivity(cls).setup().get();
        // The large-land qualifier must make the app choose its tablet layout, or the two-pane
        // views looked up below are missing.
        assertTrue(Store.tablet);
        final ListView list = (ListView) a.findViewById(R.id.listView1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks both the adapter count and the laid-out child views, because
                // performItemClick and getChildAt need real row views.
                return list.getAdapter().getCount() >= 4 && list.getChildCount() >= 4;
            }
        });
        final MyBaseAdapter adapter = (MyBaseAdapter) list.getAdapter();
        Fragment twoPane = a.getSupportFragmentManager().findFragmentById(twoPaneId);
        View pane = twoPane.getView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pane.findViewById(R.id.tabIndicator)).getChildAt(0);
        ViewPager pager = (ViewPager) pane.findViewById(R.id.tabPager);
        // The pager starts on the map tab (index 1), and the expose tab stays disabled until an
        // item is chosen.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(tabs.getChildAt(0).isEnabled());

        // A row without an exact place, chosen on the map tab: the sorry toast; its expose on the expose tab.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Lets the posted click handling run before the toast is read.
        idle();
        assertEquals("Die genaue Adresse der WG kannst Du beim Anbieter erfragen", ShadowToast.getTextOfLatestToast());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The expose loads asynchronously, so the test waits for it rather than asserting at once.
        waitForExpose(twoPane, (Item) adapter.getItem(3));

        // A marker selects its row and item; its info window opens the expose tab.
        tabs.getChildAt(1).performClick();
        MapFragment mf = (MapFragment) a.getFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = mf.getMap();
        // The listener is called directly because the map draws nothing to tap; marker 0 must
        // belong to row 0, the first row with an exact place.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        idle();
        assertEquals(0, adapter.getSelection());
        ((ViewGroup) mf.getView()).getChildAt(0).performClick();
        // The click above hit the info window that the marker click opened as the map view's first
        // child; idling lets its listener switch to the expose tab.
        idle();
        assertEquals(0, pager.getCurrentItem());
        waitForExpose(twoPane, (Item) adapter.getItem(0));

        // Contact: the e-mail choice opens the contact pane, Back or Up closes it.
        View contact = a.getSupportFragmentManager().findFragmentById(R.id.contactFragment).getView();
        // Selects the contact menu action; item 0 of the dialog it opens is the e-mail choice.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_unicontact));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // With the pane open, the contact pane has weight 2 and the list weight 0, so the contact
        // pane takes the list's room.
        assertEquals(2f, weight(contact, contact), 0);
        assertEquals(0f, weight(list, contact), 0);
        if (closeByUp) a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        else a.onBackPressed();
        idle();
        // Closing the pane must be handled by the screen and must not finish the activity.
        assertFalse(a.isFinishing());
        assertEquals(0f, weight(contact, contact), 0);
        assertEquals(1f, weight(list, contact), 0);

        // Swiping the selected row away moves the selection, and the expose, to a remaining row.
        String gone = ((Item) adapter.getItem(0)).getGuid();
        // The guid is read before the swipe because getItem(0) returns a different item once the
        // row is removed.
        swipe(list, list.getChildAt(0));
        Item now = (Item) adapter.getItem(adapter.getSelection());
        assertNotEquals(gone, now.getGuid());
        waitForExpose(twoPane, now);
    }

    /** The weight of the pane that holds v, in the row of list, two-pane and contact pane. */
    private static float weight(View v, View contact) {
        while (v.getParent() != contact.getParent()) v = (View) v.getParent();
        // Assumes that row is a LinearLayout.
        return ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;
    }

    private static void waitForExpose(Fragment twoPane, final Item item) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the expose page at position 0.
        final ExposeFragment ef = (ExposeFragment) twoPane.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabPager + ":0");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both the chosen item and its loaded expose carry the expected guid,
                // since they arrive separately.
                return ef.getItem() != null && ef.getItem().getGuid().equals(item.getGuid())
                        && ef.getExpose() != null && item.getGuid().equals(ef.getExpose().getGuid());
            }
        });
    }

    private static void swipe(ListView list, View row) {
        // y is the row's vertical centre; the gesture starts 5 px inside the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Eleven events 20 ms apart: DOWN, nine MOVEs and UP, each 8% of the width further left,
        // so the UP lands 80% of the width left of the start.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x - i * list.getWidth() * 0.08f, y, 0));
        }
        // Advances the clock by two seconds so that the removal animation and its posted callbacks
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void idle() {
        // Runs only the tasks already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

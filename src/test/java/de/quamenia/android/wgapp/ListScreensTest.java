/*
 * Robolectric tests of the Merkzettel list and map and of the last viewed and last contacted
 * lists. items fetches search results over HTTP, swipe replays a leftward drag as touch events,
 * tapRow clicks a row and returns the intent it started, and assertOpensExpose checks that
 * intent's target, mode and position. Each list test fills a shared list and builds the screen. It
 * then checks row counts, the undo popup, the noti view shown for an empty list, and the expose a
 * tap opens.
 */
package de.quamenia.android.wgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.common.io.ByteStreams;

import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.ui.ExposeActivity;
import de.quamenia.android.wgapp.ui.LastContactedActivity;
import de.quamenia.android.wgapp.ui.LastViewedActivity;
import de.quamenia.android.wgapp.ui.MerkzettelActivity;
import de.quamenia.android.wgapp.ui.MerkzettelMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Merkzettel, its map, last viewed and last contacted screens. */
public class ListScreensTest extends AppTest {

    /** The first n Berlin items as the stand-in server answers a search. */
    static ArrayList<Item> items(int n) throws Exception {
        Search s = new Search();
        s.setRegion(new Region("berlin", "Berlin"));
        // Builds the URL the app builds for page 1 with n results and parses the body with the
        // app's own parser; the stream is closed in finally even when parsing throws.
        InputStream in = new URL(Tools.makeSearchUrl(s, 1, n, false)).openStream();
        try {
            return Tools.resultFromResponse(ByteStreams.toByteArray(in)).getItems();
        } finally {
            in.close();
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the row from its middle (right of it sits the star) to the left edge, as a finger does. */
    static void swipe(ListView list, int row) {
        // getChildAt counts from the first visible row, so the list position is shifted by
        // getFirstVisiblePosition.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        float w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // Five x positions from 60% down to 5% of the width, 100 ms apart. The first is a down,
        // the last an up, and the three between are moves.
        float[] xs = {w * 0.6f, w * 0.5f, w * 0.35f, w * 0.2f, w * 0.05f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, action, xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Events from obtain come from a pool, so each one is recycled after dispatch.
            e.recycle();
        }
        // Two seconds of looper time let the removal finish before callers count rows.
        idle(2000);
    }

    static int noti(Activity a) {
        return a.findViewById(R.id.noti).getVisibility();
    }

    static Intent tapRow(Activity a, ListView list, int row) {
        // Passes the row as both position and id, then reads the next intent started by that
        // activity.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertOpensExpose(Intent i, ExposeActivity.exposeMode mode, int pos) {
        assertEquals(ExposeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(mode, i.getSerializableExtra("mode"));
        assertEquals(pos, i.getIntExtra("initPos", -1));
    }

    @Test
    public void merkzettelListSwipeUndoTapAndMap() throws Exception {
        List<Item> items = items(3);
        // Added in reverse, 2 down to 0, so item 0 ends up first, as its title in row 0 shows.
        for (int i = 2; i >= 0; i--) {
            FavItems.addFav(items.get(i));
        }
        MerkzettelActivity a = Robolectric.buildActivity(MerkzettelActivity.class).setup().get();
        idle(100);
        ListView list = (ListView) a.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(items.get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Swiping row 0 removes item 0 from the favourites and shows an undo popup, whose button
        // puts the item back at position 0.
        swipe(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(FavItems.contains(items.get(0).getGuid()));
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        undo.getContentView().findViewById(R.id.undo_button).performClick();
        idle(100);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(items.get(0).getGuid(), FavItems.getItem(0).getGuid());

        assertOpensExpose(tapRow(a, list, 1), ExposeActivity.exposeMode.merkzettel, 1);

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_map));
        assertEquals(MerkzettelMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Three swipes on row 0 empty the list, and the noti view becomes visible.
        for (int i = 0; i < 3; i++) {
            swipe(list, 0);
        }
        assertEquals(0, FavItems.size());
        assertEquals(View.VISIBLE, noti(a));
    }

    @Test
    public void merkzettelMapShowsLocatedFavsAndOpensExpose() throws Exception {
        List<Item> items = items(6);
        int located = 0;
        for (Item i : items) {
            FavItems.addFav(i);
            // Only favourites whose geo data is both exact and visible get a marker, so the
            // expected count applies the same test. At least one must qualify, or the marker
            // checks would prove nothing.
            if (i.getGeoData().getIsExact() && i.getGeoData().getIsVisible()) {
                located++;
            }
        }
        MerkzettelMapActivity a = Robolectric.buildActivity(MerkzettelMapActivity.class).setup().get();
        GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertTrue(located > 0);
        assertEquals(located, map.getMarkers().size());
        Marker m = map.getMarkers().get(0);
        // Clicking a marker's info window opens the expose at that favourite's list position; the
        // matching latitude ties the marker to the position.
        map.getOnInfoWindowClickListener().onInfoWindowClick(m);
        Intent i = shadowOf(a).getNextStartedActivity();
        int pos = i.getIntExtra("initPos", -1);
        assertEquals(m.getPosition().latitude, FavItems.getItem(pos).getGeoData().getLatitude(), 1e-9);
        assertOpensExpose(i, ExposeActivity.exposeMode.merkzettel, pos);
    }

    /** The two stored items listed newest first: a tap opens the second, swipes remove both. */
    static void listSwipeAndTap(Class<? extends Activity> screen, ExposeActivity.exposeMode mode, String second) {
        // After the tap, two swipes on row 0 first remove the newest item, leaving the one given
        // as second, and then empty the list. The noti view stays gone while any row is left.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        idle(100);
        ListView list = (ListView) a.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertOpensExpose(tapRow(a, list, 1), mode, 1);
        swipe(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, ((Item) list.getAdapter().getItem(0)).getGuid());
        assertEquals(View.GONE, noti(a));
        swipe(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, noti(a));
    }

    @Test
    public void lastViewedListSwipeAndTap() throws Exception {
        List<Item> items = items(2);
        // Added older first, so items.get(0) is the newest and sits in row 0.
        LastViewedItems.addItem(items.get(1));
        LastViewedItems.addItem(items.get(0));
        listSwipeAndTap(LastViewedActivity.class, ExposeActivity.exposeMode.lastViewed, items.get(1).getGuid());
        assertTrue(LastViewedItems.getLastViewed().isEmpty());
    }

    @Test
    public void lastContactedListSwipeAndTap() throws Exception {
        List<Item> items = items(2);
        // Added older first, so items.get(0) is in row 0, and after the first swipe items.get(1)
        // remains.
        ContactedItems.addItem(items.get(1));
        ContactedItems.addItem(items.get(0));
        listSwipeAndTap(LastContactedActivity.class, ExposeActivity.exposeMode.lastContacted, items.get(1).getGuid());
        assertTrue(ContactedItems.getContactedCopy().isEmpty());
    }
}

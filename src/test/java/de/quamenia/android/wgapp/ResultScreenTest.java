/*
 * Drives ResultActivity under Robolectric against StandInServer's search results, checking the
 * list, paging, notices, rotation, swipe-to-hide, the filter and sort dialogs and the map screen.
 * open sets the region on Store.currentSearch and builds the activity. loaded waits until
 * Store.loading is false, then settle runs the main looper and draws the window so list rows exist
 * for row and title. Tests that change Settings.PAGE_SIZE or Values.URL_SEARCH rely on restore
 * after each test to put StoreTest's values back, and setUp clears the cache first.
 */
package de.quamenia.android.wgapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.ui.ExposeActivity;
import de.quamenia.android.wgapp.ui.ResultActivity;
import de.quamenia.android.wgapp.ui.ResultMapActivity;
import de.quamenia.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone: the result list of a city as SearchFragment opens it, against the stand-in. */
public class ResultScreenTest extends AppTest {

    /**
     * open replaces controller; loaded resets activity and list, which must be refetched after any
     * recreate.
     */
    ActivityController<ResultActivity> controller;
    ResultActivity activity;
    ListView list;

    @Before
    public void setUp() {
        StoreTest.clearCache();
    }

    @After
    public void restore() {
        Settings.PAGE_SIZE = StoreTest.PAGE_SIZE;
        Values.URL_SEARCH = StoreTest.URL_SEARCH;
    }

    /** SearchFragment sets the region on Store.currentSearch, then starts ResultActivity. */
    private void open(String id, String name) throws Exception {
        Store.currentSearch.setRegion(new Region(id, name));
        controller = Robolectric.buildActivity(ResultActivity.class).setup();
        loaded();
    }

    /** The screen's list once the load has ended. */
    private void loaded() throws Exception {
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.listView1);
        // The load ends off the main looper, so the wait precedes settle.
        waitFor(() -> !Store.loading);
        settle();
    }

    /** The middle of the latitudes that the map shows of these items. */
    static double middleLatitude(List<Item> items) {
        // Starting lo at 90 and hi at -90 lets any latitude narrow them; only exact, visible
        // locations count, as only those get markers. For 52.4 and 52.6 the result is 52.5; with
        // none it is 0.
        double lo = 90, hi = -90;
        for (Item i : items) {
            if (i.getGeoData().getIsExact() && i.getGeoData().getIsVisible()) {
                lo = Math.min(lo, i.getGeoData().getLatitude());
                hi = Math.max(hi, i.getGeoData().getLatitude());
            }
        }
        return (lo + hi) / 2;
    }

    /** A new search in another city, as the result screen starts it. */
    static void searchAgain(String id, String name) throws Exception {
        Store.currentSearch.setRegion(new Region(id, name));
        // A fresh Result is set before the search, so the map later spans only the new city's
        // items.
        Store.currentResult = new Result();
        Store.search(false);
        waitFor(() -> !Store.loading);
    }

    /** Lets layout, animations and posted work run. */
    private void settle() {
        // Five rounds of 200 ms idling plus a draw onto a 480x800 bitmap; drawing forces layout,
        // which makes the ListView create its child rows.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    private View row(int position) {
        // Children are indexed from the first visible row, e.g. position 13 with first visible 10
        // is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    private void menu(int id) {
        // Passes a RoboMenuItem with the id to the options-menu handler, as a tap on that item
        // would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    private TextView noti() {
        return (TextView) activity.findViewById(R.id.noti).findViewById(R.id.textView1);
    }

    @Test
    public void listShowsTitleMarkersAndStarAndSavesTheSearch() throws Exception {
        // Last seen 5 h ago, so only listings newer than that are marked new.
        Store.currentSearch.setLastSeen(new Date(System.currentTimeMillis() - 5 * 3600 * 1000L));
        open("berlin", "Berlin");
        assertEquals("Berlin", activity.getActionBar().getTitle());
        assertEquals("14 WGs", activity.getActionBar().getSubtitle());
        assertTrue(SavedSearches.isThere(Store.currentSearch));
        assertEquals(14, list.getAdapter().getCount());
        // Newest first: 1 h and 2 h old are new since the last visit 5 h ago, 10 h old is not.
        assertEquals(Store.currentResult.getItems().get(0).getTitle(), title(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.newp).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.newp).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.newp).getVisibility());

        assertEquals(View.GONE, row(2).findViewById(R.id.contacted).getVisibility());
        ContactedItems.addItem(Store.currentResult.getItems().get(2));
        settle();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.contacted).getVisibility());

        String guid = Store.currentResult.getItems().get(0).getGuid();
        row(0).findViewById(R.id.favbtn).performClick();
        settle();
        assertTrue(FavItems.contains(guid));
        assertTrue(((Checkable) row(0).findViewById(R.id.favbtn)).isChecked());
        row(0).findViewById(R.id.favbtn).performClick();
        settle();
        assertFalse(FavItems.contains(guid));
    }

    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        // With pages of 5, Berlin's 14 items take pages of 5, 5 and 4, so showing row 13 must load
        // until page 3.
        Settings.PAGE_SIZE = 5;
        open("berlin", "Berlin");
        assertTrue(Store.currentResult.getCurrentPage() < 3);
        list.setSelection(13);
        waitFor(() -> {
            // Settling inside the wait keeps the list laying out rows, which triggers each further
            // page load.
            settle();
            return Store.currentResult.getCurrentPage() == 3;
        });
        assertEquals(14, Store.currentResult.getItems().size());
        assertEquals(Store.currentResult.getItems().get(13).getTitle(), title(13));
    }

    @Test
    public void emptyResultAndNetworkFailureShowNotices() throws Exception {
        open("dresden", "Dresden");
        // Dresden returns no items, so the empty notice shows.
        assertEquals("Keine Ergebnisse für Deine Suche", noti().getText().toString());
        activity.finish();

        // A closed port makes the load fail; the URL is restored before retry is pressed, so the
        // retry loads Hamburg's 10 items and hides the notice.
        Values.URL_SEARCH = StoreTest.closedPortUrl();
        open("hamburg", "Hamburg");
        View fail = activity.findViewById(R.id.noti);
        assertEquals("Keine Netzwerkverbindung ...", ((TextView) fail.findViewById(R.id.text)).getText().toString());
        Values.URL_SEARCH = StoreTest.URL_SEARCH;
        fail.findViewById(R.id.button).performClick();
        waitFor(() -> !Store.loading);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.noti).getVisibility());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Hamburg", activity.getActionBar().getTitle());
    }

    @Test
    public void rotationKeepsTheLoadAndTheRetry() throws Exception {
        // The stand-in answers only once the screen has been rebuilt.
        synchronized (StandInServer.forTests()) {
            Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
            controller = Robolectric.buildActivity(ResultActivity.class).setup();
            // Recreate happens while the request is held; after release the rebuilt screen must
            // still receive Berlin's 14 items.
            controller.recreate();
        }
        loaded();
        assertEquals(14, list.getAdapter().getCount());
        activity.finish();

        Values.URL_SEARCH = StoreTest.closedPortUrl();
        open("hamburg", "Hamburg");
        // The failure notice must outlive recreate, and the retry button of the new activity must
        // reload.
        controller.recreate();
        activity = controller.get();
        Values.URL_SEARCH = StoreTest.URL_SEARCH;
        activity.findViewById(R.id.noti).findViewById(R.id.button).performClick();
        loaded();
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void pricesAndAreasKeepTheirDecimals() {
        // Both values carry two decimals that must show unrounded.
        Item i = new Gson().fromJson("{'priceValues':{'price':450.05},'livingArea':{'value':12.05}}", Item.class);
        assertEquals("450.05 €", i.getPriceString());
        assertEquals("ca. 12.05 m²", i.getLivingAreaString());
    }

    @Test
    public void swipeHidesRowAndIconUnhidesIt() throws Exception {
        open("berlin", "Berlin");
        String guid = Store.currentResult.getItems().get(0).getGuid();
        // The touch row is row 0's vertical middle, and the x values below are fractions of the
        // list width.
        int w = list.getWidth(), y = row(0).getTop() + row(0).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // From the row's middle (right of it is the star) leftwards over more than half the width.
        int[][] moves = {{MotionEvent.ACTION_DOWN, w * 6 / 10}, {MotionEvent.ACTION_MOVE, w / 2},
                {MotionEvent.ACTION_MOVE, w / 20}, {MotionEvent.ACTION_UP, w / 20}};
        for (int[] m : moves) {
            t += 100;
            // Events are 100 ms apart, so the move reads as a drag.
            list.dispatchTouchEvent(MotionEvent.obtain(t - 300, t, m[0], m[1], y, 0));
        }
        settle();
        // The swipe hides the row and shows a hidden icon; clicking it unhides, and row 0 shows
        // its title again.
        assertTrue(HiddenItems.contains(guid));
        View icon = row(0).findViewById(R.id.hiddenIcon);
        assertNotNull(icon);
        icon.performClick();
        settle();
        assertFalse(HiddenItems.contains(guid));
        assertEquals(Store.currentResult.getItems().get(0).getTitle(), title(0));
    }

    @Test
    public void filterDialogCountsLiveAndOkReloads() throws Exception {
        open("berlin", "Berlin");
        menu(R.id.action_filter);
        settle();
        // The filter dialog is found through its fragment tag.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("jkj")).getDialog();
        final Button ok = (Button) dialog.findViewById(R.id.okayButton);
        // The sliders' tops read "egal" and count all 14 of Berlin, 3 of which cost more than 500.
        waitFor(() -> ok.getText().toString().equals("14 Treffer anzeigen"));
        View bar = ((FrameLayout) dialog.findViewById(R.id.pricerangelayout)).getChildAt(0);
        int y = bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Dragging from near the bar's right end to 70 % of its width lowers the maximum price.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, y, 0));
        // Waits for the button to show a count other than 14.
        waitFor(() -> ok.getText().toString().matches("\\d+ Treffer anzeigen") && !ok.getText().toString().startsWith("14 "));
        String shown = ok.getText().toString();
        // The old adapter is kept to check it is unregistered from EventBus once OK reloads.
        Object old = list.getAdapter();
        ok.performClick();
        waitFor(() -> !Store.loading);
        settle();
        int max = Store.currentSearch.getMaxPrice();
        // The new maximum must lie below 500, the loaded total must equal the count shown before
        // OK, and every item must cost no more than the maximum.
        assertTrue(max > 0 && max < 500);
        assertEquals(shown, Store.currentResult.getTotalCount() + " Treffer anzeigen");
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertEquals((int) Store.currentResult.getTotalCount(), list.getAdapter().getCount());
        for (Item i : Store.currentResult.getItems()) {
            assertTrue(i.getPriceValues().getPrice() <= max);
        }
    }

    @Test
    public void leftSearchDeliversNothing() throws Exception {
        // The stand-in answers only once the screen is left.
        synchronized (StandInServer.forTests()) {
            Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
            // The screen is built and torn down while answers are held; page 0 afterwards shows
            // the late answer was not applied.
            Robolectric.buildActivity(ResultActivity.class).setup().pause().stop().destroy();
        }
        awaitQuiet();
        assertEquals(0, Store.currentResult.getCurrentPage());
    }

    @Test
    public void sortChoiceReloadsInTheNewOrder() throws Exception {
        open("berlin", "Berlin");
        String newest = title(0);
        Object old = list.getAdapter();
        menu(R.id.action_sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sort dialog sets sortby to price, so prices must rise down the list and
        // the first title changes.
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> !Store.loading);
        settle();
        assertEquals("price", Store.currentSearch.getSortby());
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertNotEquals(newest, title(0));
        // Starting at -1 lets the first price pass whenever it is not negative.
        double last = -1;
        for (Item i : Store.currentResult.getItems()) {
            assertTrue(i.getPriceValues().getPrice() >= last);
            last = i.getPriceValues().getPrice();
        }
        assertEquals(Store.currentResult.getItems().get(0).getTitle(), title(0));
    }

    @Test
    public void mapShowsExactVisibleItemsAndInfoWindowOpensExpose() throws Exception {
        open("berlin", "Berlin");
        menu(R.id.action_map);
        // The map action starts ResultMapActivity, which is then built from that very intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultMapActivity.class.getName(), next.getComponent().getClassName());
        ResultMapActivity map = Robolectric.buildActivity(ResultMapActivity.class, next).setup().get();
        MapFragment mf = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        GoogleMap gmap = mf.getMap();

        List<Integer> shown = new ArrayList<Integer>();
        List<Item> items = Store.currentResult.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGeoData().getIsExact() && items.get(i).getGeoData().getIsVisible()) {
                shown.add(i);
            }
        }
        // Berlin has three inexact and one hidden location.
        assertEquals(10, shown.size());
        // The map must show one marker per exact, visible item, and the toast states 10 of 14.
        assertEquals(shown.size(), gmap.getMarkers().size());
        assertEquals("Von 14 WGs sind 10 Standorte freigegeben", ShadowToast.getTextOfLatestToast());
        Marker m = gmap.getMarkers().get(1);
        Item item = items.get(shown.get(1));
        assertEquals(item.getGeoData().getLatitude(), m.getPosition().latitude, 1e-9);

        // Returning false leaves the map's default behaviour on marker clicks, showing the info
        // window.
        assertFalse(gmap.getOnMarkerClickListener().onMarkerClick(m));
        m.showInfoWindow();
        assertEquals(item.getTitle(), ((TextView) mf.getView().findViewById(R.id.textView1)).getText().toString());
        gmap.getOnInfoWindowClickListener().onInfoWindowClick(m);
        Intent expose = shadowOf(map).getNextStartedActivity();
        assertEquals(ExposeActivity.class.getName(), expose.getComponent().getClassName());
        // initPos is the item's index in the whole result list, not its marker index.
        assertEquals((int) shown.get(1), expose.getIntExtra("initPos", -1));

        // A new result elsewhere: the map spans its markers alone.
        searchAgain("hamburg", "Hamburg");
        // Idling lets the map react to the new result; its camera centre must then be the middle
        // latitude of Hamburg's shown items.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(middleLatitude(Store.currentResult.getItems()), gmap.getCameraPosition().target.latitude, 1e-9);
    }

}

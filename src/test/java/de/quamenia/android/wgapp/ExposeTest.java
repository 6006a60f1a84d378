/*
 * Robolectric tests of the expose pager in its result, Merkzettel, last viewed and last contacted
 * modes, and of the map, street view, gallery, imprint and contact screens it leads to. berlin
 * runs a search through Store and waits for its first page; item and expose find one hit and open
 * its page; page picks the fragment whose user-visible hint is set, and text and loaded read from
 * it. Every screen goes through start, which records its controller in the static started list,
 * and close pauses, stops and destroys them all after each test. Tests that swap shared statics
 * such as Settings.PAGE_SIZE or the Values URLs put them back in finally blocks.
 */
package de.quamenia.android.wgapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.common.io.ByteStreams;

import de.quamenia.android.wgapp.classes.Cache;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.ui.ContactActivity;
import de.quamenia.android.wgapp.ui.ExposeActivity;
import de.quamenia.android.wgapp.ui.ExposeActivity.exposeMode;
import de.quamenia.android.wgapp.ui.ExposeFragment;
import de.quamenia.android.wgapp.ui.ExposeMapActivity;
import de.quamenia.android.wgapp.ui.GalleryActivity;
import de.quamenia.android.wgapp.ui.ImprintActivity;
import de.quamenia.android.wgapp.ui.StreetViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expose pager and the screens it leads to. */
public class ExposeTest extends AppTest {

    /** The Berlin hits, pages of the given size, as the result screen loads them. */
    static List<Item> berlin(int pageSize) throws Exception {
        // PAGE_SIZE is a shared static, so it is put back in finally even when the wait throws. A
        // caller that needs the size to last past the first page sets it again itself, as the
        // result pager test does.
        int old = Settings.PAGE_SIZE;
        Settings.PAGE_SIZE = pageSize;
        try {
            Store.currentSearch.setRegion(new Region("berlin", "Berlin"));
            Store.search(false);
            // The items are read only after the current page has reached 1.
            waitFor(() -> Store.currentResult.getCurrentPage() == 1);
        } finally {
            Settings.PAGE_SIZE = old;
        }
        return Store.currentResult.getItems();
    }

    /** The Berlin item with that online id. */
    static Item item(String onlineId) throws Exception {
        // A page size of 500 puts a result of up to 500 hits into one page, so any id in it can be
        // found. An id that is not there fails the test with an AssertionError carrying the id.
        for (Item i : berlin(500)) {
            if (i.getOnlineId().equals(onlineId)) {
                return i;
            }
        }
        throw new AssertionError(onlineId);
    }

    /** The expose of that Berlin item, opened from the result list, once shown. */
    static ExposeActivity expose(String onlineId) throws Exception {
        Item i = item(onlineId);
        // The pager's start position is the item's index in the current result, which item has
        // just refilled through berlin.
        ExposeActivity a = open(exposeMode.result, Store.currentResult.getItems().indexOf(i));
        loaded(a);
        return a;
    }

    static Intent next() {
        // Reads from the application's shadow, so it sees an intent started by any activity; each
        // call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Static, so the list outlives each test instance; closeAll empties it after every test so
     * controllers do not pile up across tests.
     */
    static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** Starts the screen; closeAll ends it after the test, so no answer arriving later reaches it. */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup brings the activity to the resumed state before the controller is recorded and the
        // activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void close() {
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<?> c : started) {
            // Walks each controller through pause, stop and destroy, the reverse of the order
            // setup went through.
            c.pause().stop().destroy();
        }
        started.clear();
    }

    static ExposeActivity open(exposeMode mode, int pos) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExposeActivity.class);
        // mode goes in as a Serializable enum and initPos as an int.
        // ListScreensTest.assertOpensExpose reads the same two keys from intents the app builds.
        i.putExtra("mode", mode);
        i.putExtra("initPos", pos);
        return start(ExposeActivity.class, i);
    }

    /** The page in view. */
    static ExposeFragment page(ExposeActivity a) {
        // Several ExposeFragment pages can be alive in the pager at once, so the one in view is
        // told apart by its user-visible hint. null comes back while none is attached, and
        // loaded's condition checks for that first.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExposeFragment && f.getUserVisibleHint()) {
                return (ExposeFragment) f;
            }
        }
        return null;
    }

    static String text(ExposeActivity a, int id) {
        // Throws a NullPointerException if no page is in view or its view is not created yet, so
        // callers use it only after loaded or after checking page.
        return ((TextView) page(a).getView().findViewById(id)).getText().toString();
    }

    /** Waits until the page in view shows its expose. */
    static ExposeFragment loaded(final ExposeActivity a) throws Exception {
        // Three conditions in order: a page is in view, its expose has arrived, and the title view
        // is filled. Together they mean the text is on screen, not just held in the fragment.
        waitFor(() -> page(a) != null && page(a).getExpose() != null && text(a, R.id.title).length() > 0);
        return page(a);
    }

    @Test
    public void resultPagerLoadsDetailsCachedAndMorePagesNearTheEnd() throws Exception {
        // berlin restores the size it set, so the test sets 5 again to keep later page loads at 5
        // items. The old value is saved first and restored in finally.
        int old = Settings.PAGE_SIZE;
        List<Item> items = berlin(5);
        Settings.PAGE_SIZE = 5;
        try {
            ExposeActivity a = open(exposeMode.result, 0);
            ExposeFragment f = loaded(a);
            assertEquals(items.get(0).getTitle(), text(a, R.id.title));
            assertEquals("Berlin", a.getActionBar().getTitle());
            // assertSame checks identity: the fragment's expose must be the very object cached
            // under URL_EXPOSE plus the online id.
            assertSame(f.getExpose(), Cache.getFromCache(Values.URL_EXPOSE + items.get(0).getOnlineId()));
            ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
            // With 5 items loaded, moving to position 1 already triggers the next page, so the
            // list grows to 10. Position 5 is then the first item of that second page.
            pager.setCurrentItem(1);
            waitFor(() -> Store.currentResult.getItems().size() == 10);
            pager.setCurrentItem(5);
            loaded(a);
            assertEquals(Store.currentResult.getItems().get(5).getTitle(), text(a, R.id.title));
        } finally {
            Settings.PAGE_SIZE = old;
        }
    }

    @Test
    public void listPagersShowTheirOwnItems() throws Exception {
        List<Item> items = berlin(500);
        // Each list gets a different item (0, 1, 2), so each title check proves that mode reads
        // its own list.
        FavItems.addFav(items.get(0));
        LastViewedItems.addItem(items.get(1));
        ContactedItems.addItem(items.get(2));
        exposeMode[] modes = {exposeMode.merkzettel, exposeMode.lastViewed, exposeMode.lastContacted};
        for (int k = 0; k < 3; k++) {
            ExposeActivity a = open(modes[k], 0);
            loaded(a);
            assertEquals(items.get(k).getTitle(), text(a, R.id.title));
        }
        // A pager open in last viewed mode reacts to a removal from that list right away, showing
        // the removal message on the page in view.
        ExposeActivity viewed = open(exposeMode.lastViewed, 0);
        loaded(viewed);
        LastViewedItems.removeItem(0);
        assertEquals("WG wurde von der Liste der zuletzt angesehenen WGs entfernt", text(viewed, R.id.message));
        // undo brings the item back. Adding item 3 to the favourites then puts it at position 0,
        // ahead of item 0, so the Merkzettel pager opens on item 3.
        LastViewedItems.undo();
        FavItems.addFav(items.get(3));
        ExposeActivity a = open(exposeMode.merkzettel, 0);
        loaded(a);
        assertEquals(items.get(3).getTitle(), text(a, R.id.title));
        // Toggling the favourite off removes the item in view, and the pager moves to the
        // remaining favourite, item 0. Toggling again empties the list, and the activity finishes.
        shadowOf(a).clickMenuItem(R.id.action_fav);
        loaded(a);
        assertEquals(items.get(0).getTitle(), text(a, R.id.title));
        shadowOf(a).clickMenuItem(R.id.action_fav);
        assertTrue(a.isFinishing());
        // the next layout pass of the emptied pager
        a.findViewById(R.id.pager).measure(0, 0);
    }

    @Test
    public void goneExposeSaysNotAvailable() throws Exception {
        // The clone keeps the other fields of a real item but gets an online id and guid that are
        // not in the Berlin result, so its page ends on the not-available message.
        Item gone = berlin(500).get(0).clone();
        gone.setOnlineId("999999");
        gone.setGuid("g-999999");
        LastViewedItems.addItem(gone);
        final ExposeActivity a = open(exposeMode.lastViewed, 0);
        // loaded is not usable here because this page never gets a title; the wait is for the
        // message view to become visible.
        waitFor(() -> page(a).getView().findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals("WG ist leider nicht mehr verfügbar", text(a, R.id.message));
    }

    @Test
    public void failedExposeOffersRetry() throws Exception {
        List<Item> items = berlin(500);
        // URL_EXPOSE is static, so it is restored in finally once the error notice has appeared.
        // The later retry therefore loads from the normal URL.
        String url = Values.URL_EXPOSE;
        // a request the server fails with 500 (page number "-")
        Values.URL_EXPOSE = Values.URL_SEARCH + "?cp=-&id=";
        final ExposeActivity a;
        try {
            a = open(exposeMode.result, 0);
            // A single child in the noti container is the error notice, with its text and retry
            // button.
            waitFor(() -> ((ViewGroup) page(a).getView().findViewById(R.id.noti)).getChildCount() == 1);
        } finally {
            Values.URL_EXPOSE = url;
        }
        View noti = page(a).getView().findViewById(R.id.noti);
        assertEquals("Keine Netzwerkverbindung", ((TextView) noti.findViewById(R.id.text)).getText().toString());
        // The URL is restored by now, so the retry reaches the normal expose and the page shows
        // item 0's title.
        noti.findViewById(R.id.button).performClick();
        loaded(a);
        assertEquals(items.get(0).getTitle(), text(a, R.id.title));
    }

    @Test
    public void exposeMenuFavouritesSharesMapsAndContacts() throws Exception {
        ExposeActivity a = expose("1001");
        ShadowActivity sa = shadowOf(a);
        // The first toggle adds the favourite; after the looper runs, the menu item shows the
        // remove wording.
        sa.clickMenuItem(R.id.action_fav);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FavItems.contains("g-1001"));
        assertEquals("Von Merkzettel entfernen", sa.getOptionsMenu().findItem(R.id.action_fav).getTitle());
        sa.clickMenuItem(R.id.action_share);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with ": " and the link, so index 1 of the split is the link; this
        // holds only while the text contains no other ": ".
        String link = share.getStringExtra(Intent.EXTRA_TEXT).split(": ")[1];
        // the shared address, at the port the tests' stand-in took
        URL shared = new URL(link.replace(a.getString(R.string.share_baseurl), Values.URL_EXPOSE));
        // With the share base URL swapped for URL_EXPOSE, opening the link fetches the expose, and
        // parsing it must give back guid g-1001.
        assertEquals("g-1001", Tools.exposeFromResult(ByteStreams.toByteArray(shared.openStream())).getGuid());
        sa.clickMenuItem(R.id.action_map);
        Intent map = next();
        assertEquals(ExposeMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the latitude; a delta of 1 accepts any value from 51 to 53.
        assertEquals(52.0, map.getDoubleExtra("latitude", 0), 1);
        sa.clickMenuItem(R.id.action_unicontact);
        // The contact dialog offers the phone choice at index 1. Index 0 opens the form with the
        // item as contactItem, and index 1 starts a dial intent whose number starts with 030.
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Telefon", choice.getItems()[1]);
        choice.clickOnItem(0);
        assertEquals("g-1001", ((Item) next().getSerializableExtra("contactItem")).getGuid());
        sa.clickMenuItem(R.id.action_unicontact);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:030"));

        // Back from the dialer, the call is asked about once.
        ActivityController<?> c = started.get(started.size() - 1);
        // The expose is the last controller started. Pausing, stopping, restarting and resuming it
        // is how returning from the dialer looks to the activity, and that brings up the question
        // about the contacted list.
        c.pause().stop().restart().resume();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Soll die WG zu den Kontaktierten WGs hinzugefügt werden?", shadowOf(ask).getMessage().toString());
        // Confirming adds g-1001 to the contacted list once the looper has run.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactedItems.isThere("g-1001"));
        // A second return opens no new dialog: the latest dialog is still the same object, so the
        // question is asked only once per call.
        c.pause().stop().restart().resume();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void contactGoesToFormWithoutPhoneAndToTheExternalSite() throws Exception {
        // Item 1002 has no phone, so contact goes straight to ContactActivity without the choice
        // dialog. Item 1006 names an outside site in its contact text, and contact opens a URL
        // ending in its reference.
        ExposeActivity a = expose("1002");
        shadowOf(a).clickMenuItem(R.id.action_unicontact);
        assertEquals(ContactActivity.class.getName(), next().getComponent().getClassName());
        a = expose("1006");
        assertTrue(text(a, R.id.kontaktierentext).contains("dreamflat.de"));
        shadowOf(a).clickMenuItem(R.id.action_unicontact);
        assertTrue(next().getData().toString().endsWith("Zimmer-in.R-1006"));
    }

    @Test
    public void picturesOpenTheGalleryWithIndicatorAndCaption() throws Exception {
        ExposeActivity a = expose("1001");
        // The image pager holds 3 pictures; moving to index 1 and idling updates the caption.
        ViewPager pics = (ViewPager) page(a).getView().findViewById(R.id.imagePager);
        assertEquals(3, pics.getAdapter().getCount());
        pics.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Küche", text(a, R.id.pictitle));
        // The picture fragments are children of the page fragment. Only the one in view gets a
        // click on its first child view, and that opens the gallery at the same index.
        for (Fragment f : page(a).getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                ((ViewGroup) f.getView()).getChildAt(0).performClick();
            }
        }
        Intent i = next();
        assertEquals(1, i.getIntExtra("startindex", -1));
        // The gallery starts on the caption of picture 1. After it moves to picture 2, that
        // caption shows in a popup window.
        GalleryActivity g = start(GalleryActivity.class, i);
        assertEquals("Küche", ((TextView) g.findViewById(R.id.pictitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) g.findViewById(R.id.imagePager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("Bad", ((TextView) pop.getContentView().findViewById(R.id.pictitle)).getText().toString());
    }

    /**
     * Opens the imprint from a loaded expose and waits for its progress bar to be gone. This
     * happens both when data arrives and when loading fails, as the closed-port case shows.
     */
    static ImprintActivity imprint(String onlineId) throws Exception {
        ExposeActivity a = expose(onlineId);
        page(a).getView().findViewById(R.id.imprint).performClick();
        final ImprintActivity i = start(ImprintActivity.class, next());
        waitFor(() -> i.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return i;
    }

    @Test
    public void imprintShowsTheOfferersDataOrSaysThereIsNone() throws Exception {
        ImprintActivity i = imprint("1001");
        assertEquals("Beispiel Immobilien GmbH", ((TextView) i.findViewById(R.id.headline)).getText().toString());
        // Item 1001 fills the headline and 3 rows of comtable; for 1002 the noimprint view shows
        // and the content is hidden.
        assertEquals(3, ((ViewGroup) i.findViewById(R.id.comtable)).getChildCount());
        i = imprint("1002");
        assertEquals(View.VISIBLE, i.findViewById(R.id.noimprint).getVisibility());
        assertEquals(View.GONE, i.findViewById(R.id.content).getVisibility());

        String url = Values.URL_IMPRINT;
        // A URL at a closed port makes the request fail. URL_IMPRINT is restored in finally, and
        // the failure reuses the noimprint view with a load error text.
        Values.URL_IMPRINT = StoreTest.closedPortUrl() + "/";
        try {
            i = imprint("1001");
        } finally {
            Values.URL_IMPRINT = url;
        }
        assertEquals("Das Impressum konnte nicht geladen werden.", ((TextView) i.findViewById(R.id.noimprint)).getText().toString());
        assertEquals(View.VISIBLE, i.findViewById(R.id.noimprint).getVisibility());
    }

    @Test
    public void mapButtonShowsTheExposeOnTheMap() throws Exception {
        ExposeActivity a = expose("1001");
        page(a).getView().findViewById(R.id.showonmap).performClick();
        // The map screen takes the expose title for its action bar and places exactly one marker
        // at the expose's latitude.
        ExposeMapActivity m = start(ExposeMapActivity.class, next());
        assertEquals("Helles Zimmer in Mitte", m.getActionBar().getTitle());
        GoogleMap map = ((MapFragment) m.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(page(a).getExpose().getGeoData().getLatitude(), map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void streetViewStandsAtTheItem() throws Exception {
        Item i = item("1001");
        // The item goes into the intent as the item extra, and the panorama must stand at its
        // longitude.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetViewActivity.class).putExtra("item", i);
        StreetViewActivity s = start(StreetViewActivity.class, intent);
        StreetViewPanoramaFragment f = (StreetViewPanoramaFragment) s.getFragmentManager().findFragmentById(R.id.streetviewpanorama);
        assertEquals(i.getGeoData().getLongitude(), f.getStreetViewPanorama().getPosition().longitude, 1e-9);
    }

    static void idleSeconds(int s) {
        // idleFor moves the main looper's clock forward and runs everything due by then, so timed
        // callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void exposeShownFiveSecondsJoinsLastViewed() throws Exception {
        // Item 1001 is in view for 4 seconds and then left, so it never reaches 5 and is never
        // added. The next item is not added at 4 seconds either, but is at 5, and it is then the
        // only entry.
        ExposeActivity a = expose("1001");
        idleSeconds(4);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        String next = loaded(a).getItem().getGuid();
        idleSeconds(4);
        assertFalse(LastViewedItems.contains("g-1001"));
        idleSeconds(1);
        assertEquals(next, LastViewedItems.getItem(0).getGuid());
        assertEquals(1, LastViewedItems.getLastViewed().size());
    }
}

/*
 * Drives SearchActivity under Robolectric with the launcher's own intent, then acts on its views
 * and waits for the asynchronous work behind them. start builds and shows the activity and keeps
 * the city field and search button; the helpers then poll through waitFor until suggestions, the
 * button text, a started activity or a faded-in picture reach the expected state.
 * assertOpensResults checks both the started ResultActivity and Store.currentSearch, so each path
 * that opens results must set the search before starting the next screen. Tests that need saved
 * searches prepare them before calling start.
 */
package de.quamenia.android.wgapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.quamenia.android.wgapp.adapters.PlacesAutoCompleteAdapter;
import de.quamenia.android.wgapp.classes.DatabaseHelper;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.ui.ResultActivity;
import de.quamenia.android.wgapp.ui.SearchActivity;
import de.quamenia.android.wgapp.uielements.MyAutoCompleteTextView;
import de.quamenia.stub.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen, started as the launcher starts it, against the stand-in server. */
public class SearchScreenTest extends AppTest {

    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;
    private MyAutoCompleteTextView ortEdit;
    private Button searchButton;

    /**
     * getLaunchIntentForPackage resolves the manifest's launcher activity, so the activity
     * receives the same intent as at a real start; setup then runs create, start and resume and
     * makes the views visible, so findViewById works straight away.
     */
    private void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(SearchActivity.class, launcher).setup();
        activity = controller.get();
        ortEdit = (MyAutoCompleteTextView) activity.findViewById(R.id.ortedit);
        searchButton = (Button) activity.findViewById(R.id.searchButton);
    }

    /** Types into the city field and waits until the suggestions list the names given. */
    private PlacesAutoCompleteAdapter type(String input, final String... names) throws Exception {
        final PlacesAutoCompleteAdapter adapter = (PlacesAutoCompleteAdapter) ortEdit.getAdapter();
        ortEdit.setText(input);
        // Polls until the adapter's items, read in order, equal names exactly, so order and count
        // are both checked and one extra suggestion keeps it waiting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<String> shown = new ArrayList<String>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    shown.add(adapter.getItem(i));
                }
                return shown.equals(java.util.Arrays.asList(names));
            }
        });
        return adapter;
    }

    private void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    private Intent waitForStart() throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        // peek leaves the intent queued for the condition; get then takes it off, so a second
        // assertOpensResults in the same test waits for a new start instead of seeing this one.
        return shadow.getNextStartedActivity();
    }

    private void assertOpensResults(String regionId) throws Exception {
        assertEquals(ResultActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(regionId, Store.currentSearch.getRegion().getId());
    }

    private static boolean shows(ImageView view, int drawable) {
        Drawable d = view.getDrawable();
        // Compares constant states because each getDrawable call returns a new Drawable object,
        // while drawables from the same resource share one constant state.
        return d != null && d.getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
    }

    /** Runs the fades of the background pictures to their end. */
    private void waitForPicture(final ImageView view, final int drawable) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper clock on by 500 ms, so a longer fade finishes
                // over several polls instead of in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shows(view, drawable);
            }
        });
    }

    @Test
    public void suggestionsShowSavedRegionsFirstThenServerRegions() throws Exception {
        // Saving a search for Bad Vilbel puts that region among the suggestions, ahead of the
        // server's matches.
        Search saved = new Search();
        saved.setRegion(new Region("bad-vilbel", "Bad Vilbel"));
        SavedSearches.addSearch(saved);
        start();

        PlacesAutoCompleteAdapter adapter = type("bad", "Bad Vilbel", "Bad Homburg");
        ImageView icon0 = (ImageView) adapter.getView(0, null, null).findViewById(R.id.iv);
        ImageView icon1 = (ImageView) adapter.getView(1, null, null).findViewById(R.id.iv);
        // The clock icon marks the saved region, the search icon the region from the server.
        assertTrue(shows(icon0, R.drawable.ic_clock_light));
        assertTrue(shows(icon1, R.drawable.ic_search_light));
        assertEquals("bad-homburg", adapter.getRegion(1).getId());

        // The delete button empties the field; with empty input only the saved region is still
        // suggested.
        activity.findViewById(R.id.delete).performClick();
        assertEquals("", ortEdit.getText().toString());
        type("", "Bad Vilbel");
    }

    @Test
    public void choosingACityShowsItsHitCount() throws Exception {
        start();
        type("hamb", "Hamburg");
        // The listener is called directly with position 0, the first suggestion; after the pick
        // the count answer is written into the button, 10 hits for Hamburg and none for Bad
        // Vilbel.
        ortEdit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForText(searchButton, "10 Treffer anzeigen");

        type("Bad V", "Bad Vilbel");
        ortEdit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForText(searchButton, "Keine Treffer");
    }

    @Test
    public void searchShakesAlertsOrOpensResults() throws Exception {
        start();
        ortEdit.setText("   ");
        searchButton.performClick();
        // Input made only of spaces counts as empty: the search field gets an animation and no
        // lookup starts.
        assertNotNull(activity.findViewById(R.id.searchfield).getAnimation());

        ortEdit.setText("Atlantis");
        searchButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An unknown city brings up the not-found alert and starts no screen.
        assertEquals(activity.getString(R.string.ort_nicht_gefunden), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // A trailing space and lower case still resolve to the single region leipzig, so results
        // open at once.
        ortEdit.setText("leipzig ");
        searchButton.performClick();
        assertOpensResults("leipzig");

        // Two regions have this name: the user picks one.
        ortEdit.setText("Neustadt");
        searchButton.performClick();
        // Waits for a dialog other than the not-found alert, then picks the second region it
        // lists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertOpensResults("neustadt-holstein");
    }

    @Test
    public void regionAnswerAfterTheScreenIsLeftStartsNothing() throws Exception {
        start();
        ortEdit.setText("Leipzig");
        // The stand-in answers only once the screen is gone.
        synchronized (StandInServer.forTests()) {
            // Both the click and the full teardown happen while the StandInServer monitor is held,
            // so the region answer can only be handled after destroy; awaitQuiet waits for that
            // pending work before the check that nothing was started.
            searchButton.performClick();
            controller.pause().stop().destroy();
        }
        awaitQuiet();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void topCityTapOpensItsResults() throws Exception {
        start();
        ListView cities = (ListView) activity.findViewById(R.id.cityList);
        // Eight top cities are listed; tapping position 2 opens the results for muenchen and
        // detaches the list's adapter.
        assertEquals(8, cities.getAdapter().getCount());
        cities.performItemClick(null, 2, 2);
        assertOpensResults("muenchen");
        assertNull(cities.getAdapter());
    }

    @Test
    public void newItemsOfSavedSearchAreAnnouncedAndOpen() throws Exception {
        Search saved = new Search();
        saved.setRegion(new Region("hamburg", "Hamburg"));
        saved.setMinRoomsize(18);
        // lastSeen lies ten hours back, so listings created since then count as new; two such
        // Hamburg listings of at least 18 m² are expected.
        saved.setLastSeen(new Date(System.currentTimeMillis() - 10 * 3600000L));
        ArrayList<Search> list = new ArrayList<Search>();
        list.add(saved);
        // The saved search is written and read back through the database, the same path a search
        // stored in an earlier run takes.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.writeSearches(list);
        SavedSearches.setSearches(db.getSearches());
        start();

        final ViewGroup notice = (ViewGroup) activity.findViewById(R.id.newItemsLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notice.getChildCount() == 1;
            }
        });
        assertEquals("2 neue WGs", ((TextView) notice.findViewById(R.id.line1)).getText().toString());
        // The second line is the region name followed by the size text, here "18 m² - egal" for an
        // open upper bound.
        assertEquals("Hamburg, 18 m² - egal", ((TextView) notice.findViewById(R.id.line2)).getText().toString());
        notice.getChildAt(0).performClick();
        assertOpensResults("hamburg");
        assertEquals(18, Store.currentSearch.getMinRoomsize());
        // Opening the notice also removes its entry.
        assertEquals(0, notice.getChildCount());
    }

    @Test
    public void cityAndEasterEggShowTheirPictures() throws Exception {
        start();
        ImageView city = (ImageView) activity.findViewById(R.id.citybackground);
        ((ListView) activity.findViewById(R.id.cityList)).performItemClick(null, 3, 3);
        // Tapping the fourth top city fades in the Köln picture and hides the default background.
        waitForPicture(city, R.drawable.city_koeln);
        assertEquals(View.GONE, activity.findViewById(R.id.background).getVisibility());

        // This input is expected to bring up its own picture and clear the field.
        ortEdit.setText("<3schatzi<3");
        searchButton.performClick();
        waitForPicture(city, R.drawable.city_schatzi);
        assertEquals("", ortEdit.getText().toString());
    }
}

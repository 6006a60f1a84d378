/*
 * Drives one launch through Robolectric's activity lifecycle, then measures, lays out and draws
 * the window off-screen. Resetting state and waiting for background work are left to AppTest.
 */
package de.quamenia.android.wgapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import de.quamenia.android.wgapp.classes.TopCities;
import de.quamenia.android.wgapp.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as the launcher starts it, and shows the search screen with its drawer and
 * the top cities. Also the README's start command: it saves the screen as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsSearchScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApp);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, resume and makes the activity visible, so both list adapters
        // are filled before they are read.
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launcher).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertTrue(drawer.getAdapter().getCount() > 0);
        final ListView cities = (ListView) activity.findViewById(R.id.cityList);
        assertTrue(cities.getAdapter().getCount() > 0);
        // The first city item is cast to TopCities.TopCity, so a different item type fails with
        // ClassCastException rather than an assertion.
        assertEquals("Berlin", ((TopCities.TopCity) cities.getAdapter().getItem(0)).getName());

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs of 480 by 800 match the bitmap, so the whole screen fills the image; an
        // unlaid-out view has zero size and would draw nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target must exist there.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}

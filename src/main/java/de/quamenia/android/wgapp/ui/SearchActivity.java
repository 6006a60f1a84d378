package de.quamenia.android.wgapp.ui;

import android.content.Intent;
import android.os.Bundle;

import de.quamenia.android.wgapp.R;

import net.hockeyapp.android.Constants;

/**
 * Start screen: hosts the SearchFragment; the only screen whose home button opens the drawer.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the crash file path that ExceptionHandler.saveException writes to.
        Constants.loadFromContext(this);

        setContentView(R.layout.activity_search);
        setupDrawer();
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * After a successful sign-in the menu is rebuilt, which hides the login item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            invalidateOptionsMenu();
        }
    }
}

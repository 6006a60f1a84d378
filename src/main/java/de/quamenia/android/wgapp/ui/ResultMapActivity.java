package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Tools;

/**
 * Phone map of the current result, drawn by the ResultMapFragment.
 */
public class ResultMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultmap);
        setupDrawer();
        Tools.setActionBarTitleForResult(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

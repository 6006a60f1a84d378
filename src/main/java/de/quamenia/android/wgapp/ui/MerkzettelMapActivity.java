package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.quamenia.android.wgapp.R;

/**
 * Phone map of the Merkzettel items, drawn by the MerkzettelMapFragment.
 */
public class MerkzettelMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merkzettelmap);
        setupDrawer();
        getActionBar().setTitle("Merkzettel");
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

package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import de.quamenia.android.wgapp.R;

/**
 * Phone contact form: a ContactFragment that gets the intent extras ("contactItem") as its
 * arguments.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setupDrawer();
        getActionBar().setTitle("Kontakt");

        // On recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            ContactFragment contactFragment = new ContactFragment();
            contactFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contactContainer, contactFragment).commit();
        }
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

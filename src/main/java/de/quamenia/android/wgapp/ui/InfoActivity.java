/*
 * Info screen that wires six buttons and a version label. Four of the buttons open MetaActivity,
 * each with its own "metaMode" extra (0, 3, 1 and 2). The contact button opens an app chooser for
 * a prefilled send intent. The rate button tries the store app's market URI and falls back to the
 * web store page. Home posts a DrawerNavEvent for SearchActivity instead of finishing the
 * activity.
 */
package de.quamenia.android.wgapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.events.DrawerNavEvent;

public class InfoActivity extends BaseActivity {

    /**
     * Assigned by findViewById in onCreate rather than by injection, so they are null before
     * setContentView runs.
     */
    Button imprintButton;
    Button privacyButton;
    Button historyButton;
    Button contactButton;
    Button rateButton;
    Button agbButton;
    TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setupDrawer();
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        historyButton = (Button) findViewById(R.id.history);
        agbButton = (Button) findViewById(R.id.agb);
        imprintButton = (Button) findViewById(R.id.imprint);
        privacyButton = (Button) findViewById(R.id.privacy);
        contactButton = (Button) findViewById(R.id.contact);
        rateButton = (Button) findViewById(R.id.rate);
        versionTv = (TextView) findViewById(R.id.version);
        // Stays empty if the package lookup throws, so the label then shows no text.
        String versionName = "";

        try {
            // Flags 0 request only basic package info, which is enough to read versionName.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "Version " + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionTv.setText(versionName);
        agbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context here only names the target class; startActivity itself
                // is called on this activity.
                Intent intent = new Intent(getApplicationContext(), MetaActivity.class);
                // Apart from this value, the four MetaActivity listeners are identical: 0 here, 3
                // for history, 1 for imprint, 2 for privacy.
                intent.putExtra("metaMode", 0);
                startActivity(intent);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MetaActivity.class);
                intent.putExtra("metaMode", 3);
                startActivity(intent);
            }
        });

        imprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MetaActivity.class);
                intent.putExtra("metaMode", 1);
                startActivity(intent);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MetaActivity.class);
                intent.putExtra("metaMode", 2);
                startActivity(intent);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mail = new Intent(android.content.Intent.ACTION_SEND);
                String[] receiver = new String[1];
                receiver[0] = "info@flatshare.example";
                // EXTRA_EMAIL requires a String array, which is why the single recipient is
                // wrapped in one.
                mail.setType("text/html");
                mail.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
                mail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback flatshare.example App");
                // The chooser lets the user pick the sending app, under the title "Kontakt".
                startActivity(Intent.createChooser(mail, "Kontakt"));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme needs an installed store app; without a handler,
                    // startActivity throws ActivityNotFoundException and the catch opens the same
                    // package id over http.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                }

                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No break-out return follows, so the superclass handler still runs after the
                // event is posted and its result is returned.
                EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}

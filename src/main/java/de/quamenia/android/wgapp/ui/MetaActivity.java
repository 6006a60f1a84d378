/*
 * Shows one of four bundled HTML pages in a WebView, chosen by the integer extra metaMode, with a
 * matching action bar title. Values 0 to 3 choose the page, and a missing extra means 0. Any other
 * value loads nothing and sets no title. Home finishes the activity, and other menu items go to
 * BaseActivity.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import de.quamenia.android.wgapp.R;

// -----------------------------------------------------------------------------

public class MetaActivity extends BaseActivity {
	
	WebView webView;
	int mode=0;
	
	// ---------------------------------------------------------------------------	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
				
		setContentView(R.layout.activity_meta);
		setupDrawer();
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		webView=(WebView) findViewById(R.id.webView1);	
		// The bundled pages are read as UTF-8 text.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		mode = getIntent().getIntExtra("metaMode", 0);
		
		switch (mode) {
		
		case 0:getActionBar().setTitle("AGB");
			   // The android_res URL loads the file from the app's raw resources.
			   webView.loadUrl("file:///android_res/raw/agb_neu.html");
			break;
			
		case 1:getActionBar().setTitle("Impressum");			
			   webView.loadUrl("file:///android_res/raw/imprint_neu.html");		
			   break;
			
		case 2:getActionBar().setTitle("Datenschutz");			
			   webView.loadUrl("file:///android_res/raw/privacy_neu.html");		
			   break;
			
		case 3:getActionBar().setTitle("Versionsverlauf");		
			   webView.loadUrl("file:///android_res/raw/history_neu.html");		
			   break;
		
		}
		
		
	}

	// ---------------------------------------------------------------------------	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) { 
			
		case android.R.id.home:

			finish();
			handled = true;
			
			break;
			
		default:

			// Items other than Home are left to BaseActivity, which decides the returned value.
			handled = super.onOptionsItemSelected(item);
			
			break;
		}
		
		return handled;
		
	}

	// ---------------------------------------------------------------------------

}

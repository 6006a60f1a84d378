/*
 * Shows the legal imprint for one address, fetched over HTTP using the "adrguid" intent extra.
 * onCreate hides the content behind a progress bar and starts an asynchronous GET. A successful
 * response body is parsed as JSON into an Imprint, and populateViews then fills the header text
 * views. populateViews also builds rows in two containers through addToTable and addToLayout, both
 * of which skip null or empty values. A failed request shows a fixed message instead of the
 * content, and onFinish hides the progress bar after either outcome.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.model.Imprint;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class ImprintActivity extends BaseActivity {

	@InjectView(R.id.logo)
	ImageView imageView;

	@InjectView(R.id.headline)
	TextView headlineTv;

	@InjectView(R.id.adrline1)
	TextView adrline1Tv;

	@InjectView(R.id.adrline2)
	TextView adrline2Tv;

	@InjectView(R.id.progressBar)
	ProgressBar progressBar;

	@InjectView(R.id.content)
	ViewGroup content;

	@InjectView(R.id.table)
	TableLayout tableLayout;

	@InjectView(R.id.legaltext)
	TextView legaltextTv;

	@InjectView(R.id.customdata)
	TextView customdataTv;

	@InjectView(R.id.noimprint)
	TextView noimprintTv;

	/**
	 * Read from the launching intent and appended to the imprint URL as is; if the extra is
	 * absent, Java string concatenation appends the text "null".
	 */
	String adrguid;
	/**
	 * Assigned only in onSuccess; populateViews reads it, so it must not run before the response
	 * has been parsed.
	 */
	Imprint imprint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imprint);

		setupDrawer();

		adrguid = getIntent().getStringExtra("adrguid");
		final String url = Values.URL_IMPRINT + adrguid;

		// Content stays hidden until a response arrives; only the non-empty branch of
		// populateViews makes it visible again.
		content.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		Tools.getClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

				// The String(byte[]) constructor decodes with the platform default charset.
				String s = new String(responseBody);

				Gson gson = new Gson();
				imprint = gson.fromJson(s, Imprint.class);

				// Runs after the assignment above, because populateViews dereferences imprint
				// immediately.
				populateViews();

				Log.d("IMP", "Imprint: " + imprint.toString());

			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
				// The same text view is used for the empty-imprint case, where its text is not set
				// in code.
				noimprintTv.setText("Das Impressum konnte nicht geladen werden.");
				noimprintTv.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				// onFinish follows both onSuccess and onFailure, so the progress bar is hidden on
				// every outcome.
				super.onFinish();
				progressBar.setVisibility(View.GONE);
			};

		});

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

	private void populateViews() {

		// An empty imprint shows noimprintTv with its layout text, because setText is called on it
		// only in onFailure.
		if (imprint.isEmpty()) {
			Log.d("IMP", "isempty");
			noimprintTv.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		} else {

		content.setVisibility(View.VISIBLE);

		headlineTv.setText(imprint.getAddress().getCompany());
		adrline1Tv.setText(imprint.getAddress().getStreet());
		adrline2Tv.setText(imprint.getAddress().getZip() + " " + imprint.getAddress().getCity());

		// These containers are looked up by id here rather than injected; addToTable tolerates a
		// null table, but addToLayout does not check its layout.
		TableLayout comtable = (TableLayout) findViewById(R.id.comtable);
		LinearLayout legallayout = (LinearLayout) findViewById(R.id.legallayout);

		// Each row appears only for a non-empty value; for example, phone "" and fax null with an
		// email set leave a single "Email" row.
		addToTable("Telefon", imprint.getAddress().getPhone(), comtable);
		addToTable("Telefax", imprint.getAddress().getFax(), comtable);
		addToTable("Email", imprint.getAddress().getEmail(), comtable);

		addToLayout("Registernummer:", imprint.getTradeRegister(), legallayout);
		addToLayout("USt-IdNr.:", imprint.getValueAddedTaxId(), legallayout);
		addToLayout("Gesetzlicher Vertreter:", imprint.getAddress().getRepresentant(), legallayout);
		addToLayout("Gewerbeerlaubnis gem. \u00a734c GewO wurde erteilt durch:", imprint.getAddress().getIndustryControlOfficeCity(), legallayout);
		addToLayout("Zust\u00e4ndige Aufsichtsbeh\u00f6rde:", imprint.getAddress().getIndustryControlOffice(), legallayout);
		addToLayout("Registergericht", imprint.getDistrictCourt(), legallayout);

		// addToLayout adds children only for non-empty values, so a child count of zero means all
		// six legal values were missing; the legal heading is then hidden.
		if (legallayout.getChildCount() == 0) legaltextTv.setVisibility(View.GONE);

		// A null or whitespace-only custom text leaves customdataTv showing whatever the layout
		// gave it.
		if (imprint.getCustomData() != null && !imprint.getCustomData().trim().equals("")) customdataTv.setText(imprint.getCustomData());
		}

	}

	/**
	 * Inflates one imprint_tablerow with no parent and appends it to the table. The value is
	 * compared only to "", so a whitespace-only value still produces a row.
	 */
	private void addToTable(String label, String value, TableLayout table) {
		if (table != null && value != null && !value.equals("")) {
			TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.imprint_tablerow, null);
			TextView labelt = (TextView) tr.findViewById(R.id.label);
			TextView valuet = (TextView) tr.findViewById(R.id.value);
			labelt.setText(label);
			valuet.setText(value);
			table.addView(tr);
		}
	}

	/**
	 * Appends two TextViews per non-empty value: a label spaced 16 pixels from the previous entry,
	 * then the value directly beneath it. Three non-empty values therefore add six children.
	 */
	private void addToLayout(String label, String value, LinearLayout layout) {
		if (value != null && !value.equals("")) {
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so the gap is not scaled by screen density.
			lp1.setMargins(0, 16, 0, 0);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(0, 0, 0, 0);

			TextView labeltext = new TextView(this);
			labeltext.setTextAppearance(this, R.style.SmallText);
			labeltext.setText(label);
			labeltext.setLayoutParams(lp1);
			layout.addView(labeltext);
			TextView valuetext = new TextView(this);
			valuetext.setTextAppearance(this, R.style.SmallTextBold);
			valuetext.setText(value);
			valuetext.setLayoutParams(lp2);
			layout.addView(valuetext);
		}
	}

}

/*
 * Shows a contact form for one item, checks the name and email, sends the form as JSON to an
 * address built from the item's online id, and reacts to the server's answer. onViewCreated fills
 * the name, email and phone from Store.savedContact and wires the send button so that it runs
 * checkFields, then hideKeyboard, then makeContact. makeContact builds the Contact, starts the
 * asynchronous post and shows a spinner. The response handler calls afterContact, which closes the
 * spinner and reports the result. On success a dialog's buttons lead to end, which closes the
 * contact view.
 */
package de.quamenia.android.wgapp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.model.Item;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import roboguice.inject.InjectView;

public class ContactFragment extends BaseFragment{
	
	@InjectView(R.id.send) Button sendButton;
	@InjectView(R.id.name) EditText nameEdit;
	@InjectView(R.id.email) EditText emailEdit;
	@InjectView(R.id.phone) EditText phoneEdit;
	@InjectView(R.id.message) EditText messageEdit;
	@InjectView(R.id.datenschutzlink) TextView datenschutzlink;

	/**
	 * Built by makeContact and read again in afterContact, where it is compared with the stored
	 * contact and may be saved.
	 */
	Contact contact;
	private Item item;
	
	/**
	 * Created after the post is started and dismissed in afterContact, but only while the fragment
	 * still has an activity.
	 */
	ProgressDialog progressDialog;
	
	
	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.fragment_contact, null);
		// Kept in the layout field inherited from BaseFragment as well as being returned.
		this.layout = v;
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments, when present, replace any item given earlier through setItem; without them
		// the item from setItem is used.
		if (getArguments() != null){
			item = (Item) getArguments().getSerializable("contactItem");
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// checkFields(true) moves focus to the first field that fails, and the request is
				// sent only when both the name and the email pass.
				if (checkFields(true)) {
					hideKeyboard();
					makeContact();
				}
			}
		});
		// Only name, email and phone are prefilled from the saved contact; the message always
		// starts empty.
		if (Store.savedContact != null) {
			nameEdit.setText(Store.savedContact.getName());
			emailEdit.setText(Store.savedContact.getEmail());
			phoneEdit.setText(Store.savedContact.getPhone());
		}
		
		SpannableString content = new SpannableString("Infos zum Datenschutz");
		// The underline covers the whole text, from 0 to its length, so the label looks like a
		// link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
		datenschutzlink.setText(content);
		datenschutzlink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.flatshare-portal.example/datenschutzpopup.aspx";
				// ACTION_VIEW passes the privacy page to whatever app on the device handles the
				// URL.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}

	/**
	 * Returns true only when the trimmed name is not blank and the email is neither blank nor
	 * rejected by Tools.validateMail; phone and message are never checked. Fields are checked in
	 * order and only the first failure is marked, so an empty name leaves the email unchecked. For
	 * example, a name of "  " trims to "" and gets error_name, and the method returns false. Each
	 * failing field gets a focus listener that removes its error later.
	 */
	private boolean checkFields(boolean reqFoc){
		boolean res = false;
		// Listeners left by an earlier failed check are removed first, so a field that now passes
		// keeps no stale listener.
		nameEdit.setOnFocusChangeListener(null);
		emailEdit.setOnFocusChangeListener(null);
		phoneEdit.setOnFocusChangeListener(null);
		if (nameEdit.getText().toString().trim().trim().equals("")){
			nameEdit.setError(getString(R.string.error_name));
			if (reqFoc) nameEdit.requestFocus();
			// Runs on any focus change, gaining or losing focus, and clears the error and removes
			// itself once the name is no longer blank.
			nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!nameEdit.getText().toString().trim().trim().equals(""))
					{
						nameEdit.setError(null);
						nameEdit.setOnFocusChangeListener(null);
					}
				}
			});
		}
		else{
			nameEdit.setError(null);
			// An empty email and a malformed email get different messages. Both get the same
			// listener, which clears the error only once the text is non-blank and valid.
			if (emailEdit.getText().toString().trim().trim().equals("")){
				emailEdit.setError(getString(R.string.error_email_empty));
				if (reqFoc) emailEdit.requestFocus();
				emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!emailEdit.getText().toString().trim().trim().equals("")
								&& Tools.validateMail(emailEdit.getText().toString()))
						{
							emailEdit.setError(null);
							emailEdit.setOnFocusChangeListener(null);
						}
					}
				});
			}
			else if( ! Tools.validateMail(emailEdit.getText().toString())){
				emailEdit.setError(getString(R.string.error_email_wrong));
				if (reqFoc) emailEdit.requestFocus();
				emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!emailEdit.getText().toString().trim().trim().equals("")
								&& Tools.validateMail(emailEdit.getText().toString()))
						{
							emailEdit.setError(null);
							emailEdit.setOnFocusChangeListener(null);
						}
					}
				});
			}
			else
			{
				emailEdit.setError(null);
				res = true;
			}
		}
		return res;
	}
	
	@SuppressWarnings("deprecation")
	private void makeContact(){
		// Values are sent as typed, without trimming, so leading and trailing spaces reach the
		// server.
		contact = new Contact();
		contact.setName(nameEdit.getText().toString());
		contact.setEmail(emailEdit.getText().toString());
		contact.setPhone(phoneEdit.getText().toString());
		contact.setMessage(messageEdit.getText().toString());
		
		
		Gson gson = new Gson();
		// Gson turns the Contact's fields into a JSON object, and the bytes are encoded as UTF-8
		// for the request body.
		String json = gson.toJson(contact);

		ByteArrayEntity bentity = null;
		try {
			bentity = new ByteArrayEntity(json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		// item must be set by this point, because its online id is part of the request address.
		String url = Tools.makeContactUrl(item.getOnlineId());
		// The post returns at once and the handler runs later, so the spinner created below
		// already exists when afterContact dismisses it.
		Tools.getClient().post(this.getActivity(), url, bentity, "application/json", new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int status, Header[] headers, byte[] response) {
		    	Log.d("CCC", "Success, resp: "+ new String(response));
		    	afterContact(true);
		    }
		    @Override
		    public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
		    	// Every failure, whatever its status, is reported to the user as a missing network
		    	// connection.
		    	afterContact(false);
		    }
			@Override public void onFinish() {}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {}
		});
		
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setTitle("");
		progressDialog.setMessage("Anfrage wird gesendet ...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * On success the item is added to the contacted, last-viewed and favourite lists before the
	 * dialog opens. On failure only an alert is shown and the fragment stays open. A screen left
	 * before the answer shows neither, but a success still records the item.
	 */
	private void afterContact(boolean succ){
		if (getActivity() != null && progressDialog != null) progressDialog.dismiss();
		if (! succ){
			if (getActivity() != null) showAlert(getResources().getString(R.string.fehler),"Keine Netzwerkverbindung");
		}
		else{
			ContactedItems.addItem(item);
			LastViewedItems.addItem(item);
			FavItems.addFav(item);
			// The item has already been recorded, so leaving the screen before the answer only
			// skips the dialog.
			if (getActivity() == null) return;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());


			alertDialogBuilder.setTitle(getResources().getString(R.string.danke));

			// set dialog message
			if (Store.savedContact != null && (Store.savedContact.hashCode() == contact.hashCode())){
				// Chosen when a saved contact exists with the same hash code as the one just sent,
				// so there is nothing new to store. The dialog cannot be cancelled, which makes
				// its button the only way out and so end always runs.
				alertDialogBuilder
				.setMessage(getResources().getString(R.string.anfrage_gesendet))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.okay),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
						end();
					}
				});
			}
			else{
				// Chosen when there is no saved contact or it differs from the one sent. Only the
				// positive button saves the entered data, and both buttons call end.
				alertDialogBuilder
				.setMessage(getResources().getString(R.string.daten_uebernehmen))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.okay),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						GlobalApp.saveContact(contact);
						dialog.dismiss();
						end();
					}
				})
				.setNegativeButton(getResources().getString(R.string.abbrechen),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
						end();
					}
				});
			}
			

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}
	
	private void end(){
		// On tablets the contact view is closed by whoever receives CloseContactViewEvent; on
		// other devices the hosting activity is finished.
		if (Store.tablet){
			EventBus.getDefault().post(new CloseContactViewEvent());
		}
		else{
			this.getActivity().finish();
		}
	}
	
	private void hideKeyboard(){
		// The keyboard is hidden using the window token of each of the four fields in turn.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		 
	}
	
}

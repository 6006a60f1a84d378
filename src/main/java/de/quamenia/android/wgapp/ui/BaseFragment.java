/*
 * Base for fragments that share one layout convention: the root view in layout holds views with
 * the ids content, message, noti and progressBar. The show and unshow helpers switch their
 * visibility to display the content or, in its place, a message, a notification, a network-failure
 * notice or a loading spinner. Picking phone in the contact dialog opens the dialer and remembers
 * the item in phoneItem. The next onStart, after the user returns, asks whether to add that item
 * to the contacted items. Further helpers share a link, check Google Play Services and show a
 * plain alert.
 */
package de.quamenia.android.wgapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;
import de.quamenia.android.wgapp.model.Expose;
import de.quamenia.android.wgapp.model.Item;

import java.util.List;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment {


	/**
	 * Root view read by every show and unshow helper; it must hold the inflated layout before they
	 * run, and only showNetFailNoti returns early when it is null.
	 */
	View layout;
	
	/**
	 * A loading flag
	 */
	protected boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("LIFE", getClass().getSimpleName() + " OnCreate");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// phoneItem is assigned only after the dialer was started, so the question is asked on the
		// start that follows a phone contact.
		if (phoneItem != null) {
			afterPhone();
		}

	}

	Item phoneItem;

	/**
	 * phoneItem stays set until a button is pressed, so if the dialog is closed any other way it
	 * appears again on the next onStart.
	 */
	private void afterPhone() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					ContactedItems.addItem(phoneItem);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
				// Answered: the question is not asked again.
				phoneItem = null;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Soll die WG zu den Kontaktierten WGs hinzugefügt werden?")
				.setPositiveButton("Ja", dialogClickListener)
				.setNegativeButton("Nein", dialogClickListener).show();
	}

	protected void showContactSelectDialog(final Item item,
			final Expose expose) {
		final CharSequence[] items = { "E-Mail", "Telefon" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int diaitem) {
				// Index 0 is E-Mail and any other index is Telefon, matching the order of items
				// above.
				if (diaitem == 0) {
					// On tablets the contact view is opened through an EventBus event; on phones
					// ContactActivity is started with the item under the extra key contactItem.
					if (Store.tablet) {
						EventBus.getDefault().post(new OpenContactViewEvent(item));
					} else {
						Intent contactIntent = new Intent(getActivity(), ContactActivity.class);
						contactIntent.putExtra("contactItem", item);
						startActivity(contactIntent);
					}
				} else {
					String number = expose.getOfferContact().getPhone();
					number = PhoneNumberUtils.formatNumber(number);
					String uri = "tel:" + number;
					// ACTION_DIAL only fills the dialer with the number and does not place the
					// call.
					Intent dialintent = new Intent(Intent.ACTION_DIAL);
					dialintent.setData(Uri.parse(uri));
					try {
						startActivityForResult(dialintent, 1337);
						// Assigned after the start call, so a failure caught below leaves no
						// pending question for onStart.
						phoneItem = item;
					} catch (Exception e) {
						showAlert("Fehler", "Keine Telefonie-App gefunden");
						e.printStackTrace();
					}
				}
			}
		});
		builder.setTitle("Kontaktieren per");
		builder.create().show();
	}

	protected boolean hasPhone() {
		boolean ret = false;

		// A detached fragment has no activity and reports false.
		if (getActivity() != null) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:5551231234"));
			final PackageManager mgr = getActivity().getPackageManager();
			// True when at least one installed activity can handle a dial intent with a fixed tel:
			// URI.
			List<ResolveInfo> list = mgr.queryIntentActivities(callIntent, 0);
			if (list.size() > 0) {
				ret = true;
			}
		}
		return ret;
	}

	protected void share(String guid) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getActivity().getString(R.string.share_subject));
		// The guid is appended directly after the base URL, with no separator added here.
		intent.putExtra(Intent.EXTRA_TEXT,
				getActivity().getString(R.string.share_text)
						+ getActivity().getString(R.string.share_baseurl)
						+ guid);
		startActivity(Intent.createChooser(intent, ""));
	}
	
	protected boolean checkPlayServices(){
        
        // Google Play Services Check
		boolean enabled = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		Log.d("PLAY", "Play: " + resultCode);
        // Any non-zero result means the services are not usable: the library's error dialog is
        // shown with request code 101 and false is returned.
        if(resultCode > 0)
        {
        	GooglePlayServicesUtil.getErrorDialog(resultCode, 
        			getActivity() , 101).show();
        enabled = false;
        }else{
        /* Google Play Services are available */
        }
        return enabled;
	}
	

	protected void showText(String text) {
		// INVISIBLE keeps the space of the content in the layout, while unshowText hides the
		// message with GONE.
		layout.findViewById(R.id.content).setVisibility(View.INVISIBLE);
		layout.findViewById(R.id.message).setVisibility(View.VISIBLE);
		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(text);
	}
	protected void unshowText() {
		layout.findViewById(R.id.content).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.message).setVisibility(View.GONE);
	}


	/**
	 * Each call appends a new view to the noti container without clearing it, so repeated calls
	 * stack notices until unshowNoti removes them all.
	 */
	protected void showNotification(int drawableId, String title, String text) {
		RelativeLayout notiLayout = (RelativeLayout) layout
				.findViewById(R.id.noti);
		RelativeLayout contentLayout = (RelativeLayout) layout
				.findViewById(R.id.content);
		notiLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View noti = inflater.inflate(R.layout.notification, null);

		ImageView iv = (ImageView) noti.findViewById(R.id.iv);
		TextView tv1 = (TextView) noti.findViewById(R.id.textView1);
		TextView tv2 = (TextView) noti.findViewById(R.id.textView2);

		iv.setImageDrawable(getResources().getDrawable(drawableId));
		tv1.setText(title);
		tv2.setText(text);

		notiLayout.addView(noti);
	}

	protected void showNetFailNoti(String text, String buttonText,
			View.OnClickListener listener) {
		if ((getActivity() == null) || (layout == null)) {
			return;
		}
		ViewGroup notiLayout = (ViewGroup) layout.findViewById(R.id.noti);
		ViewGroup contentLayout = (ViewGroup) layout.findViewById(R.id.content);
		notiLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View noti = inflater.inflate(R.layout.noti_netfail, null);

		Button button = (Button) noti.findViewById(R.id.button);
		button.setText(buttonText);
		button.setOnClickListener(listener);

		TextView tv = (TextView) noti.findViewById(R.id.text);
		tv.setText(text);

		notiLayout.addView(noti);

	}

	protected void unshowNoti() {
		ViewGroup notiLayout = (ViewGroup) layout.findViewById(R.id.noti);
		notiLayout.removeAllViews();
		ViewGroup contentLayout = (ViewGroup) layout.findViewById(R.id.content);
		notiLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	protected void showLoading(boolean hideRootView) {

		Log.d("SHO", "");

		// Sets the loading flag for subclasses; with hideRootView false, the spinner is shown over
		// content that stays visible.
		loading = true;
		if (hideRootView) {
			layout.findViewById(R.id.content).setVisibility(View.INVISIBLE);
		}
		layout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	protected void unshowLoading() {
		Log.d("SHO", "UN ShowLoading");

		loading = false;

		// Only the content view is checked for null; every layout using these helpers still needs
		// a progressBar.
		if(layout.findViewById(R.id.content) != null)
		{
			layout.findViewById(R.id.content).setVisibility(View.VISIBLE);
		}
		
		layout.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	}

	protected void showAlert(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle(title);
		// Not cancelable, so only the OK button closes the dialog.
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		alertDialogBuilder.create().show();
	}

}

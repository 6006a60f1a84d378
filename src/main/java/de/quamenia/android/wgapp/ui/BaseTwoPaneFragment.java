/*
 * Coordinates a two-page ViewPager, with the expose on page 0 and results on page 1, and decides
 * which page's fragment supplies the options menu. Bus handlers either act at once or set flags
 * that the page listener consumes on the next page switch. currentItem, those flags and the
 * contact-menu visibility are saved and restored across recreation. The menu's favourite, share
 * and contact actions apply to currentItem and are shown only while an expose is showing.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.CloseContactViewEvent;
import de.quamenia.android.wgapp.events.ContactViewHasBeenClosedEvent;
import de.quamenia.android.wgapp.events.ContactViewHasBeenOpenedEvent;
import de.quamenia.android.wgapp.events.MarkerSelectedEvent;
import de.quamenia.android.wgapp.events.OpenContactViewEvent;
import de.quamenia.android.wgapp.events.ShowSorryCroutonEvent;
import de.quamenia.android.wgapp.events.TwoPaneSwitchToExposeEvent;
import de.quamenia.android.wgapp.model.Expose;
import de.quamenia.android.wgapp.model.Item;

import roboguice.inject.InjectView;

public class BaseTwoPaneFragment extends BaseFragment {
	@InjectView(R.id.tabPager) ViewPager pager;
	Item currentItem;

	Toast sorryToast;
	boolean refreshAdapterOnNextTabSwitch = false;
	boolean showSorryToastOnNextTabSwitch = false;
	/**
	 * False while the contact view is open, which hides the contact action.
	 */
	boolean showContactMenuItem = true;

	ResultFragment resultFragment;
	ExposeFragment exposeFragment;

	ViewPager.OnPageChangeListener pageChangedListener;

	public void setResultFragment(ResultFragment resultFragment) {
		this.resultFragment = resultFragment;
		// Rebuilds the menu so entries from the new result fragment can appear.
		getActivity().invalidateOptionsMenu();
	}

	public void onEventMainThread(ContactViewHasBeenClosedEvent e) {
		showContactMenuItem = true;
		getActivity().invalidateOptionsMenu();
	}
	
	public void onEventMainThread(ContactViewHasBeenOpenedEvent e) {
		showContactMenuItem = false;
		getActivity().invalidateOptionsMenu();
	}
	
	public void onEventMainThread(MarkerSelectedEvent e) {
		// Wird ein Marker auf Seite 1 ausgewählt, wird die ContactView geschlossen
		if (pager.getCurrentItem() == 1) {
			EventBus.getDefault().post(new CloseContactViewEvent());
		}
	}

	public void onEventMainThread(ShowSorryCroutonEvent e) {
		// Auf Seite 0 wird der Hinweis bis zum naechsten Tabwechsel aufgeschoben, sonst sofort gezeigt.
		if (pager.getCurrentItem() == 0) {
			showSorryToastOnNextTabSwitch = true;
		} else {
			showSorry();
		}
	}

	public void onEventMainThread(TwoPaneSwitchToExposeEvent e) {
		// Posted so setItem and the page change run after the pager's pending work; exposeFragment
		// must already be set.
		pager.post(new Runnable() {

			@Override
			public void run() {
				exposeFragment.setItem(currentItem);
				pager.setCurrentItem(0);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		if (savedInstanceState != null) {
			currentItem = (Item) savedInstanceState.getSerializable("currentItem");
			refreshAdapterOnNextTabSwitch = savedInstanceState.getBoolean("refreshAdapterOnNextTabSwitch");
			showSorryToastOnNextTabSwitch = savedInstanceState.getBoolean("showSorryToastOnNextTabSwitch");
			showContactMenuItem = savedInstanceState.getBoolean("showContactMenuItem");
		}
		
		// Lets only one page's fragment add menu entries: this fragment on page 0, the result
		// fragment on page 1.
		pageChangedListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (position == 0 && refreshAdapterOnNextTabSwitch && exposeFragment != null) {
					exposeFragment.setItem(currentItem);
				}

				if (position == 1 && showSorryToastOnNextTabSwitch) {
					// Shows the deferred notice; showSorry clears its flag.
					showSorry();
				}
				setHasOptionsMenu(position == 0);
				if (resultFragment != null) {
					resultFragment.setHasOptionsMenu(position == 1);
				}
				getActivity().invalidateOptionsMenu();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("currentItem", currentItem);
		outState.putBoolean("refreshAdapterOnNextTabSwitch", refreshAdapterOnNextTabSwitch);
		outState.putBoolean("showSorryToastOnNextTabSwitch", showSorryToastOnNextTabSwitch);
		outState.putBoolean("showContactMenuItem", showContactMenuItem);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.expose_wo_map, menu);
		Log.d("FFF", "OCOM In base");
		MenuItem fav = menu.findItem(R.id.action_fav);
		MenuItem share = menu.findItem(R.id.action_share);
		MenuItem unicontact = menu.findItem(R.id.action_unicontact);
		// All three actions are hidden unless both the expose fragment and currentItem exist and
		// the pager is not on page 1.
		if (exposeFragment != null && currentItem != null && pager.getCurrentItem() != 1) {
			// Icon and title show whether the item is already a favourite, so a tap toggles it.
			if (FavItems.contains(currentItem.getGuid())) {
				fav.setIcon(R.drawable.btn_star_checked);
				fav.setTitle("Von Merkzettel entfernen");
			} else {
				fav.setIcon(R.drawable.btn_star_unchecked);
				fav.setTitle("Auf Merkzettel setzen");
			}
			Log.d("CTZ", "Setting contact vis " + showContactMenuItem);
			unicontact.setVisible(showContactMenuItem);
		} else {
			fav.setVisible(false);
			share.setVisible(false);
			unicontact.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		Log.d("FFF", "OOIS");
		boolean handled = true;
		switch (mitem.getItemId()) {
		case R.id.action_fav:
			// currentItem is used without a check; these entries are only visible when it is
			// non-null.
			if (FavItems.contains(currentItem.getGuid())) {
				FavItems.removeFav(currentItem.getGuid());
			} else {
				FavItems.addFav(currentItem);
			}
			getActivity().invalidateOptionsMenu();
			break;
		case R.id.action_share:
			share(currentItem.getGuid());
			break;
		case R.id.action_unicontact:
			Expose expose = exposeFragment.getExpose();
			Item item = exposeFragment.getItem();
			if (expose != null && item != null) {
				// With an empty phone number the contact view opens directly; otherwise a dialog
				// lets the user pick how to get in touch.
				if (expose.getOfferContact().getPhone().trim().isEmpty()) {
					EventBus.getDefault().post(new OpenContactViewEvent(item));
				} else {
					showContactSelectDialog(item, expose);
				}
			}
			break;
		default:
			// Ids not handled here go to the base class, whose result is returned.
			handled = super.onOptionsItemSelected(mitem);
			break;
		}
		return handled;
	}
	
	protected void showSorry(){
		// Cancels any notice still showing so repeated calls replace it rather than queue another.
		if (sorryToast != null) { 
			sorryToast.cancel(); 
		}
		
		sorryToast = Toast.makeText(getActivity(), "Die genaue Adresse der WG kannst Du beim Anbieter erfragen", Toast.LENGTH_SHORT);
		// Centred, then shifted 400 px along x.
		sorryToast.setGravity(Gravity.CENTER, 400, 0);
		sorryToast.show();
		showSorryToastOnNextTabSwitch = false;
	}
}

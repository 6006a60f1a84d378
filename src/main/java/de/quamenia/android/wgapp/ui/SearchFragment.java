/*
 * Start screen where the user picks a region and opens ResultActivity for the search held in
 * Store.currentSearch. A region comes from the autocomplete field, the top-cities list, or a
 * server name lookup that shows a choice dialog when several regions share the name. Each region
 * change runs quickCheck, which asks the server for a hit count and writes it on the search
 * button. It also runs switchPic, which cross-fades a city background picture. On a fresh start
 * with saved searches, the first saved search is restored and checked for items created since it
 * was last seen, and these appear as a clickable banner. The fragment instance is retained, so its
 * fields survive view recreation.
 */
package de.quamenia.android.wgapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.adapters.PlacesAutoCompleteAdapter;
import de.quamenia.android.wgapp.adapters.TopCitiesAdapter;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.classes.TopCities;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Result;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.uielements.MyAutoCompleteTextView;

import java.util.ArrayList;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.background) ImageView backgroundImage;
	@InjectView(R.id.citybackground) ImageView cityBackgroundImage;
	@InjectView(R.id.searchfield) ViewGroup searchField;
	@InjectView(R.id.ortedit) MyAutoCompleteTextView ortEdit;
	@InjectView(R.id.delete) ImageView deleteBtn;
	@InjectView(R.id.searchButton) Button searchButton;
	@InjectView(R.id.progressBar1) ProgressBar progressBar;
	@InjectView(R.id.cityList) ListView cityList;
	@InjectView(R.id.newItemsLayout) ViewGroup newItemsLayout;
	
	/**
	 * Starts as a handle with no request, so quickCheck and the delete button can call cancel
	 * before any count request has been made.
	 */
	RequestHandle countHandle = new RequestHandle(null);
	
	PlacesAutoCompleteAdapter adapter;
	/**
	 * newItemsResult and newItemsSearch stay on the retained instance, so onViewCreated can
	 * rebuild the new-items banner after the view is recreated; tapping the banner sets both back
	 * to null.
	 */
	Result newItemsResult;
	Search newItemsSearch;
	private String addition;
	boolean firstRun = true;
	
	ImageLoader il;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		// Having no saved state marks a fresh start, and on a fresh start onViewCreated restores
		// the first saved search.
		if (savedInstanceState == null) {
			firstRun = true;
		} else {
			firstRun = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, null);
		
		layout = v;
		il = ImageLoader.getInstance();
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		Log.d("ZZZ", "OCOM");
		MenuItem loginOut = menu.findItem(R.id.action_login);
		// The login entry is hidden once an account is stored.
		if (Store.account != null) {
			Log.d("ZZZ", "Account there");
			loginOut.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.action_login:
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			break;
		}
		// Returns true for every item, so this fragment consumes all menu selections.
		return true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Log.d("HHH", "SavSe: " + SavedSearches.getSearchesCopy().size());

		adapter = new PlacesAutoCompleteAdapter(getActivity(), 0);
		ortEdit.setAdapter(adapter);
		ortEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Region r = adapter.getRegion(position);
				// false gives the slow, animated picture fade for a region picked from the
				// suggestions.
				setRegion(r,false);
			}
		});
		ortEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as pressing the keyboard's action key, starts the
				// search; returning false also lets the default action run.
				startSearch();
				return false;
			}
		});

		searchButton.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		// Fresh start with saved searches: restore the first region with an instant picture, hide
		// keyboard and dropdown, and check for new items. Otherwise pending new items rebuild the
		// banner, and with no saved searches the top-cities list is shown.
		if (firstRun && !SavedSearches.getSearchesCopy().isEmpty() ){
			setRegion(SavedSearches.getSearchesCopy().get(0).getRegion(), true);
			searchButton.requestFocus();
			ortEdit.dismissDropDown();
			hideKeyboard();
			checkForNewItems();
			firstRun = false;
		} else if (newItemsResult != null && !newItemsResult.getItems().isEmpty() ) {
			gotNewItemsForSavedSearch();
		} else if (SavedSearches.getSearchesCopy().isEmpty()){
			setupTopCities();
		}
		// Refreshes the hit count whenever a region is set. On a fresh start setRegion already
		// called quickCheck, and this second call cancels the first one's pending request.
		if (Store.currentSearch.getRegion() != null) {
			quickCheck();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the city picture with no fade, but only while the field still shows the current
		// region's name.
		if (Store.currentSearch!=null && Store.currentSearch.getRegion() != null && ortEdit.getText().toString().equals(Store.currentSearch.getRegion().getName())){
				Log.d("ORT", "B1");
				switchPic(ortEdit.getText().toString(), true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			startSearch();
			break;
		case R.id.delete:
			ortEdit.setText("");
			ortEdit.requestFocus();
			searchButton.setText("Suchen");
			// Cancelling the pending count keeps a late reply from overwriting the reset "Suchen"
			// label.
			countHandle.cancel(true);
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(ortEdit, InputMethodManager.SHOW_FORCED);
			break;
		default:
			break;
		}
	}

	private void setupTopCities() {
		final TopCitiesAdapter adapter = new TopCitiesAdapter(getActivity());	
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a top city sets the region, opens the results at once, and then empties
				// the list.
				TopCities.TopCity tc = (TopCities.TopCity) adapter.getItem(position);
				setRegion(tc.getRegion(), false);
				showResults();
				cityList.setAdapter(null);
			}
		});
	}
	
	private void checkForNewItems() {
		if (!SavedSearches.getSearchesCopy().isEmpty()){
			// Only the first saved search is checked for new items.
			final Search s = SavedSearches.getSearchesCopy().get(0);
			newItemsSearch = s;
			Log.d("DAT", "checking for new items for " + s.toString());
			// lastSeen is required because the response filter below compares each item's creation
			// date against it.
			if (s.getLastSeen() == null){
				throw new IllegalStateException("Search.getLastSeen() is null");
			}
			
			Log.d("DAT", "Search was last seen: " + s.getLastSeen());
			// Requests page 1 with Settings.PAGE_SIZE items, so only items within that page can
			// count as new.
			String url = Tools.makeSearchUrl(s, 1, Settings.PAGE_SIZE, false);
			Tools.getClient().get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					newItemsResult = Tools.resultFromResponse(responseBody);
					ArrayList<Item> newItems = new ArrayList<Item>();
					for (Item item : newItemsResult.getItems()) {
						// before() is strict: with lastSeen at 10:00, items created at 9:59, 10:00
						// and 10:05 leave only the 10:05 item.
						if (s.getLastSeen().before(item.getCreateDate())) {
							newItems.add(item);
						}
					}
					newItemsResult.setItems(newItems);
					if (!newItemsResult.getItems().isEmpty()){
						gotNewItemsForSavedSearch();
					}
				}
				
				// A failed check shows nothing, so no banner appears.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		
		}
		
	}

	private void gotNewItemsForSavedSearch() {
		// The banner can be requested by a response that arrives after the fragment has left its
		// activity; in that case nothing is built.
		if (getActivity() != null){
			final View v = getActivity().getLayoutInflater().inflate(R.layout.newitems, null);
			
			String wgs;
			// Gives "1 neue WG" for exactly one item and "3 neue WGs" for three.
			if (newItemsResult.getItems().size() == 1){
				wgs = "WG";
			} else {
				wgs = "WGs";
			}
			String params = "";
			// The price text is added when either price bound is positive, and the room-size text
			// follows after a comma when either size bound is positive.
			if (newItemsSearch.getMinPrice()> 0 || newItemsSearch.getMaxPrice()>0){
				
				//THINK ABOUT WHAT HAPPENS IF MIN>0 MAX=0
				//THINK ABOUT WHAT HAPPENS IF MIN>0 AND MAX >0
				
				params = newItemsSearch.getPriceText();
				
				
			}
			if (newItemsSearch.getMinRoomsize()>0 || newItemsSearch.getMaxRoomsize()>0){
				if (params.isEmpty()){
					params = newItemsSearch.getQmText();
				} else {
					params = params  + ", " + newItemsSearch.getQmText();
				}
				
			}

			((TextView)v.findViewById(R.id.line1)).setText(newItemsResult.getItems().size()+ " neue " + wgs);
			// A region named Berlin with only a room-size filter gives "Berlin, " followed by
			// getQmText().
			String addition = newItemsSearch.getRegion().getName();
			if (!params.isEmpty()){
				addition += ", " + params;
			}
			((TextView)v.findViewById(R.id.line2)).setText(addition);
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sorts newest first; the value already holds an encoded space (%20).
					newItemsSearch.setSortby("createdate%20desc");
					Store.currentSearch = newItemsSearch;
					showResults();
					// Removing the banner and nulling both fields stops onViewCreated from
					// rebuilding it after the user has opened it.
					newItemsLayout.removeAllViews();
					newItemsResult = null;
					newItemsSearch = null;
				}
				
			});
			newItemsLayout.addView(v);
		}

	}
	
	/**
	 * fast gives a 0 ms fade, otherwise each half of the cross-fade takes 3000 ms. Without a city
	 * drawable, the city image fades out and the default background fades in, but only if the
	 * default background is not already visible. With a drawable, the shown image fades out, and
	 * then the new city picture is set and faded in.
	 */
	private void switchPic(String city, boolean fast) {
		final Drawable d = Tools.getDrawableForCity(city, getActivity());

		Log.d("SWI", "SwitchPic");
		
		int fadeTime = fast ? 0 : 3000;
		if (d == null) {
			if(backgroundImage.getVisibility() != View.VISIBLE) {
				final ImageView hideImage = cityBackgroundImage;
				final ImageView showImage = backgroundImage;
				AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
				final int duration = fadeTime;
				hideAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						backgroundImage.setVisibility(View.VISIBLE);
						cityBackgroundImage.setImageDrawable(null);
						
						AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
						showAnim.setDuration(duration);
						showAnim.setInterpolator(new DecelerateInterpolator());
						showImage.startAnimation(showAnim);
					}
				});
				hideAnim.setDuration(fadeTime);
				hideAnim.setInterpolator(new DecelerateInterpolator());
				hideImage.startAnimation(hideAnim);
			}
		} else {
			final ImageView hideImage;
			final ImageView showImage;
			// With no city picture yet, the default background fades out; otherwise the old city
			// picture fades out and the new one fades in on the same view.
			if (cityBackgroundImage.getDrawable()==null){
				hideImage = backgroundImage;
				showImage = cityBackgroundImage;
				Log.d("SWI", "X1");
			} else {
				hideImage = cityBackgroundImage;
				showImage = cityBackgroundImage;
				Log.d("SWI", "X2");
			}
			backgroundImage.setVisibility(View.GONE);
			cityBackgroundImage.setVisibility(View.VISIBLE);
			AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
			final int duration = fadeTime;
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					cityBackgroundImage.setImageDrawable(d);
					
					AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
					showAnim.setDuration(duration);
					showAnim.setInterpolator(new DecelerateInterpolator());
					showImage.startAnimation(showAnim);
				}
			});
			hideAnim.setDuration(fadeTime);
			hideAnim.setInterpolator(new DecelerateInterpolator());
			hideImage.startAnimation(hideAnim);
		}
	}
	
	private void quickCheck() {
			// Cancelling the previous request means only the latest region's count updates the
			// button; the label reads "Suchen" until the reply arrives.
			countHandle.cancel(true);
			searchButton.setText("Suchen");

			Store.currentSearch.clearParams();
			// The count request's reply body is read below as a plain integer.
			String url = Tools.makeSearchUrl(Store.currentSearch, 0, -1, true);

			countHandle = Tools.getClient().get(url,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							Log.d("COU", new String(response));
							int count = Integer.valueOf(new String(response));
							// A body of "0" gives "Keine Treffer"; "42" gives "42 Treffer
							// anzeigen".
							if (count== 0){
									searchButton.setText("Keine Treffer");
							} else {
								searchButton.setText(count
										+ " Treffer anzeigen");
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}

						@Override
						public void onFinish() {
						}

					});
		
	}
	
	/**
	 * A null region is ignored. Otherwise the region is stored in the shared search first, so
	 * quickCheck counts hits for it, and the caret moves to the end of the name.
	 */
	private void setRegion(Region r, boolean setPictureFast) {
		if (r != null) {
			Store.currentSearch.setRegion(r);
			ortEdit.setText(r.getName());
			ortEdit.setSelection(ortEdit.getText().length());
			quickCheck();
			switchPic(r.getName(), setPictureFast);
			showCityCircle(r.getName());
			hideKeyboard();
		}
	}
	
	private void showCityCircle(String string) {
		
	}

	private void shake()  {
        ortEdit.setText("");
        searchField.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
    }
	
	private void showResults(){
		startActivity(new Intent(getActivity(), ResultActivity.class));
	}

	/**
	 * Empty input shakes the field. Text equal to the current region's name skips the lookup and
	 * opens the results. Any other text asks the server for regions with that name.
	 */
	private void startSearch() {
		String editContent = ortEdit.getText().toString().trim();
		if (editContent.isEmpty()) {
			shake();
		// my little easter egg
		} else if (editContent.equals("<3schatzi<3")) {
			switchPic("schatzi", false);
			hideKeyboard();
			ortEdit.setText("");
			ortEdit.dismissDropDown();
		} else if (Store.currentSearch.getRegion() != null && Store.currentSearch.getRegion().getName().equals(ortEdit.getText().toString())) {
			Store.currentSearch.clearParams();
			showResults();
		} else {
			Log.d("EGG", "Startsearch " + ortEdit);
			progressBar.setVisibility(View.VISIBLE);
			
			Tools.getClient().get(Tools.makeRegionSearchUrl(ortEdit.getText().toString()),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							// A screen left meanwhile shows and starts nothing.
							if (getActivity() == null) return;
							final ArrayList<Region> regions = Tools.regionsFromResponse(response);
							for (Region r :regions){
								Log.d("ZZZ", "Region: " +r.toString());
							}
							// No region shows an error, exactly one region is taken and opened,
							// and several regions open a choice dialog.
							if (regions.isEmpty()) {
								showAlert(getString(R.string.fehler), getString(R.string.ort_nicht_gefunden));
							} else if (regions.size() == 1) {
								Store.currentSearch.setRegion(regions.get(0));
								showResults();
							} else {
								// Several regions have this name: the user picks one.
								String[] names = new String[regions.size()];
								for (int i = 0; i < names.length; i++) names[i] = regions.get(i).getName();
								new AlertDialog.Builder(getActivity()).setTitle("Welchen Ort meinst Du?")
										.setItems(names, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Store.currentSearch.setRegion(regions.get(which));
										showResults();
									}
								}).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Log.d("ZZZ", "Failed "+ statusCode);
							if (getActivity() != null) showAlert(getString(R.string.fehler), "Keine Netzwerkverbindung");
						}
						@Override
						public void onFinish() {
							super.onFinish();
							progressBar.setVisibility(View.GONE);
						}
						
					});
		}
	}
	
	private void hideKeyboard() {
		// Needs an attached activity, because getActivity() supplies the input method service.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ortEdit.getWindowToken(), 0);
	}
}

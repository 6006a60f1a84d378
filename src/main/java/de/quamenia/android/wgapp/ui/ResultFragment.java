/*
 * Shows the current search results as a list built by an ItemAdapter and updated through event bus
 * messages. ResultArrivedEvent ends loading and either shows a retry notice or saves the search
 * and checks for an empty result; TwopaneMarkerSelectedEvent moves the selection. Tapping a row
 * opens its details, on a tablet through ItemSelectedEvent and on a phone through ExposeActivity.
 * Swiping a row hides it. The filter dialog and the sort dialog both change Store.currentSearch
 * and then replace the adapter, with the loading view shown until results arrive.
 */
package de.quamenia.android.wgapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.adapters.ItemAdapter;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.events.ItemSelectedEvent;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.events.TwopaneMarkerSelectedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.uielements.SwipeDismissList;

import roboguice.inject.InjectView;

public class ResultFragment extends BaseFragment {

    int mItemHeight = 0;

    @InjectView(R.id.listView1)
    ListView listView;

    ItemAdapter adapter;

    SwipeDismissList swipeList;

    String lastHiddenGuid;

    /**
     * Whether the last search failed; it brings the retry notice back after the view is recreated
     * and keeps a failed search from being marked as seen on destroy.
     */
    private boolean failed = false;

    /**
     * Selects the row for a marker picked in the two-pane view and scrolls the list to it.
     */
    public void onEventMainThread(TwopaneMarkerSelectedEvent e) {
        adapter.setSelection(e.getPosition(), true);
        Tools.adjustListPosition(e.getPosition(), listView, adapter);
    }

    @SuppressLint("ResourceAsColor")
    public void onEventMainThread(ResultArrivedEvent e) {

        unshowLoading();

        // Rebuilds the menu so the map item's visibility matches the new result.
        getActivity().invalidateOptionsMenu();

        if(e.isFail()) {
            failed = true;
            showNetFailNoti("Keine Netzwerkverbindung ...", "Nochmal versuchen", buildRetryListener());
        } else {
            failed = false;

            // Only the first page (page number below 2) adds the search to the saved searches, so
            // loading later pages does not add it again.
            if(Store.currentResult.getCurrentPage() < 2) SavedSearches.addSearch(Store.currentSearch.clone());
            Tools.setActionBarTitleForResult(getActivity(), null);
            checkAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy; with the instance retained by
        // ResultActivity these run once, so the subscription lasts across rotation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(adapter != null) adapter.destroy();

        // Marks the current search as seen only when it loaded.
        if(!failed) SavedSearches.setLastSeenForSearch(Store.currentSearch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_result, null);

        layout = v;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A load still running from before a rotation keeps showing its progress view.
        if(loading) showLoading(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item item = (Item) adapter.getItem(position);
                // Null rows and rows already hidden by a swipe do nothing.
                if(item == null || HiddenItems.contains(item.getGuid())) return;

                // On a tablet the detail pane is driven by ItemSelectedEvent; on a phone
                // ExposeActivity opens at the tapped position in result mode.
                if(Store.tablet) {
                    EventBus.getDefault().post(new ItemSelectedEvent(position, (Item) adapter.getItem(position)));
                    adapter.setSelection(position, false);
                    adapter.notifyDataSetChanged();
                } else {
                    Intent i = new Intent(getActivity(), ExposeActivity.class);
                    i.putExtra("mode", ExposeActivity.exposeMode.result);
                    i.putExtra("initPos", position);
                    startActivity(i);
                }
            }
        });

        SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {
            public SwipeDismissList.Undoable onDismiss(AbsListView absListView, int position) {

                final Item item = (Item) adapter.getItem(position);
                // Hiding is recorded by guid in HiddenItems, which the click handler and
                // getNextNotHiddenAdapterPos consult.
                HiddenItems.add(item.getGuid());
                adapter.notifyDataSetChanged();
                checkAdapter();

                // If the hidden row was the selected one, the selection moves to the next visible
                // row, and the event tells the detail pane to follow.
                if(position == adapter.getSelection()) {

                    int newpos = getNextNotHiddenAdapterPos(position);
                    EventBus.getDefault().post(new ItemSelectedEvent(newpos, (Item) adapter.getItem(newpos)));
                    adapter.setSelection(newpos, false);
                    Tools.adjustListPosition(newpos, listView, adapter);

                }

                return new SwipeDismissList.Undoable() {
                    @Override
                    public String getTitle() {
                        return "WG ausgeblendet";
                    }
                    @Override
                    public void undo() {
                    }
                    @Override
                    public void discard() {

                    }
                };
            }
        };

        // swipe to hide

        swipeList = new SwipeDismissList(listView, callback, SwipeDismissList.UndoMode.NONE, true);
        swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);

        // The adapter survives view recreation of the retained fragment; only the first creation
        // builds one and shows loading.
        if(adapter == null) {
            showLoading(true);
            adapter = new ItemAdapter(getActivity());
        }
        listView.setAdapter(adapter);

        // Restores the retry notice after view recreation of a failed load.
        if(failed) showNetFailNoti("Keine Netzwerkverbindung ...", "Nochmal versuchen", buildRetryListener());

        Tools.setActionBarTitleForResult(getActivity(), null);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tablets inflate the menu without the map entry; where the entry exists, it is hidden
        // while there are no results.
        if(Store.tablet) inflater.inflate(R.menu.result_wo_map, menu);
        else inflater.inflate(R.menu.result, menu);
        MenuItem map = menu.findItem(R.id.action_map);
        if(map != null && (Store.currentResult == null || Store.currentResult.getItems() == null || Store.currentResult.getItems().isEmpty())) {
            map.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {
        Log.d("MEN", "Selected in ResFrag");
        switch(mitem.getItemId()) {
            case R.id.action_map:
                // Without Play Services the map screen is not opened.
                if(!checkPlayServices()) return true;
                Intent i = new Intent(getActivity(), ResultMapActivity.class);
                startActivity(i);
                break;
            case R.id.action_filter:
                ParameterFragment pf = new ParameterFragment();
                // Request code 2 is what onActivityResult checks for when the dialog reports
                // success.
                pf.setTargetFragment(this, 2);
                pf.show(getFragmentManager(), "jkj");
                break;
            case R.id.action_sort:
                showSortDialog();
                break;
        }

        return super.onOptionsItemSelected(mitem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Log.d("POK", "YES");
            showLoading(true);
            // The dialog has already replaced Store.currentSearch. A fresh adapter replaces the
            // old list, which is released first.
            adapter.destroy();
            adapter = new ItemAdapter(getActivity());
            listView.setAdapter(adapter);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Finds the first row not hidden, scanning from pos to the end and then wrapping from 0;
     * returns 0 when every row is hidden. Example: with 5 rows, pos 3, and rows 3 and 4 hidden, it
     * returns 0 if row 0 is visible.
     */
    private int getNextNotHiddenAdapterPos(int pos) {
        for(int i = pos; i < adapter.getCount(); i++) {
            if(!HiddenItems.contains(((Item) adapter.getItem(i)).getGuid())) return i;
        }

        for(int i = 0; i < pos; i++) if(!HiddenItems.contains(((Item) adapter.getItem(i)).getGuid())) return i;

        return 0;
    }

    private void checkAdapter() {
        // Tests the size of the shared result, not the adapter, to decide on the empty notice.
        if(Store.currentResult.getItems().size() == 0) {
            showNotification(R.drawable.ic_search_light, "Keine Ergebnisse für Deine Suche", "");
        } else {
            unshowNoti();
        }
    }

    /**
     * Retry clears the failure, shows loading and starts the search again through Store.
     */
    private View.OnClickListener buildRetryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading = true;
                failed = false;
                unshowNoti();
                showLoading(true);
                Store.search(false);
            }
        };
    }

    private void showSortDialog() {

        // Indexes here must stay aligned with the preselection chain and the switch below, which
        // both map the same position to the same sort value, such as 1 to price and 2 to
        // price%20desc.
        final CharSequence[] options = { getString(R.string.sortby_newest), getString(R.string.sortby_price_asc), getString(R.string.sortby_price_desc), getString(R.string.sortby_area_asc), getString(R.string.sortby_area_desc), getString(R.string.sortby_alpha_asc), getString(R.string.sortby_alpha_desc) };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sortieren");

        int preselected = -1;

        // An unknown sort value leaves -1, so no option is preselected.
        if(Store.currentSearch.getSortby().equals("createdate%20desc")) preselected = 0;
        else if(Store.currentSearch.getSortby().equals("price")) preselected = 1;
        else if(Store.currentSearch.getSortby().equals("price%20desc")) preselected = 2;
        else if(Store.currentSearch.getSortby().equals("wohnflaeche")) preselected = 3;
        else if(Store.currentSearch.getSortby().equals("wohnflaeche%20desc")) preselected = 4;
        else if(Store.currentSearch.getSortby().equals("city")) preselected = 5;
        else if(Store.currentSearch.getSortby().equals("city%20desc")) preselected = 6;


        builder.setSingleChoiceItems(options, preselected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch(item) {
                    case 0:
                        Store.currentSearch.setSortby("createdate%20desc");
                        break;
                    case 1:
                        Store.currentSearch.setSortby("price");
                        break;
                    case 2:
                        Store.currentSearch.setSortby("price%20desc");
                        break;
                    case 3:
                        Store.currentSearch.setSortby("wohnflaeche");
                        break;
                    case 4:
                        Store.currentSearch.setSortby("wohnflaeche%20desc");
                        break;
                    case 5:
                        Store.currentSearch.setSortby("city");
                        break;
                    case 6:
                        Store.currentSearch.setSortby("city%20desc");
                        break;
                }

                dialog.dismiss();

                // As with the filter, a fresh adapter replaces the list for the new order.
                showLoading(true);
                adapter.destroy();
                adapter = new ItemAdapter(getActivity());
                listView.setAdapter(adapter);
                getActivity().invalidateOptionsMenu();

            }
        });

        builder.create().show();
    }

}

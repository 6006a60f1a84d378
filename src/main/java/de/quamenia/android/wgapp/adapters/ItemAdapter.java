package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.Settings;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.ResultArrivedEvent;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Result;

import java.util.Date;

/**
 * Class Item adapter
 */
public class ItemAdapter extends MyBaseAdapter {

    /**
     * Items created at or after this date get the new marker. When it is null, nothing is marked.
     */
    Date searchLastSeen;


    /**
     * Constructor which initialize our object
     * - Clear the store results with a new Result
     * - Get the last seen date of the current search or of a similar saved search
     * - Start the search
     * @param ctx
     */
    public ItemAdapter(Context ctx) {

        // Resets the shared result and starts loading at once. Any other screen showing
        // Store.currentResult loses its data.
        super(ctx);

        //reset the current result
        Store.currentResult = new Result();

        //get last seen Date, if there was a valid search
        searchLastSeen = Store.currentSearch.getLastSeen();

        //or get last seen date from a similar search
        if (searchLastSeen == null) {
            // A similar saved search supplies the last-seen date when the current search has none.
            if (SavedSearches.getSimilar(Store.currentSearch) != null) {
                searchLastSeen = SavedSearches.getSimilar(Store.currentSearch).getLastSeen();
            }
        }

        //start new search
        Store.search(false);

    }


    /**
     * Gets called, when an object arrives
     *
     * @param e
     */
    public void onEventMainThread(ResultArrivedEvent e) {

        notifyDataSetChanged();

    }

    /**
     * Get called when the favorite has changed
     * @param e
     */
    public void onEventMainThread(FavsChangedEvent e) {
        notifyDataSetChanged();
    }

    /**
     * Get called when the contacts has changed
     * @param e
     */
    public void onEventMainThread(ContactedItemsChangedEvent e) {
        notifyDataSetChanged();
    }


    /**
     * Get Item out of the result by position
     * @param position
     * @return Item
     */
    @Override
    public Object getItem(int position) {
        return Store.currentResult.getItems().get(position);
    }


    /**
     * Returns the position
     * @param position
     * @return position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the size of the current result
     *
     * @return Count
     */
    @Override
    public int getCount() {

        // Uses the server total, not the loaded items, so rows exist for pages not yet fetched.
        // Before the first result the total is null and the list is empty.
        if (Store.currentResult.getTotalCount() == null) {
            return 0;
        }

        return Store.currentResult.getTotalCount();

    }

    /**
     * We ask for a cached view or inflate a new layout.
     * We set after this basic value like title, picture, content, which we get from the condition
     *
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Runs before binding, so nearing the end of the loaded items requests the next page.
        checkLoadMore(position);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied by ListView is null.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still be animating its favourite button.
            holder.favBtn.clearAnimation();
        } else {
            convertView = inflater.inflate(R.layout.wg_item, null);

            // Creates a ViewHolder and store references to the two children views
            holder = new ViewHolder();

            initViews(convertView, holder);

            convertView.setTag(holder);
        }

        convertView.clearAnimation();

        //now we check, if the items really exists yet.
        if (position >= Store.currentResult.getItems().size()) {

            // Placeholder row for a position past the loaded items. It stays blank until its page
            // arrives.
            holder.content.setVisibility(View.INVISIBLE);
            holder.favBtn.setChecked(false);

        } else {

            holder.content.setVisibility(View.VISIBLE);

            Item item = Store.currentResult.getItems().get(position);

            //Here we check, if the item is hidden - then we display the UI for a hidden item
            if (HiddenItems.contains(item.getGuid())) {

                // Hidden items get a new layout in place of the recycled row.
                convertView = inflater.inflate(R.layout.hidden, null);

                TextView title = (TextView) convertView.findViewById(R.id.hiddenTitle);
                title.setText(item.getTitle());

                ImageView undo = (ImageView) convertView.findViewById(R.id.hiddenIcon);
                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo unhides the item and redraws, so the full row comes back.
                        HiddenItems.remove(item.getGuid());
                        notifyDataSetChanged();
                    }
                });

                convertView.setTag(null);

            } else {

                convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);

                setBasicValues(convertView, position, item, holder);

                // Equal dates count as new, because only a strictly later last-seen date hides the
                // marker.
                if (searchLastSeen != null && !searchLastSeen.after(item.getCreateDate())) {
                    holder.newPic.setVisibility(View.VISIBLE);
                } else {
                    holder.newPic.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }


    /**
     * If it is not the last page,
     * we calculate, if we have reached the limit to load more
     *
     * @param position
     */
    private void checkLoadMore(int position) {
        // A negative last page means it is unknown, and no further page is requested.
        if (!(Store.currentResult.getLastPage() < 0)) {
            // if we know maximum page
            if (!(Store.currentResult.getCurrentPage() == Store.currentResult.getLastPage())) {
                // and if we are not on the last page

                int reserve = Store.currentResult.getItems().size() - position;

                // Repeated calls while a page loads are ignored by Store.search, so scrolling does
                // not stack requests.
                if (reserve < Settings.LIST_LOADMORE_THRESHOLD) {
                    //we have reached the threshold so lets ask for another result!
                    Store.search(false);
                }
            }
        }
    }

}

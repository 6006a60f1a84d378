package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

/**
 * Lists contacted items. Count and rows both read ContactedItems, so unlike ItemAdapter there are
 * no blank placeholder rows.
 */
public class LastContactedAdapter extends MyBaseAdapter {


    public LastContactedAdapter(Context ctx) {
        super(ctx);

        // Replaces the inherited popAnimation with a slide-in from the right.
        popAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_right_in);
    }


    /**
     * Get called when the favorite has changed
     *
     * @param e
     */
    public void onEventMainThread(FavsChangedEvent e) {
        notifyDataSetChanged();
    }

    /**
     * Get called when the contacts has changed
     *
     * @param e
     */
    public void onEventMainThread(ContactedItemsChangedEvent e) {
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {

        // Each call reads a fresh copy of the list, so positions follow the list's current order.
        return ContactedItems.getContactedCopy().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {

        return ContactedItems.getContactedCopy().size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("BUG", "selected: " + selection);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied by ListView is null.
        if (convertView != null && convertView.getTag() != null) {

            // Only tagged views are reused. Untagged ones are inflated again below.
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

        Item item = ContactedItems.getContactedCopy().get(position);

        setBasicValues(convertView, position, item, holder);

        return convertView;
    }

}

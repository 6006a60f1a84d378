/*
 * Supplies the navigation drawer list with the categories from DrawerCats, hiding one or two of
 * them while the last viewed or contacted lists are empty, and adds live item counts to some
 * labels. The constructor registers on the EventBus and the owner must call destroy to unregister.
 * getCount and getItem have to agree on which entries are hidden, because the list asks for
 * positions only below getCount.
 */
package de.quamenia.android.wgapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.DrawerCats;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;

public class DrawerAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater myInflater;

    /**
     * From here until destroy, the three onEventMainThread handlers get change events; they run on
     * the main thread, where notifyDataSetChanged has to be called.
     */
    public DrawerAdapter(Context ctx) {
        this.ctx = ctx;
        myInflater = LayoutInflater.from(ctx);
        //Register EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Has to be called from parent to unregister from EventBus
     */
    public void destroy() {
        //Unregister from Eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gets called, when the data gets refreshed
     *
     * @param e
     */
    public void onEventMainThread(ContactedItemsChangedEvent e) {
        // Any change redraws the rows, because getCount, getItem and the labels read the lists
        // again on each call.
        notifyDataSetChanged();
    }

    public void onEventMainThread(LastViewedItemsChangedEvent e) {
        notifyDataSetChanged();
    }

    public void onEventMainThread(FavsChangedEvent e) {
        notifyDataSetChanged();
    }



    /**
     * Number of categories shown, depending on whether there are last viewed and contacted items
     *
     * @return int
     */
    @Override
    public int getCount() {
        //neither last viewed nor contacted items
        if (LastViewedItems.getLastViewedCopy().isEmpty() && ContactedItems.getContactedCopy().isEmpty()) {
            // With N categories, the row count is N-2 when both lists are empty, N when both have
            // items, and N-1 otherwise; for N=6 that gives 4, 6 or 5.
            return (DrawerCats.cats.size() - 2);
            //both present
        } else if (!LastViewedItems.getLastViewedCopy().isEmpty() && !ContactedItems.getContactedCopy().isEmpty()) {
            return DrawerCats.cats.size();
            //only one of them present
        } else {
            return DrawerCats.cats.size() - 1;
        }
    }

    /**
     * Maps the position to a category, skipping the empty ones
     *
     * @param position int
     * @return Object
     */
    @Override
    public Object getItem(int position) {

        DrawerCats.DrawerCat tmp = null;

        // Only last viewed has items: the count is N-1, and positions from N-3 on move up by one,
        // so index N-3 is skipped; for N=6, positions 3 and 4 show categories 4 and 5.
        if (ContactedItems.getContactedCopy().isEmpty() && !LastViewedItems.getLastViewedCopy().isEmpty() && position >= (DrawerCats.cats.size() - 3)) {

            tmp = DrawerCats.cats.get(position + 1);

        } else if (!ContactedItems.getContactedCopy().isEmpty() && LastViewedItems.getLastViewedCopy().isEmpty() && position == (DrawerCats.cats.size() - 2)) {
            // Only contacted has items: the last position N-2 shows N-1, so index N-2 is skipped;
            // for N=6, position 4 shows category 5.
            tmp = DrawerCats.cats.get(position + 1);

        } else if (getCount() == 3 && position > 1) {
            // When only three rows show, every position above 1 maps to the last category; for N=5
            // with both lists empty, position 2 shows category 4.
            tmp = DrawerCats.cats.get((DrawerCats.cats.size() - 1));

        } else {
            tmp = DrawerCats.cats.get(position);
        }

        return tmp;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a category's id changes when rows above it are hidden.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.drawer_list_item, null);
            holder = new ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.d("POS", "pos " + position);

        DrawerCats.DrawerCat currentCat = (DrawerCats.DrawerCat) getItem(position);

        Log.d("TTT", "Kat: " + currentCat.name);

        // The label is picked by a substring of the category name, and each count comes from a
        // fresh copy of its list.
        if (currentCat.name.contains("angesehen")) {

            holder.tv1.setText(currentCat.name + " (" + LastViewedItems.getLastViewedCopy().size() + ")");
            Log.d("TTT", "X2 " + LastViewedItems.getLastViewedCopy().size());

        } else if (currentCat.name.contains("kontaktiert")) {

            holder.tv1.setText(currentCat.name + " (" + ContactedItems.getContactedCopy().size() + ")");
            Log.d("TTT", "X3 ");

        } else if (currentCat.name.contains("zettel")) {

            holder.tv1.setText(currentCat.name + " (" + FavItems.getFavsCopy().size() + ")");

        } else {

            holder.tv1.setText(currentCat.name);
        }

        holder.iv.setImageDrawable(currentCat.icon);

        return convertView;
    }

    static class ViewHolder {
        TextView tv1;
        RelativeLayout root;
        ImageView iv;
    }
}

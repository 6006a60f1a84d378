package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * A row of the last viewed list was chosen (tablet).
 */
public class ItemLastViewedSelectedEvent {

    private int position;
    private Item item;

    public ItemLastViewedSelectedEvent(int position, Item item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public Item getItem() {
        return item;
    }
}

package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * A marker of the last viewed map was chosen; position is the item's list position.
 */
public class TwopaneLastViewedMarkerSelectedEvent extends MarkerSelectedEvent {

    private int position;
    private Item item;

    public TwopaneLastViewedMarkerSelectedEvent(int position, Item item) {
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

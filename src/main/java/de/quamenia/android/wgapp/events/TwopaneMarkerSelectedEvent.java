package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * A marker of the result map was chosen; position is the item's list position.
 */
public class TwopaneMarkerSelectedEvent extends MarkerSelectedEvent {

    private int position;
    private Item item;

    public TwopaneMarkerSelectedEvent(int position, Item item) {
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

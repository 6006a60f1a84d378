package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * A marker of the Merkzettel map was chosen; position is the item's list position.
 */
public class TwopaneMerkzettelMarkerSelectedEvent extends MarkerSelectedEvent {

    private int position;
    private Item item;

    public TwopaneMerkzettelMarkerSelectedEvent(int position, Item item) {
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

package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * A row of the Merkzettel list was chosen (tablet).
 */
public class MerkzettelItemSelectedEvent {

    private int position;
    private Item item;

    public MerkzettelItemSelectedEvent(int position, Item item) {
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

package de.quamenia.android.wgapp.events;

import de.quamenia.android.wgapp.model.Item;

/**
 * Asks the tablet screen to open the contact pane for the item.
 */
public class OpenContactViewEvent {

    private Item item;

    public OpenContactViewEvent(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}

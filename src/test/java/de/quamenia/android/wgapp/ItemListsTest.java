/*
 * Unit tests of the contacted and last viewed lists: their size caps, moving a re-added item to
 * the front, and undo after a removal. The items are bare ones built by item with only a guid and
 * title.
 */
package de.quamenia.android.wgapp;

import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.model.Item;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the contacted and last viewed lists: newest first, a limit, undo of a removal. */
public class ItemListsTest extends AppTest {

    static Item item(int n) {
        Item i = new Item();
        i.setGuid("g-" + n);
        i.setTitle("WG " + n);
        return i;
    }

    /**
     * Checks the size and the guids at both ends; size must be at least 1, since the last element
     * is read at size - 1.
     */
    static void assertEnds(List<Item> list, int size, String first, String last) {
        assertEquals(size, list.size());
        assertEquals(first, list.get(0).getGuid());
        assertEquals(last, list.get(size - 1).getGuid());
    }

    @Test
    public void contactedKeepsNewestFirstUpToAHundredAndUndoesARemoval() {
        // Adding 101 items to a list capped at 100 drops the oldest, g-1, which leaves g-101 first
        // and g-2 last.
        for (int n = 1; n <= 101; n++) {
            ContactedItems.addItem(item(n));
        }
        assertEnds(ContactedItems.getContactedCopy(), 100, "g-101", "g-2");
        // Re-adding g-50 moves it to the front without a duplicate, so the size stays 100.
        ContactedItems.addItem(item(50));
        assertEnds(ContactedItems.getContactedCopy(), 100, "g-50", "g-2");
        // Removing position 0 takes out g-50, and undo puts it back at the front with the size at
        // 100 again.
        ContactedItems.removeItem(0);
        assertFalse(ContactedItems.isThere("g-50"));
        assertEnds(ContactedItems.getContactedCopy(), 99, "g-101", "g-2");
        ContactedItems.undo();
        assertEnds(ContactedItems.getContactedCopy(), 100, "g-50", "g-2");
    }

    @Test
    public void lastViewedKeepsNewestFirstUpToTwentyAndUndoesARemoval() {
        // The same pattern with a cap of 20. Adding 21 items leaves g-21 down to g-2, and
        // re-adding g-5 moves it to the front. Removing the last position, 19, takes out g-2 until
        // undo returns it to the end.
        for (int n = 1; n <= 21; n++) {
            LastViewedItems.addItem(item(n));
        }
        assertEnds(LastViewedItems.getLastViewedCopy(), 20, "g-21", "g-2");
        LastViewedItems.addItem(item(5));
        assertEnds(LastViewedItems.getLastViewedCopy(), 20, "g-5", "g-2");
        LastViewedItems.removeItem(19);
        assertFalse(LastViewedItems.contains("g-2"));
        LastViewedItems.undo();
        assertTrue(LastViewedItems.contains("g-2"));
        assertEnds(LastViewedItems.getLastViewedCopy(), 20, "g-5", "g-2");
    }
}

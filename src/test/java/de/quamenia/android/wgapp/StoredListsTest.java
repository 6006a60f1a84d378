/*
 * Checks the order, events and sync bookkeeping of FavItems and the change events and persistence
 * of HiddenItems. Events keeps every FavsChangedEvent and counts HiddenItemsChangedEvent posts
 * from the default EventBus, and listen registers a fresh collector for each test. After the
 * in-memory changes the tests call awaitQuiet before reading back through DatabaseHelper, so the
 * stored state is only compared once pending work has finished.
 */
package de.quamenia.android.wgapp;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.classes.DatabaseHelper;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.events.HiddenItemsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the Merkzettel (FavItems) and of the hidden items. */
public class StoredListsTest extends AppTest {

    public static class Events {
        final List<FavsChangedEvent> favs = new ArrayList<FavsChangedEvent>();
        int hidden;

        public void onEvent(FavsChangedEvent e) {
            favs.add(e);
        }

        public void onEvent(HiddenItemsChangedEvent e) {
            hidden++;
        }
    }

    static Events listen() {
        Events ev = new Events();
        EventBus.getDefault().register(ev);
        return ev;
    }

    @Test
    public void favouritesAddRemoveAndUndoTheLatestRemoval() throws Exception {
        List<Item> it = ListScreensTest.items(3);
        String a = it.get(0).getGuid(), b = it.get(1).getGuid(), c = it.get(2).getGuid();
        Events ev = listen();
        FavItems.addFav(it.get(0));
        FavItems.addFav(it.get(1));
        FavItems.addFav(it.get(2));
        // Adding b a second time neither duplicates nor moves it and posts no event: the order
        // stays c, b, a, newest first, with 3 events.
        FavItems.addFav(it.get(1));
        assertEquals(Arrays.asList(c, b, a), PersistenceTest.guids(FavItems.getFavs()));
        assertEquals(3, ev.favs.size());
        // Each added guid is queued in MerkzettelSync's set to add.
        assertTrue(MerkzettelSync.getToAdd().containsAll(Arrays.asList(a, b, c)));

        FavItems.removeFav(b);
        assertEquals(Arrays.asList(c, a), PersistenceTest.guids(FavItems.getFavs()));
        // The removal event records b's former position 1 in the list c, b, a.
        assertEquals(1, ev.favs.get(3).getDeletedPos());
        assertEquals(b, ev.favs.get(3).getGuid());
        assertTrue(MerkzettelSync.getToDelete().contains(b));

        // Replaces the static toAdd set with an empty one, so the check after undo shows exactly
        // what undo queues.
        sync("toAdd").set(null, new HashSet<String>());
        FavItems.undo();
        assertEquals(Arrays.asList(c, b, a), PersistenceTest.guids(FavItems.getFavs()));
        assertTrue(ev.favs.get(4).isUndo());
        assertEquals(1, ev.favs.get(4).getLastDeletedPos());
        // Undo puts b back at position 1 and queues only b for adding again.
        assertEquals(new HashSet<String>(Arrays.asList(b)), MerkzettelSync.getToAdd());

        FavItems.removeFav(c);
        FavItems.removeFav(a);
        // Only the latest removal is undone: from b alone, a comes back after b while c stays
        // removed.
        FavItems.undo();
        assertEquals(Arrays.asList(b, a), PersistenceTest.guids(FavItems.getFavs()));
        awaitQuiet();
        assertEquals(Arrays.asList(b, a),
                PersistenceTest.guids(new DatabaseHelper(RuntimeEnvironment.getApplication()).getSavedItems()));
    }

    @Test
    public void hiddenItemsAreSavedAndAnnouncedOnEveryChange() throws Exception {
        Events ev = listen();
        HiddenItems.add("g-1");
        HiddenItems.add("g-2");
        // Adding g-2 again still posts an event, so four calls give four events although the set
        // ends with g-2 alone.
        HiddenItems.add("g-2");
        HiddenItems.remove("g-1");
        assertFalse(HiddenItems.contains("g-1"));
        assertTrue(HiddenItems.contains("g-2"));
        assertEquals(4, ev.hidden);
        awaitQuiet();
        assertEquals(new HashSet<String>(Arrays.asList("g-2")),
                new DatabaseHelper(RuntimeEnvironment.getApplication()).getHiddenItems());
    }
}

/*
 * Checks that state stored by the app outlives a restart, that a search lacking a search or a
 * region starts no load and writes crash notes, and that DatabaseHelper's writes replace earlier
 * content. The restart test fills saved searches, favourites, hidden, last viewed and contacted
 * items, the contact, the sync status and the pending Merkzettel items. It then waits for
 * background writes, clears the in-memory holders, calls restart() and compares each value. The
 * database test writes twice per table and expects only the second write to remain.
 */
package de.quamenia.android.wgapp;

import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.DatabaseHelper;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.SyncStatus;
import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.MerkzettelSyncItem;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.ui.SearchActivity;

import net.hockeyapp.android.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What is stored survives a restart, a search without search or region, DatabaseHelper's writes. */
public class PersistenceTest extends AppTest {

    /**
     * Maps items to their guids in order, so lists can be compared by guid rather than by Item
     * equality.
     */
    static List<String> guids(List<Item> items) {
        List<String> l = new ArrayList<String>();
        for (Item i : items) {
            l.add(i.getGuid());
        }
        return l;
    }

    @Test
    public void storedDataSurvivesRestart() throws Exception {
        List<Item> items = ListScreensTest.items(4);
        Search s = new Search();
        s.setRegion(new Region("hamburg", "Hamburg"));
        s.setMaxPrice(450);
        SavedSearches.addSearch(s);
        // Adding items 0 then 1 is expected back after restart as 1 then 0, with getItem(1) being
        // item 0.
        FavItems.addFav(items.get(0));
        FavItems.addFav(items.get(1));
        HiddenItems.add(items.get(2).getGuid());
        LastViewedItems.addItem(items.get(3));
        ContactedItems.addItem(items.get(1));
        Contact c = new Contact();
        c.setName("Max");
        c.setEmail("max@example.org");
        GlobalApp.saveContact(c);
        SyncStatus st = new SyncStatus();
        st.setFirstMerkzettelSyncDone(true);
        GlobalApp.saveSyncStatus(st);
        // as MerkzettelSync.sync saves the pending items
        GlobalApp.saveMerkzettelSyncItems();
        MerkzettelSync.setWritten(true);
        // No one is signed in, so item 0's add stays pending; the set is captured now and must
        // equal the one reloaded after restart.
        HashSet<String> toAdd = MerkzettelSync.getToAdd();
        // Background writes must end before memory is cleared, or restart would read partial data.
        awaitQuiet();

        // Clearing each in-memory holder means the assertions can pass only if restart reloads
        // from storage.
        SavedSearches.setSearches(new ArrayList<Search>());
        FavItems.setFavs(new ArrayList<Item>());
        HiddenItems.setHiddenItems(new HashSet<String>());
        LastViewedItems.setLastViewed(new ArrayList<Item>());
        ContactedItems.setContacted(new ArrayList<Item>());
        Store.savedContact = null;
        Store.syncStatus = new SyncStatus();
        restart();

        assertEquals(1, SavedSearches.getSearches().size());
        assertEquals("Hamburg", SavedSearches.getSearches().get(0).getRegion().getName());
        assertEquals(450, SavedSearches.getSearches().get(0).getMaxPrice());
        assertEquals(Arrays.asList(items.get(1).getGuid(), items.get(0).getGuid()), guids(FavItems.getFavs()));
        assertEquals(items.get(0).getTitle(), FavItems.getItem(1).getTitle());
        assertTrue(HiddenItems.contains(items.get(2).getGuid()));
        assertEquals(Arrays.asList(items.get(3).getGuid()), guids(LastViewedItems.getLastViewed()));
        assertEquals(Arrays.asList(items.get(1).getGuid()), guids(ContactedItems.getContactedCopy()));
        assertEquals("max@example.org", Store.savedContact.getEmail());
        assertTrue(Store.syncStatus.isFirstMerkzettelSyncDone());
        assertTrue(toAdd.contains(items.get(0).getGuid()));
        assertEquals(toAdd, MerkzettelSync.getToAdd());
    }

    @Test
    public void searchWithoutSearchOrRegionSendsNothingAndSavesCrashNote() throws Exception {
        // FILES_PATH starts null; building SearchActivity must set it to the app's files
        // directory, where the notes are then sought.
        Constants.FILES_PATH = null;
        Robolectric.buildActivity(SearchActivity.class).setup();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals(dir.getAbsolutePath(), Constants.FILES_PATH);

        // Both a null search and a search with no region are tried; neither may start a load, so
        // loading stays false and no total count arrives.
        Store.currentSearch = null;
        Store.search(false);
        Store.currentSearch = new Search();
        Store.search(true);
        assertFalse(Store.loading);
        assertNull(Store.currentResult.getTotalCount());

        StringBuilder notes = new StringBuilder();
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".stacktrace")) {
                notes.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        // Each case leaves its own note in a .stacktrace file; the first assertion prints all
        // notes if it fails.
        assertTrue(notes.toString(), notes.indexOf("Store.currentSearch == null") >= 0);
        assertTrue(notes.indexOf("Store.currentSearch.getRegion() == null") >= 0);
    }

    @Test
    public void writesReplaceWhatIsStored() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<Item> items = ListScreensTest.items(3);

        // Writing three items and then one leaves only that one, item 1.
        db.writeItems(items);
        db.writeItems(items.subList(1, 2));
        assertEquals(guids(items.subList(1, 2)), guids(db.getSavedItems()));
        db.writeContactedItems(items.subList(0, 2));
        assertEquals(guids(items.subList(0, 2)), guids(db.getContactedItems()));
        // An empty write clears the contacted items.
        db.writeContactedItems(new ArrayList<Item>());
        assertTrue(db.getContactedItems().isEmpty());

        // Hidden guids a and b, then c, leave only c.
        db.writeHiddenItems(new HashSet<String>(Arrays.asList("a", "b")));
        db.writeHiddenItems(new HashSet<String>(Arrays.asList("c")));
        assertEquals(new HashSet<String>(Arrays.asList("c")), db.getHiddenItems());

        // Two pending sync items followed by an empty list leave none.
        db.writeMerkzettelSyncItems(Arrays.asList(new MerkzettelSyncItem("a", true), new MerkzettelSyncItem("b", false)));
        db.writeMerkzettelSyncItems(new ArrayList<MerkzettelSyncItem>());
        assertTrue(db.getMerkzettelSyncItems().isEmpty());

        Search s = new Search();
        s.setRegion(new Region("berlin", "Berlin"));
        // Two searches, then one after changing s to Leipzig, leave one search with id leipzig.
        db.writeSearches(Arrays.asList(s, s.clone()));
        s.setRegion(new Region("leipzig", "Leipzig"));
        db.writeSearches(Arrays.asList(s));
        assertEquals(1, db.getSearches().size());
        assertEquals("leipzig", db.getSearches().get(0).getRegion().getId());

        // No contact is stored at first; writing Erika then Max keeps only Max.
        assertNull(db.getContact());
        for (String name : new String[]{"Erika", "Max"}) {
            Contact c = new Contact();
            c.setName(name);
            db.writeContact(c);
        }
        assertEquals("Max", db.getContact().getName());
    }
}

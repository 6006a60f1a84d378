package de.quamenia.android.wgapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.classes.AuthTools;
import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.DatabaseHelper;
import de.quamenia.android.wgapp.classes.DrawerCats;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.HiddenItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.MerkzettelSync;
import de.quamenia.android.wgapp.classes.SavedSearches;
import de.quamenia.android.wgapp.classes.SyncStatus;
import de.quamenia.android.wgapp.classes.Values;
import de.quamenia.android.wgapp.events.GotAuthedEvent;
import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.model.MerkzettelSyncItem;

import java.util.ArrayList;

/**
 * Global App object!-
 * This is the magically object, which has lots of different things in it.
 * It gets initialized on startup and can be used anywhere in the App for global purpose!
 * Just call GlobalApp. to check the current object.
 */
public class GlobalApp extends Application {

    /**
     * Set only in onCreate. Every save method below assumes onCreate has already run.
     */
    private static DatabaseHelper dbh;


    /**
     * One flag per kind of data, so at most one writer thread per kind runs at a time. A save
     * requested while one is running is dropped here and picked up by the re-check after that
     * write finishes. The saves that check them are synchronized, so a writer thread's re-check
     * and a save from the main thread never both pass.
     */
    private static volatile boolean searchesSavingInProgr = false;
    private static volatile boolean itemsSavingInProgr = false;
    private static volatile boolean contactedItemsSavingInProgr = false;
    private static volatile boolean lastViewedItemsSavingInProgr = false;
    private static volatile boolean syncItemsSavingInProgr = false;
    private static volatile boolean hiddenItemsSavingInProgr = false;


    /**
     * Saves all current changes to sync!
     */
    public static synchronized void saveMerkzettelSyncItems() {
        if (!syncItemsSavingInProgr) {

            // Set before the thread starts, so a second call made before the thread runs is still
            // skipped.
            syncItemsSavingInProgr = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MerkzettelSyncItem> items = new ArrayList<MerkzettelSyncItem>();

                    // Deletions go into the list before additions, each flagged by the boolean
                    // passed to MerkzettelSyncItem.
                    for (String s : MerkzettelSync.getToDelete()) {
                        items.add(new MerkzettelSyncItem(s, true));
                    }

                    for (String s : MerkzettelSync.getToAdd()) {
                        items.add(new MerkzettelSyncItem(s, false));
                    }

                    dbh.writeMerkzettelSyncItems(items);
                    // Cleared before the re-check, so the recursive call below is not rejected by
                    // the guard.
                    syncItemsSavingInProgr = false;

                    // When MerkzettelSync.isWritten() is false after this write, another save pass
                    // is started.
                    if (!MerkzettelSync.isWritten()) {
                        saveMerkzettelSyncItems();
                    }

                }
            }).start();
        }

    }

    /**
     * Saves sync status!
     */
    public static void saveSyncStatus(final SyncStatus s) {

        // Runs on the calling thread, unlike the list saves, which write on a new thread.
        dbh.writeSyncStatus(s);

    }

    /**
     * Save contact to database
     */
    public static void saveContact(Contact c) {

        // The in-memory contact is updated before the database write, so readers of Store see it
        // at once.
        Store.savedContact = c;
        dbh.writeContact(c);

    }

    /**
     * Save hidden items to database
     */
    public static synchronized void saveHiddenItems() {
        if (!hiddenItemsSavingInProgr) {

            hiddenItemsSavingInProgr = true;
            // Cleared before the copy is taken. A change made while the write runs sets the flag
            // again and triggers one more save after it.
            HiddenItems.setChanged(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbh.writeHiddenItems(HiddenItems.getHiddenItemsCopy());
                    // Reset before the changed check, so the follow-up call is accepted.
                    hiddenItemsSavingInProgr = false;
                    if (HiddenItems.isChanged()) {
                        saveHiddenItems();
                    }
                }
            }).start();
        }
    }

    /**
     * Save Searches to database
     */
    public static synchronized void saveSearches() {
        if (!searchesSavingInProgr) {
            searchesSavingInProgr = true;
            // Same clear-then-copy order as saveHiddenItems, so edits made during the write are
            // saved by a follow-up pass.
            SavedSearches.setChanged(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbh.writeSearches(SavedSearches.getSearchesCopy());
                    searchesSavingInProgr = false;
                    if (SavedSearches.isChanged()) {
                        saveSearches();
                    }

                }
            }).start();
        }

    }


    /**
     * Save contactedItems to database
     */
    public static synchronized void saveContactedItems() {
        if (!contactedItemsSavingInProgr) {
            contactedItemsSavingInProgr = true;
            ContactedItems.setChanged(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbh.writeContactedItems(ContactedItems.getContactedCopy());
                    contactedItemsSavingInProgr = false;
                    if (ContactedItems.isChanged()) {
                        saveContactedItems();
                    }
                }
            }).start();
        }
    }


    /**
     * Save lastViewedItems to database
     */
    public static synchronized void saveLastViewedItems() {
        if (!lastViewedItemsSavingInProgr) {
            lastViewedItemsSavingInProgr = true;
            LastViewedItems.setChanged(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbh.writeViewedItems(LastViewedItems.getLastViewedCopy());
                    lastViewedItemsSavingInProgr = false;
                    if (LastViewedItems.isChanged()) {
                        saveLastViewedItems();
                    }
                }
            }).start();
        }
    }

    /**
     * Save items to database
     */
    public static synchronized void saveItems() {


        if (!itemsSavingInProgr) {
            itemsSavingInProgr = true;
            // Same clear-then-copy order as saveHiddenItems, so favourites changed during the
            // write are saved by a follow-up pass.
            FavItems.setChanged(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbh.writeItems(FavItems.getFavsCopy());
                    itemsSavingInProgr = false;
                    // Repeats on any of three changed flags, not only FavItems, though only the
                    // favourites copy is written.
                    if (FavItems.isChanged() || LastViewedItems.isChanged() || ContactedItems.isChanged()) {
                        saveItems();
                    }
                }
            }).start();

        }

    }


    @Override
    public void onCreate() {
        // Order matters here. dbh must exist before the reads below. MerkzettelSync.ctx must be
        // set before addToServer or deleteFromServer is called.
        super.onCreate();

        long startTime = System.currentTimeMillis();

        //init ImageLoader
        initImageLoader();

        //init Drawcats
        DrawerCats.init(getApplicationContext());

        //Init database connection
        dbh = new DatabaseHelper(getApplicationContext());

        //read stored data from database
        SavedSearches.setSearches(dbh.getSearches());
        LastViewedItems.setLastViewed(dbh.getViewedItems());
        ContactedItems.setContacted(dbh.getContactedItems());
        HiddenItems.setHiddenItems(dbh.getHiddenItems());
        FavItems.setFavs(dbh.getSavedItems());
        Store.savedContact = dbh.getContact();
        Store.syncStatus   = dbh.getSyncStatus();

        //re-transmit sync items to server
        MerkzettelSync.ctx = this.getApplicationContext();
        // Sync items stored in the database by an earlier run are sent to the server again on
        // every start.
        ArrayList<MerkzettelSyncItem> syncItems = dbh.getMerkzettelSyncItems();
        for (MerkzettelSyncItem m : syncItems) {
            if (m.isDelete()) {
                MerkzettelSync.deleteFromServer(
                        m.getGuid());
            } else {
                MerkzettelSync.addToServer(
                        m.getGuid());
            }
        }

        AccountManager am;
        Account[] accs;

        am = AccountManager.get(this.getApplicationContext());

        // Only the first account of this type is used. No auth token is requested when there is
        // none.
        accs = am.getAccountsByType("de.quamenia.android.wgapp");

        // The sync items handed to MerkzettelSync above are sent once the token has arrived, in
        // onEvent(GotAuthedEvent).
        EventBus.getDefault().register(this);

        if (accs.length > 0) {
            Store.account = accs[0];
            Log.d("ACC", "Found account: " + Store.account.toString());
            AuthTools.getAuthToken(this);
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Log.d("TIM", "Startup: " + duration);



    }

    /**
     * The token has arrived, at start or after signing in: what MerkzettelSync holds is sent now.
     */
    public void onEvent(GotAuthedEvent e) {
        MerkzettelSync.sync();
    }

    private void initImageLoader() {
        // Two loader threads, with Values.uiloptions applied to every display call that gives no
        // options of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(2)
                .defaultDisplayImageOptions(Values.uiloptions)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}

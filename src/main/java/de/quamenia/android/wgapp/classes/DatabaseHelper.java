/*
 * Creates and opens the app's SQLite database through OrmLite and wraps one table per model class
 * in load and save methods. Each write method replaces its table's whole content: it creates the
 * table if missing, clears it and then inserts the given objects one by one. Each read method
 * returns an empty result when the table does not exist or a SQLException occurs, so callers
 * cannot tell a missing table from an empty one. DAOs are built lazily on first use and reused
 * afterwards.
 */
package de.quamenia.android.wgapp.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.model.ContactedItem;
import de.quamenia.android.wgapp.model.HiddenItem;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.MerkzettelSyncItem;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.model.ViewedItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "de.quamenia.db";
    // any time you make changes to your database objects, you may have to increase the database
    // version
    private static final int DATABASE_VERSION = 1;

    /**
     * Each DAO is null until its getter first runs; code should go through the getters, not these
     * fields.
     */
    private Dao<Item, Integer> itemDao;
    private Dao<HiddenItem, Integer> hiddenItemDao;
    private Dao<ViewedItem, Integer> viewedItemDao;
    private Dao<ContactedItem, Integer> contactedItemDao;
    private Dao<SyncStatus, Integer> syncStatusDao;
    private Dao<MerkzettelSyncItem, Integer> merkzettelSyncItemDao;
    private Dao<Search, Integer> searchesDao;
    private Dao<Contact, Integer> contactDao;

    /**
     * The null argument leaves cursor creation to SQLite's default.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Creates the tables that store the data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Tables are created in sequence; if one fails, the remaining ones are skipped and the
        // error is only logged.
        try {
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, ContactedItem.class);
            TableUtils.createTable(connectionSource, ViewedItem.class);
            TableUtils.createTable(connectionSource, HiddenItem.class);
            TableUtils.createTable(connectionSource, Search.class);
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, SyncStatus.class);
            TableUtils.createTable(connectionSource, MerkzettelSyncItem.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    /**
     * This is called when the database version is increased. Drops all tables and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        // Every table is dropped with errors ignored, so a table that does not exist does not stop
        // the rest; raising DATABASE_VERSION therefore deletes all stored data.
        try {
            TableUtils.dropTable(connectionSource, Item.class, true);
            TableUtils.dropTable(connectionSource, ContactedItem.class, true);
            TableUtils.dropTable(connectionSource, ViewedItem.class, true);
            TableUtils.dropTable(connectionSource, HiddenItem.class, true);
            TableUtils.dropTable(connectionSource, Search.class, true);
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.dropTable(connectionSource, SyncStatus.class, true);
            TableUtils.dropTable(connectionSource, MerkzettelSyncItem.class, true);
            // Recreating through onCreate keeps the table set of both methods the same, as long as
            // new model classes are added to both lists.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }

    /**
     * Lazy getter: the first call asks OrmLite for the DAO and caches it in the field, later calls
     * return the cached one; the other DAO getters below follow the same pattern.
     */
    public Dao<MerkzettelSyncItem, Integer> getMerkzettelSyncItemDao() throws SQLException {
        if (merkzettelSyncItemDao == null) {
            merkzettelSyncItemDao = getDao(MerkzettelSyncItem.class);
        }
        return merkzettelSyncItemDao;
    }

    public Dao<Item, Integer> getItemDao() throws SQLException {
        if (itemDao == null) {
            itemDao = getDao(Item.class);
        }
        return itemDao;
    }

    public Dao<HiddenItem, Integer> getHiddenItemDao() throws SQLException {
        if (hiddenItemDao == null) {
            hiddenItemDao = getDao(HiddenItem.class);
        }
        return hiddenItemDao;
    }

    public Dao<ViewedItem, Integer> getViewedItemDao() throws SQLException {
        if (viewedItemDao == null) {
            viewedItemDao = getDao(ViewedItem.class);
        }
        return viewedItemDao;
    }

    public Dao<ContactedItem, Integer> getContactedItemDao() throws SQLException {
        if (contactedItemDao == null) {
            contactedItemDao = getDao(ContactedItem.class);
        }
        return contactedItemDao;
    }

    public Dao<SyncStatus, Integer> getSyncStatusDao() throws SQLException {
        if (syncStatusDao == null) {
            syncStatusDao = getDao(SyncStatus.class);
        }
        return syncStatusDao;
    }

    public Dao<Search, Integer> getSearchesDao() throws SQLException {
        if(searchesDao == null) {
            searchesDao = getDao(Search.class);
        }
        return searchesDao;
    }


    public Dao<Contact, Integer> getContactDao() throws SQLException{
        if(contactDao == null){
            contactDao = getDao(Contact.class);
        }
        return contactDao;
    }


    /**
     * Clears the item, hidden item, search, sync status, Merkzettel sync item and contact tables
     * when they exist, keeping their schema; the viewed and contacted item tables are left as they
     * are. A failure stops at that table and is only logged.
     */
    public void deleteAll() {
        try {
            if (getItemDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, Item.class);
            if (getHiddenItemDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, HiddenItem.class);
            if (getSearchesDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, Search.class);
            if (getSyncStatusDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, SyncStatus.class);
            if (getMerkzettelSyncItemDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, MerkzettelSyncItem.class);
            if (getContactDao().isTableExists())
                TableUtils.clearTable(this.connectionSource, Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d("ORM", e.toString());
        }
    }

    /**
     * Replaces the hidden item table with one HiddenItem per guid; an empty set leaves the table
     * empty.
     */
    public void writeHiddenItems(HashSet<String> hiddenGuids) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, HiddenItem.class);
            // Clearing before inserting makes the table mirror the set exactly, so guids no longer
            // in the set disappear.
            TableUtils.clearTable(this.connectionSource, HiddenItem.class);
            for (String s : hiddenGuids) {
                // Inserts are separate statements; a failure partway leaves the earlier guids
                // written and the rest missing.
                this.getHiddenItemDao().createOrUpdate(new HiddenItem(s));
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Keeps at most one row: the table is cleared before the given status is saved, which
     * getSyncStatus relies on when it reads the first row.
     */
    public void writeSyncStatus(SyncStatus syncStatus) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SyncStatus.class);
            TableUtils.clearTable(this.connectionSource, SyncStatus.class);
            this.getSyncStatusDao().createOrUpdate(syncStatus);
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * An empty list leaves the table cleared and only logs that fact.
     */
    public void writeMerkzettelSyncItems(List<MerkzettelSyncItem> items) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MerkzettelSyncItem.class);
            TableUtils.clearTable(this.connectionSource, MerkzettelSyncItem.class);
            if(items.isEmpty())
                Log.d("SYN","All cleared");
            for (MerkzettelSyncItem m : items) {
                Log.d("SYN","writing "+m.getGuid());
                this.getMerkzettelSyncItemDao().createOrUpdate(m);
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Replaces the saved item table with the given list, storing the Item objects directly rather
     * than in a wrapper.
     */
    public void writeItems(List<Item> items) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Item.class);
            TableUtils.clearTable(this.connectionSource, Item.class);
            for (Item i : items) {
                this.getItemDao().createOrUpdate(i);
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Wraps each Item in a ViewedItem before saving, so this table holds the viewed history apart
     * from the saved items.
     */
    public void writeViewedItems(List<Item> items) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ViewedItem.class);
            TableUtils.clearTable(this.connectionSource, ViewedItem.class);
            for (Item i : items) {
                    this.getViewedItemDao().createOrUpdate(new ViewedItem(i));
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Wraps each Item in a ContactedItem; as with the other writers, a failure partway leaves a
     * partly filled table.
     */
    public void writeContactedItems(List<Item> items) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ContactedItem.class);
            TableUtils.clearTable(this.connectionSource, ContactedItem.class);
            for (Item i : items) {
                this.getContactedItemDao().createOrUpdate(new ContactedItem(i));
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Unwraps each ContactedItem row into its Item; the existence check is made on the item
     * table's DAO.
     */
    public ArrayList<Item> getContactedItems() {
        ArrayList<Item> items = new ArrayList<>();
        try {
            if (getItemDao().isTableExists()) {
                for (ContactedItem i : this.getContactedItemDao().queryForAll()) {
                    items.add(i.getItem());
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns an empty set when the table is missing or reading fails.
     */
    public HashSet<String> getHiddenItems() {
        HashSet<String> hiddenGuids = new HashSet<>();
        try {
            if (getHiddenItemDao().isTableExists()) {
                for (HiddenItem i : this.getHiddenItemDao().queryForAll()) {
                    hiddenGuids.add(i.getGuid());
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return hiddenGuids;
    }

    /**
     * Unwraps each ViewedItem row into its Item, in the order the query returns them.
     */
    public ArrayList<Item> getViewedItems() {
        ArrayList<Item> items = new ArrayList<>();
        try {
            if (getViewedItemDao().isTableExists()) {
                for (ViewedItem i : this.getViewedItemDao().queryForAll()) {
                    items.add(i.getItem());
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Copies the query result into an ArrayList so callers get the concrete type.
     */
    public ArrayList<Item> getSavedItems() {
        ArrayList<Item> items = new ArrayList<>();
        try {
            if (getItemDao().isTableExists()) {
                for (Item i : this.getItemDao().queryForAll()) {
                    items.add(i);
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return items;
    }

    public ArrayList<MerkzettelSyncItem> getMerkzettelSyncItems() {
        ArrayList<MerkzettelSyncItem> items = new ArrayList<>();
        try {
            if (getMerkzettelSyncItemDao().isTableExists()) {
                for (MerkzettelSyncItem m : this.getMerkzettelSyncItemDao().queryForAll()) {
                    items.add(m);
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Each search must have a region, since its name is read for logging before saving; only
     * SQLException is caught here, so a NullPointerException would reach the caller.
     */
    public void writeSearches(List<Search> searches) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Search.class);
            TableUtils.clearTable(this.connectionSource, Search.class);
            for (Search s : searches) {
                Log.d("SAV","Savinbg: "+s.getRegion().getName());
                this.getSearchesDao().createOrUpdate(s);
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the search table is missing or reading fails.
     */
    public ArrayList<Search> getSearches() {
        ArrayList<Search> searches = new ArrayList<>();
        try {
            if (getSearchesDao().isTableExists()) {
                for (Search s : this.getSearchesDao().queryForAll()) {
                    searches.add(s);
                }
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return searches;
    }

    /**
     * Keeps at most one contact row by clearing the table before saving the given contact.
     */
    public void writeContact(Contact contact){
        try{
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.clearTable(this.connectionSource, Contact.class);
            this.getContactDao().createOrUpdate(contact);
        }catch(SQLException e){
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts from a new SyncStatus, so callers get that default object instead of null when the
     * table is missing, empty or unreadable.
     */
    public SyncStatus getSyncStatus() {
        SyncStatus syncStatus = new SyncStatus();
        try {
            if (!this.getSyncStatusDao().isTableExists())
                return syncStatus;
            List<SyncStatus> l = this.getSyncStatusDao().queryForAll();
            // Only the first row is used; writeSyncStatus keeps the table at one row.
            if (l != null && l.size()>0) {
                syncStatus = l.get(0);
            }
        } catch (SQLException e) {
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return syncStatus;
    }
    /**
     * Unlike getSyncStatus, this returns null when no contact is stored or reading fails, so
     * callers must check for null.
     */
    public Contact getContact(){
        Contact contact = null;
        try{
            if(this.getContactDao().isTableExists()) {
                List<Contact> l = this.getContactDao().queryForAll();
                if(l!=null && l.size()>0)
                    contact = l.get(0);
            }
        }catch (SQLException e){
            Log.e("ORM", e.toString());
            e.printStackTrace();
        }
        return contact;
    }


}

/*
 * One queued change for a favourites item: its guid and whether it was deleted. ORMLite stores it
 * as a row of "MerkzettelSyncItem" with an id generated on insert.
 */
package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MerkzettelSyncItem")
public class MerkzettelSyncItem implements Serializable {

    private static final long serialVersionUID = 8795840631119274767L;

    /**
     * Set by the database on insert; there is no getter or setter for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String guid;

    /**
     * true when the item was removed and false when it was added, going by the name only.
     */
    @DatabaseField
    private boolean delete;

    /**
     * ORMLite needs a no-argument constructor to build objects from query results.
     */
    public MerkzettelSyncItem() {
    }

    public MerkzettelSyncItem(String guid, boolean delete) {
        this.setGuid(guid);
        this.setDelete(delete);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}

package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Guid of an item the user swiped away in the result list.
 */
@DatabaseTable(tableName = "HiddenItem")
public class HiddenItem implements Serializable {

    private static final long serialVersionUID = -8046275307121986093L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String guid;

    /**
     * ORMLite needs a no-argument constructor to build rows.
     */
    public HiddenItem() {
    }

    public HiddenItem(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}

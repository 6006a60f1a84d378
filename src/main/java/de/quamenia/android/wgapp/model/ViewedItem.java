package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of the last viewed list, holding the whole Item as a serialized blob.
 */
@DatabaseTable(tableName = "ViewedItem")
public class ViewedItem implements Serializable {

    private static final long serialVersionUID = 6620318455931735120L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Item item;

    /**
     * ORMLite needs a no-argument constructor to build rows.
     */
    public ViewedItem() {
    }

    public ViewedItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}

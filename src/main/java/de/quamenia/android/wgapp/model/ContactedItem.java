/*
 * Stores each contacted offer as one table row, with the whole Item in a single column.
 */
package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of the contacted list, holding the whole Item as a serialized blob.
 */
@DatabaseTable(tableName = "ContactedItem")
public class ContactedItem implements Serializable {

    private static final long serialVersionUID = -2744912056431250163L;

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * DataType.SERIALIZABLE writes the Item with Java serialization, so Item and every object it
     * holds must be Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Item item;

    /**
     * ORMLite builds rows it reads back through this no-argument constructor and then fills the
     * fields.
     */
    public ContactedItem() {
    }

    public ContactedItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}

/*
 * Describes a category with estate type, its description, name and sales type. ORMLite stores all
 * four as columns of the "Category" table, and the class is Serializable. Extra properties sit in
 * an unannotated map, so they are kept in memory and in Java serialization but never written to
 * the table.
 */
package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "Category")
public class Category implements Serializable {

    private static final long serialVersionUID = 2702502699425961640L;

    /**
     * Integer rather than int, so a missing value can stay null in memory and in the column.
     */
    @DatabaseField
    private Integer estateType;
    @DatabaseField
    private String estateTypeDescription;
    @DatabaseField
    private String name;
    @DatabaseField
    private Integer salesType;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getEstateTypeDescription() {
        return estateTypeDescription;
    }

    public void setEstateTypeDescription(String estateTypeDescription) {
        this.estateTypeDescription = estateTypeDescription;
    }

    /**
     * @return The estateType
     */
    public Integer getEstateType() {
        return estateType;
    }

    /**
     * @param estateType The estateType
     */
    public void setEstateType(Integer estateType) {
        this.estateType = estateType;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The salesType
     */
    public Integer getSalesType() {
        return salesType;
    }

    /**
     * @param salesType The salesType
     */
    public void setSalesType(Integer salesType) {
        this.salesType = salesType;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the map itself, so changes made by callers change this object.
        return this.additionalProperties;
    }

    /**
     * @param name  The name
     * @param value The value
     */
    public void setAdditionalProperties(String name, Object value) {
        // Adds one entry; a name that is already present has its value replaced.
        this.additionalProperties.put(name, value);
    }

}

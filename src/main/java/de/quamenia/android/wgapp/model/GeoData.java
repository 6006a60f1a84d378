package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Also stored inside Item as a serialized blob, including fields without a column.
 */
@DatabaseTable(tableName = "GeoData")
public class GeoData implements Serializable {

    /**
     * Changing this breaks reading GeoData blobs already stored in the Item table.
     */
    private static final long serialVersionUID = -6461541623170986310L;
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Boxed types may be null, so unboxing a getter result can throw NullPointerException.
     */
    @DatabaseField
    private Boolean environmentMap;
    @DatabaseField
    private Boolean isExact;
    @DatabaseField
    private Boolean isVisible;
    @DatabaseField
    private Double latitude;
    @DatabaseField
    private Double longitude;
    /**
     * Not a column, but serialized with the object, so values must be Serializable.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The environmentMap
     */
    public Boolean getEnvironmentMap() {
        return environmentMap;
    }

    /**
     * @param environmentMap The environmentMap
     */
    public void setEnvironmentMap(Boolean environmentMap) {
        this.environmentMap = environmentMap;
    }

    /**
     * @return The isExact
     */
    public Boolean getIsExact() {
        return isExact;
    }

    /**
     * @param isExact The isExact
     */
    public void setIsExact(Boolean isExact) {
        this.isExact = isExact;
    }

    /**
     * @return The isVisible
     */
    public Boolean getIsVisible() {
        return isVisible;
    }

    /**
     * @param isVisible The isVisible
     */
    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * @return The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @param name  The name
     * @param value The value
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

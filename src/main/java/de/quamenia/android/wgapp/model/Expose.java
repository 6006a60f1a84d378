/*
 * Holds one offer as Tools.exposeFromResult parses it from JSON with Gson. Gson creates it through
 * the implicit no-argument constructor, so every initializer below runs first. A key missing from
 * the JSON therefore leaves its "", empty list or empty nested object in place. Nested parts such
 * as price, location and energy pass come back as their own model objects. The class is
 * Serializable, so the whole graph, lists included, can travel in an intent or a blob.
 */
package de.quamenia.android.wgapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full details of one offer, loaded by its online id. Texts the screen tests with isEmpty() start
 * as "", lists start empty.
 */
public class Expose implements Serializable {

    private static final long serialVersionUID = 8130667594428310563L;

    private String guid = "";
    private String onlineId = "";
    private String referenceNumber = "";
    private String title = "";
    private String vacant = "";
    private String livingArea = "";
    /**
     * Numbers have no "" default: a missing key gives 0 here and in parkingSlots.
     */
    private int personsMax;
    private String floor = "";
    private int parkingSlots;
    private String commission = "";
    /**
     * Nested objects start as empty instances, so getPrice() and the getters after it return an
     * object when the JSON omits the part.
     */
    private Price price = new Price();
    private Location location = new Location();
    private GeoData geoData = new GeoData();
    private EnergyPass energyPass = new EnergyPass();
    private OfferContact offerContact = new OfferContact();
    private List<Description> descriptions = new ArrayList<Description>();
    private List<Equipment> equipment = new ArrayList<Equipment>();
    private List<Image> images = new ArrayList<Image>();

    public String getGuid() {
        return guid;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getVacant() {
        return vacant;
    }

    /**
     * Display text, e.g. "18 m²".
     */
    public String getLivingArea() {
        return livingArea;
    }

    public int getPersonsMax() {
        return personsMax;
    }

    public String getFloor() {
        return floor;
    }

    public int getParkingSlots() {
        return parkingSlots;
    }

    public String getCommission() {
        return commission;
    }

    public Price getPrice() {
        return price;
    }

    public Location getLocation() {
        return location;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public EnergyPass getEnergyPass() {
        return energyPass;
    }

    public OfferContact getOfferContact() {
        return offerContact;
    }

    /**
     * Returns the list itself rather than a copy, so changing it changes this expose.
     */
    public List<Description> getDescriptions() {
        return descriptions;
    }

    public List<Equipment> getEquipment() {
        return equipment;
    }

    /**
     * For example, handing this list to ImageList.setImages shares it between the two objects.
     */
    public List<Image> getImages() {
        return images;
    }
}

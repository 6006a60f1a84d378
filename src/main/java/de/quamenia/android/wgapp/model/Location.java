package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * Where an offer is. Result items carry the name (e.g. "Berlin (Mitte)"), exposes street, zip and
 * city. Stored inside Item as a serialized blob.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1938425670831297446L;

    private String name = "";
    private String street = "";
    private String zip = "";
    private String city = "";

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }
}

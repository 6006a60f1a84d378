package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * The offerer of an expose. adrGuid identifies the offerer's imprint.
 */
public class OfferContact implements Serializable {

    private static final long serialVersionUID = 3360179870613424522L;

    private String company = "";
    private String name = "";
    private String street = "";
    private String zip = "";
    private String city = "";
    private String phone = "";
    private String contactText = "";
    private String adrGuid = "";

    public String getCompany() {
        return company;
    }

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

    public String getPhone() {
        return phone;
    }

    public String getContactText() {
        return contactText;
    }

    public String getAdrGuid() {
        return adrGuid;
    }

    /**
     * True when no offerer detail (company, name, address, phone) is given.
     */
    public boolean isEmpty() {
        return company.trim().isEmpty() && name.trim().isEmpty() && street.trim().isEmpty()
                && zip.trim().isEmpty() && city.trim().isEmpty() && phone.trim().isEmpty();
    }
}

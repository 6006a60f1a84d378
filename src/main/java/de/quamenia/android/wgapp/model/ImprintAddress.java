/*
 * Holds the address and legal contact data inside an Imprint. Company, street, zip and city start
 * as "", so they are never null when the data omits them. The other fields start null and stay
 * null when missing.
 */
package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * Address and legal contact data of an offerer's imprint.
 */
public class ImprintAddress implements Serializable {

    private static final long serialVersionUID = -7484250376925506310L;

    private String company = "";
    private String street = "";
    private String zip = "";
    private String city = "";
    /**
     * From phone down, absent values are null rather than "", so test them for null before showing
     * them.
     */
    private String phone;
    private String fax;
    private String email;
    private String representant;
    private String industryControlOffice;
    private String industryControlOfficeCity;

    public String getCompany() {
        return company;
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

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getRepresentant() {
        return representant;
    }

    public String getIndustryControlOffice() {
        return industryControlOffice;
    }

    public String getIndustryControlOfficeCity() {
        return industryControlOfficeCity;
    }
}

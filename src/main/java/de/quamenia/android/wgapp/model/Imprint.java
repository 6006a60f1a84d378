/*
 * Holds an offerer's imprint, usually parsed from JSON. Only address says whether there is
 * anything to show; the other fields are extra legal details.
 */
package de.quamenia.android.wgapp.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Imprint of an offerer. Without an address there is nothing to show.
 */
public class Imprint implements Serializable {

    private static final long serialVersionUID = 4457016342969118127L;

    /**
     * It has no default, so it stays null when the data lacks it, and isEmpty then reports true.
     */
    private ImprintAddress address;
    /**
     * These four strings also have no default and may be null even when an address is present.
     */
    private String tradeRegister;
    private String valueAddedTaxId;
    private String districtCourt;
    private String customData;

    public boolean isEmpty() {
        return address == null;
    }

    @Override
    public String toString() {
        // Lists the fields by reflection, so a field added later appears without changing this
        // method.
        return ToStringBuilder.reflectionToString(this);
    }

    public ImprintAddress getAddress() {
        return address;
    }

    public String getTradeRegister() {
        return tradeRegister;
    }

    public String getValueAddedTaxId() {
        return valueAddedTaxId;
    }

    public String getDistrictCourt() {
        return districtCourt;
    }

    public String getCustomData() {
        return customData;
    }
}

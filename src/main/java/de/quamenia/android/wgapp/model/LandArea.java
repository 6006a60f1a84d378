package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * Land area of an item in m²; 0 or less means unknown. Stored inside Item as a serialized blob.
 */
public class LandArea implements Serializable {

    private static final long serialVersionUID = -6079211473850129644L;

    private double value;

    public double getValue() {
        return value;
    }
}

package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * Living area of an item in m²; 0 or less means unknown. Stored inside Item as a serialized blob.
 */
public class LivingArea implements Serializable {

    private static final long serialVersionUID = 3921560834127765413L;

    private double value;

    public double getValue() {
        return value;
    }
}

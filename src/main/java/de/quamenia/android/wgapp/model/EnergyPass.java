package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * Energy certificate of an expose. type contains "Bedarf" or "Verbrauch"; energyPassClass 0 means
 * no class, 1 to 9 stand for A+ to H; value is a German decimal with one decimal place ("132,5").
 */
public class EnergyPass implements Serializable {

    private static final long serialVersionUID = -5523906012264417018L;

    private static final String[] CLASSES = {"A+", "A", "B", "C", "D", "E", "F", "G", "H"};

    private boolean isVisible;
    private String type = "";
    private String value = "";
    private int energyPassClass;
    private boolean includesWater;

    public boolean getIsVisible() {
        return isVisible;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getEnergyPassClass() {
        return energyPassClass;
    }

    public boolean getIncludesWater() {
        return includesWater;
    }

    public boolean noValue() {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Letter of the efficiency class, e.g. "A+" for class 1; "" without a class.
     */
    public String getEnergieeffizienz() {
        return energyPassClass > 0 && energyPassClass <= CLASSES.length ? CLASSES[energyPassClass - 1] : "";
    }
}

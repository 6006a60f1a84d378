/*
 * Fixed two-way table between area values in steps of 10 m², with 0 meaning "egal", and their
 * display labels. The label list and indexOf follow the builder's insertion order, so a position
 * in one matches a position in the other.
 */
package de.quamenia.android.wgapp.model;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;

public class AreaMap {

    public static final ImmutableBiMap<Integer, String> map = new ImmutableBiMap.Builder<Integer, String>()
            .put(0, "egal")
            .put(10, "10m²")
            .put(20, "20m²")
            .put(30, "30m²")
            .put(40, "40m²")
            .put(50, "50m²")
            .put(60, "60m²")
            .put(70, "70m²")
            .put(80, "80m²")
            .put(90, "90m²")
            .put(100, "100m²")
            .put(110, "110m²")
            .put(120, "120m²")
            .put(130, "130m²")
            .put(140, "140m²")
            .put(150, "150m²")
            .put(160, "160m²")
            .put(170, "170m²")
            .put(180, "180m²")
            .put(190, "190m²")
            .put(200, "200m²")
            .build();

    /**
     * Filled once in the static block below. Guava keeps insertion order, so "egal" sits at index
     * 0.
     */
    private static ArrayList<String> values = new ArrayList<>();

    static {
        values.addAll(map.values());
    }

    /**
     * Returns the same shared list on every call, not a copy.
     */
    public static ArrayList<String> getValueList() {
        return values;
    }

    public static String getString(int area) {
        return map.get(area);
    }

    public static String getString(String area) {
        // Integer.valueOf throws NumberFormatException on non-numeric text. An unknown number
        // returns null.
        return map.get(Integer.valueOf(area));
    }

    public static int getInt(String label) {
        // An unknown label makes get return null, and unboxing it to int throws
        // NullPointerException.
        return map.inverse().get(label);
    }

    /**
     * Walks the keys in insertion order; for example indexOf(30) passes 0, 10 and 20 and returns
     * 3.
     */
    public static int indexOf(int value) {
        int index = 0;
        for (Integer key : map.keySet()) {
            // key is unboxed to int here, so the comparison is by value.
            if (key == value) {
                return index;
            }
            index++;
        }

        // Unknown values fall back to the first entry
        return 0;
    }
}

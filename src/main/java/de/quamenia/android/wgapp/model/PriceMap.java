/*
 * Fixed two-way table between monthly prices in steps of 50 €, with 0 meaning "egal", and their
 * display labels. The label list and indexOf follow the builder's insertion order, so list
 * positions and indexOf results match.
 */
package de.quamenia.android.wgapp.model;

import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;

public class PriceMap {

    public static final ImmutableBiMap<Integer, String> map = new ImmutableBiMap.Builder<Integer, String>()
            .put(0, "egal")
            .put(50, "50€")
            .put(100, "100€")
            .put(150, "150€")
            .put(200, "200€")
            .put(250, "250€")
            .put(300, "300€")
            .put(350, "350€")
            .put(400, "400€")
            .put(450, "450€")
            .put(500, "500€")
            .put(550, "550€")
            .put(600, "600€")
            .put(650, "650€")
            .put(700, "700€")
            .put(750, "750€")
            .put(800, "800€")
            .put(850, "850€")
            .put(900, "900€")
            .put(950, "950€")
            .put(1000, "1000€")
            .build();

    /**
     * Filled once in the static block below in insertion order, starting with "egal".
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

    public static String getString(int price) {
        return map.get(price);
    }

    public static String getString(String price) {
        // Integer.valueOf throws NumberFormatException on non-numeric text. A value such as 125
        // that is not a key returns null.
        return map.get(Integer.valueOf(price));
    }

    public static int getInt(String label) {
        // An unknown label makes get return null, and unboxing it to int throws
        // NullPointerException.
        return map.inverse().get(label);
    }

    /**
     * Walks the keys in order; for example indexOf(150) passes 0, 50 and 100 and returns 3, while
     * 125 matches nothing and returns 0.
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

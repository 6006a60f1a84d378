package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * One equipment feature of an expose, shown as a bullet line.
 */
public class Equipment implements Serializable {

    private static final long serialVersionUID = 7350946212288436655L;

    private String text = "";

    public String getText() {
        return text;
    }
}

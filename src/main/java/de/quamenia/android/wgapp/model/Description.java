package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * One titled text block of an expose; both parts may hold HTML.
 */
public class Description implements Serializable {

    private static final long serialVersionUID = -4283377470938652240L;

    private String title = "";
    private String text = "";

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}

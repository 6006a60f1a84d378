package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * A picture of an expose: url for the pager, xxlUrl for the full-screen gallery.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = -1720383913480652391L;

    private String url = "";
    private String xxlUrl = "";
    private String description = "";

    public String getUrl() {
        return url;
    }

    public String getXxlUrl() {
        return xxlUrl;
    }

    public String getDescription() {
        return description;
    }
}

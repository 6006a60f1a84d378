package de.quamenia.android.wgapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the pictures of an expose to the gallery as one intent extra.
 */
public class ImageList implements Serializable {

    private static final long serialVersionUID = 2958160443711532507L;

    private List<Image> images = new ArrayList<Image>();

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}

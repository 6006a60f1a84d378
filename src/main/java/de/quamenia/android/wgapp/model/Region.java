package de.quamenia.android.wgapp.model;

import java.io.Serializable;

/**
 * A place to search in. The server searches by id; name is what the user sees. Stored inside
 * Search as a serialized blob.
 */
public class Region implements Serializable {

    private static final long serialVersionUID = -3390532412826441723L;

    private String id;
    private String name;
    /**
     * Set for regions of saved searches; not part of equals and hashCode.
     */
    private boolean locallySaved;

    public Region(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocallySaved() {
        return locallySaved;
    }

    public void setLocallySaved(boolean locallySaved) {
        this.locallySaved = locallySaved;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Region other = (Region) obj;
        return (id == null ? other.id == null : id.equals(other.id))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}

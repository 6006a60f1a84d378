/*
 * Describes a change to the favourites: an item guid, a removed position, or an undo with the
 * position removed last. Fields that a constructor does not set keep their defaults, so readers
 * must check which ones apply.
 */
package de.quamenia.android.wgapp.events;

public class FavsChangedEvent {

    /**
     * Starts empty rather than null, so reading it without a null check is possible.
     */
    private String guid = "";
    private boolean undo = false;
    /**
     * Stays -1 unless an undo event or the setter supplies a position.
     */
    private int lastDeletedPos = -1;
    private int deletedPos = -1;

    public FavsChangedEvent() {

    }

    public FavsChangedEvent(String guid) {
        this.guid = guid;
    }

    public FavsChangedEvent(String guid, int deletedPos) {
        this.guid = guid;
        this.deletedPos = deletedPos;
    }

    /**
     * The argument passed here is the field itself, so lastDeletedPos keeps its default of -1.
     */
    public FavsChangedEvent(boolean undo) {
        setUndo(undo);
        setLastDeletedPos(lastDeletedPos);
    }

    public FavsChangedEvent(boolean undo, int lastDeletedPos) {
        setUndo(undo);
        setLastDeletedPos(lastDeletedPos);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isUndo() {
        return undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    public int getLastDeletedPos() {
        return lastDeletedPos;
    }

    public void setLastDeletedPos(int lastDeletedPos) {
        this.lastDeletedPos = lastDeletedPos;
    }

    public int getDeletedPos() {
        return deletedPos;
    }

    public void setDeletedPos(int deletedPos) {
        this.deletedPos = deletedPos;
    }

}

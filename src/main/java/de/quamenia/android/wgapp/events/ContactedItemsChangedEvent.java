/*
 * Carries one change to the contacted items: a removed position, or an undo flag with an index.
 * Whichever constructor is used decides which fields are meaningful.
 */
package de.quamenia.android.wgapp.events;

public class ContactedItemsChangedEvent {

    private boolean undo = false;
    private int deletedPos = -1;
    /**
     * Starts at 1, not -1, so a value of 1 alone does not show that an index was supplied.
     */
    private int lastRemovedIndex = 1;

    public ContactedItemsChangedEvent() {

    }

    /**
     * Leaves undo false and lastRemovedIndex at its default of 1.
     */
    public ContactedItemsChangedEvent(int deletedPos) {
        this.deletedPos = deletedPos;
    }

    /**
     * Leaves deletedPos at -1, so readers can tell this event apart from a removal event.
     */
    public ContactedItemsChangedEvent(boolean undo, int lastRemovedIndex) {
        this.undo = undo;
        this.lastRemovedIndex = lastRemovedIndex;
    }

    public boolean isUndo() {
        return undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    public int getLastRemovedIndex() {
        return lastRemovedIndex;
    }

    public void setLastRemovedIndex(int lastRemovedIndex) {
        this.lastRemovedIndex = lastRemovedIndex;
    }

    public int getDeletedPos() {
        return deletedPos;
    }

    public void setDeletedPos(int deletedPos) {
        this.deletedPos = deletedPos;
    }
}

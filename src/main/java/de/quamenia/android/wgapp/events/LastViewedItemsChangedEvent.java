/*
 * Signals a change to the last viewed items, either as a removed position or as an undo with the
 * position removed last. Both positions default to -1, so -1 marks a value no constructor set.
 */
package de.quamenia.android.wgapp.events;

public class LastViewedItemsChangedEvent {

    private boolean undo = false;
    private int lastDeletedPos = -1;
    private int deletedPos = -1;

    public LastViewedItemsChangedEvent() {

    }

    /**
     * Sets only deletedPos, so undo stays false and lastDeletedPos stays -1.
     */
    public LastViewedItemsChangedEvent(int deletedPos) {
        this.deletedPos = deletedPos;
    }

    /**
     * Sets only the undo fields, so deletedPos stays -1.
     */
    public LastViewedItemsChangedEvent(boolean undo, int lastDeletedPos) {
        this.undo = undo;
        this.lastDeletedPos = lastDeletedPos;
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

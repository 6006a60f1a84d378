/*
 * Keeps an in-memory list of contacted items, newest first and capped at LIMIT entries, with one
 * step of undo for the last removal. Every change sets the changed flag, posts a
 * ContactedItemsChangedEvent and asks GlobalApp to persist the list.
 */
package de.quamenia.android.wgapp.classes;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.events.ContactedItemsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

import java.util.ArrayList;

/**
 * Tool class to store recently contacted items
 */
public class ContactedItems {
    private static ArrayList<Item> contacted = new ArrayList<>();
    /**
     * Snapshot taken by removeItem and restored by undo; it starts empty, so an undo before any
     * removal leaves an empty list.
     */
    private static ArrayList<Item> back = new ArrayList<>();
    private static final int LIMIT = 100;
    private static boolean changed = false;
    private static int lastDeletedPos = -1;

    /**
     * The clone is shallow: the list is separate, but the Item objects are shared with the stored
     * list.
     */
    public static ArrayList<Item> getContactedCopy(){
        return (ArrayList<Item>)contacted.clone();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show up here.
     */
    public static void setContacted(ArrayList<Item> contacted) {
        ContactedItems.contacted = contacted;
    }

    public static void undo(){
        contacted = (ArrayList<Item>)back.clone();
        changed = true;
        EventBus.getDefault().post(new ContactedItemsChangedEvent(true, lastDeletedPos));
        GlobalApp.saveContactedItems();
    }

    /**
     * The snapshot is taken before removing so undo can bring the item back; an out-of-range pos
     * throws from ArrayList.remove after the snapshot has already been replaced.
     */
    public static void removeItem(int pos){
        back = (ArrayList<Item>)contacted.clone();
        contacted.remove(pos);
        lastDeletedPos = pos;
        changed = true;
        EventBus.getDefault().post(new ContactedItemsChangedEvent(pos));
        GlobalApp.saveContactedItems();
    }
    /**
     * A known guid moves the stored instance to the front and ignores the passed item's data; a
     * new item is cloned and inserted at index 0.
     */
    public static void addItem(Item i){
        if (isThere(i.getGuid())){
            Item j = getItemByGuid(i.getGuid());
            contacted.remove(j);
            contacted.add(0, j);
        }else {
            Item j = i.clone();
            contacted.add(0, j);
            trim();
        }
        changed = true;
        EventBus.getDefault().post(new ContactedItemsChangedEvent());
        GlobalApp.saveContactedItems();
    }

    /**
     * Drops the single entry at index LIMIT; since addItem adds one at a time, 101 entries become
     * 100 by losing the oldest.
     */
    private static void trim(){
        if (contacted.size()>LIMIT){
            contacted.remove(LIMIT);
        }
    }

    /**
     * Scans a clone rather than the live list, logging each title on the way.
     */
    public static boolean isThere(String guid){
        boolean found = false;
        ArrayList<Item> copy = (ArrayList<Item>)contacted.clone();
        for (Item i : copy){
            Log.d("DAT","       "+i.getTitle());
            if (i.getGuid().equals(guid)){
                found = true;
                break;
            }
        }
        return found;
    }
    private static Item getItemByGuid(String guid){
        for (Item i : contacted){
            if (i.getGuid().equals(guid))
                return i;
        }
        return null;
    }
    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        ContactedItems.changed = changed;
    }
}

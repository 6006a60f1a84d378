/*
 * Keeps the recently viewed items, newest first, capped at LIMIT entries. Viewing an item again
 * moves its stored entry to the front instead of adding a second one. removeItem snapshots the
 * list so undo can put it back. Each change sets the changed flag, saves through GlobalApp and
 * posts a LastViewedItemsChangedEvent.
 */
package de.quamenia.android.wgapp.classes;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.events.LastViewedItemsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

import java.util.ArrayList;

public class LastViewedItems {

	/**
	 * Maximum number of entries kept; trim removes anything past it.
	 */
	private static final int LIMIT = 20;
	private static ArrayList<Item> lastViewed = new ArrayList<Item>();
	private static ArrayList<Item> back = new ArrayList<Item>();
	private static int lastDeletedPos = -1;

	private static boolean changed = false;

	public static ArrayList<Item> getLastViewed() {
		return lastViewed;
	}

	public static void setLastViewed(ArrayList<Item> lastViewed) {
		LastViewedItems.lastViewed = lastViewed;
	}

	public static boolean contains(String guid) {

		for (Item i : lastViewed) {
			if (i.getGuid().equals(guid))
				return true;
		}

		return false;
	}

	public static ArrayList<Item> getLastViewedCopy() {
		return (ArrayList<Item>) lastViewed.clone();
	}

	public static Item getItem(int pos) {
		return lastViewed.get(pos);
	}

	/**
	 * Restores the list as it was before the latest removeItem; lastDeletedPos tells listeners
	 * where the entry reappears.
	 */
	public static void undo() {
		lastViewed = (ArrayList<Item>) back.clone();
		changed = true;
		GlobalApp.saveLastViewedItems();
		EventBus.getDefault().post(new LastViewedItemsChangedEvent(true, lastDeletedPos));
	}

	public static void removeItem(int pos) {
		back = (ArrayList<Item>) lastViewed.clone();
		lastViewed.remove(pos);
		lastDeletedPos = pos;
		changed = true;
		GlobalApp.saveLastViewedItems();
		EventBus.getDefault().post(new LastViewedItemsChangedEvent(pos));
	}

	public static void addItem(Item i) {
		if (isThere(i.getGuid())) {
			Log.d("ZZR", "Pulling up");
			// The entry already stored is moved rather than the passed item, so its data stays as
			// first recorded.
			Item j = getItemByGuid(i.getGuid());
			lastViewed.remove(j);
			lastViewed.add(0, j);
		} else {
			// A clone is stored, so later changes to the caller's item do not reach the list.
			Item j = i.clone();
			lastViewed.add(0, j);
			trim();
		}

		Log.d("LAS", "Item: " + i.getTitle());

		changed = true;
		GlobalApp.saveLastViewedItems();
		EventBus.getDefault().post(new LastViewedItemsChangedEvent());
	}

	private static void trim() {
		// Only a new entry grows the list, and only by one, so removing index LIMIT is enough:
		// with 21 entries the oldest, at index 20, is dropped.
		if (lastViewed.size() > LIMIT) {
			lastViewed.remove(LIMIT);
		}
	}

	private static boolean isThere(String guid) {
		for (Item i : lastViewed) {
			if (i.getGuid().equals(guid))
				return true;
		}
		return false;
	}

	private static Item getItemByGuid(String guid) {
		for (Item i : lastViewed) {
			if (i.getGuid().equals(guid))
				return i;
		}
		return null;
	}

	public static boolean isChanged() {
		return changed;
	}

	public static void setChanged(boolean changed) {
		LastViewedItems.changed = changed;
	}

}

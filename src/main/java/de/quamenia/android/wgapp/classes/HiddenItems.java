/*
 * Keeps the set of hidden item guids in memory. add and remove each set the changed flag, save
 * through GlobalApp and post a HiddenItemsChangedEvent so views can refresh.
 */
package de.quamenia.android.wgapp.classes;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.events.HiddenItemsChangedEvent;

import java.util.HashSet;

public class HiddenItems {

	/**
	 * Hidden items is a hashset containing the guids
	 * of items that have been hidden to the user
	 */
	private static HashSet<String> hiddenItems = new HashSet<String>();
	private static boolean changed = false;

	/**
	 * Returns a shallow copy, so callers can iterate while the set changes.
	 */
	public static HashSet<String> getHiddenItemsCopy() {
		return (HashSet<String>) hiddenItems.clone();
	}

	public static void setHiddenItems(HashSet<String> hiddenItems) {
		HiddenItems.hiddenItems = hiddenItems;
	}

	public static void add(String guid) {
		// Adding a guid that is already hidden, or removing one that is not, still saves and posts
		// the event.
		hiddenItems.add(guid);
		setChanged(true);
		GlobalApp.saveHiddenItems();
		EventBus.getDefault().post(new HiddenItemsChangedEvent());
	}

	public static void remove(String guid) {
		hiddenItems.remove(guid);
		setChanged(true);
		GlobalApp.saveHiddenItems();
		EventBus.getDefault().post(new HiddenItemsChangedEvent());
	}

	public static boolean contains(String guid) {
		return ((HashSet<String>) hiddenItems.clone()).contains(guid);
	}

	public static boolean isChanged() {
		return changed;
	}

	public static void setChanged(boolean changed) {
		HiddenItems.changed = changed;
	}

}

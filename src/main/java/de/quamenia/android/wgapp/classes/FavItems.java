/*
 * Holds the favourite items in one static list, newest first, and keeps it in step with the server
 * list. Each add or remove posts a FavsChangedEvent, sets the changed flag, saves through
 * GlobalApp and queues the same change with MerkzettelSync. removeFav snapshots the list first so
 * undo can restore it. compareToFavsFromServer drops local entries whose guid the server no longer
 * lists.
 */
package de.quamenia.android.wgapp.classes;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.events.FavsChangedEvent;
import de.quamenia.android.wgapp.model.Item;

import java.util.ArrayList;
import java.util.HashSet;

public class FavItems {

	/**
	 * Newest entries sit at index 0 because addFav inserts there.
	 */
	private static ArrayList<Item> favs = new ArrayList<Item>();
	private static ArrayList<Item> favsBack;
	private static boolean changed = false;
	private static int lastDeletedPos = -1;

	/**
	 * Unlike the other mutators, this does not set changed, save, or queue any server change, and
	 * it also drops the undo snapshot.
	 */
	public static void clear() {
		favs = new ArrayList<Item>();
		favsBack = null;
		EventBus.getDefault().post(new FavsChangedEvent(""));
	}

	/**
	 * Restores the list as it was before the latest removeFav and queues the guid back at
	 * lastDeletedPos for server add. After several removals in a row, only the last one is undone.
	 */
	public static void undo() {
		favs = (ArrayList<Item>) favsBack.clone();
		EventBus.getDefault().post(new FavsChangedEvent(true, lastDeletedPos));
		changed = true;
		GlobalApp.saveItems();
		String restoredGuid = favs.get(lastDeletedPos).getGuid();
		MerkzettelSync.addToServer(restoredGuid);
	}

	public static ArrayList<Item> getFavsCopy() {
		return (ArrayList<Item>) favs.clone();
	}

	public static ArrayList<Item> getFavs() {
		return favs;
	}

	public static void setFavs(ArrayList<Item> favs) {
		FavItems.favs = favs;
	}

	public static int size() {
		return favs.size();
	}

	public static Item getItem(int pos) {
		return favs.get(pos);
	}

	/**
	 * Guids are collected first and removed afterwards, so the list is not changed while it is
	 * scanned. Each removal also queues a server delete and replaces the undo snapshot.
	 */
	public static void compareToFavsFromServer(ArrayList<Item> serverFavs) {
		HashSet<String> serverFavsGuids = new HashSet<String>();

		Log.d("MER", "compareToFavsFromServer, serverFavs size: " + serverFavs.size());

		HashSet<String> toDelete = new HashSet<String>();
		for (Item i : FavItems.getFavsCopy()) {
			Log.d("MER", "In local: " + i.getGuid());
		}

		for (Item i : serverFavs)
			serverFavsGuids.add(i.getGuid());

		for (Item i : FavItems.getFavsCopy()) {
			Log.d("MER", "from server: " + i.getGuid());
			if (!serverFavsGuids.contains(i.getGuid())) {
				Log.d("MER", "To delete: " + i.getGuid());
				toDelete.add(i.getGuid());
			}
		}

		for (String guid : toDelete) {
			FavItems.removeFav(guid);
		}
	}

	public static void addFav(Item i) {
		Log.d("FAV", "Adding " + i.getTitle());

		// A guid already present is ignored, so adding the same item again sends nothing.
		if (!FavItems.contains(i.getGuid())) {
			favs.add(0, i);
			EventBus.getDefault().post(new FavsChangedEvent(i.getGuid()));
			changed = true;
			GlobalApp.saveItems();

			MerkzettelSync.addToServer(i.getGuid());
		}
	}

	public static boolean contains(String guid) {
		Log.d("MER", "Check if contains " + guid);
		for (Item i : favs) {
			Log.d("MER", "   against " + i.getGuid());
			if (i.getGuid().equals(guid)) {
				Log.d("MER", "true");
				return true;
			}
		}
		Log.d("MER", "false");
		return false;
	}

	public static void removeFav(String guid) {
		Log.d("KKK", "Deleting item " + guid);
		favsBack = (ArrayList<Item>) favs.clone();

		// index counts the entries before the first matching guid; for guids a, b, c and "b" it
		// ends at 1.
		int index = 0;
		for (Item i : favs) {
			if (i.getGuid().equals(guid))
				break;
			index++;
		}
		favs.remove(index);
		lastDeletedPos = index;
		EventBus.getDefault().post(new FavsChangedEvent(guid, index));
		changed = true;
		GlobalApp.saveItems();

		MerkzettelSync.deleteFromServer(guid);
	}

	public static boolean isChanged() {
		return changed;
	}

	public static void setChanged(boolean nchanged) {
		changed = nchanged;
	}

}

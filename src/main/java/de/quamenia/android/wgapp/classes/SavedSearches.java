/*
 * Keeps the saved searches, newest first, capped at SAVEDSEARCHES_LIMIT, and identifies a search
 * by its hashCode rather than by object identity. Adding a search whose hash is already present
 * replaces the old entry and moves it to the front with a fresh last-seen date. After each list
 * change searchedRegions is rebuilt, and most changes save through GlobalApp and post a
 * MeineSuchenChangedEvent. removeSearch snapshots the list for a one-step undo.
 */
package de.quamenia.android.wgapp.classes;

import de.greenrobot.event.EventBus;
import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.events.MeineSuchenChangedEvent;
import de.quamenia.android.wgapp.model.Region;
import de.quamenia.android.wgapp.model.Search;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class SavedSearches {

	private static ArrayList<Search> searches = new ArrayList<Search>();
	private static ArrayList<Search> searchesBack = new ArrayList<Search>();
	/**
	 * Rebuilt from searches on every list change and keyed by region name, so searches that share
	 * a region name give one entry.
	 */
	private static LinkedHashMap<String, Region> searchedRegions = new LinkedHashMap<String, Region>();

	private final static int limit = Settings.SAVEDSEARCHES_LIMIT;

	private static boolean changed = false;

	public static LinkedHashMap<String, Region> getSearchedRegions() {
		return searchedRegions;
	}

	public static Search getSimilar(Search s) {
		for (Search search : searches) {
			if (s.hashCode() == search.hashCode()) {
				return search;
			}
		}
		return null;
	}

	/**
	 * Resets undo and regions and flags a change, but neither saves nor posts an event.
	 */
	public static void clear() {
		searches = new ArrayList<Search>();
		searchesBack = new ArrayList<Search>();
		updateRegions();
		changed = true;
	}

	public static ArrayList<Search> getSearchesCopy() {
		return (ArrayList<Search>) searches.clone();
	}

	/**
	 * Restores the list as it was before the latest removeSearch. Because updateSearch also
	 * removes, undo after adding an existing search again brings back its old entry.
	 */
	public static void undo() {
		searches = (ArrayList<Search>) searchesBack.clone();
		changed = true;
		GlobalApp.saveSearches();
		updateRegions();
		EventBus.getDefault().post(new MeineSuchenChangedEvent());
	}

	public static ArrayList<Search> getSearches() {
		return searches;
	}

	public static void setSearches(ArrayList<Search> searches) {
		SavedSearches.searches = searches;
		updateRegions();
	}

	public static Date getLastSeenDateForSearch(int hash) {
		for (Search s : getSearchesCopy()) {
			if (hash == s.hashCode())
				return s.getLastSeen();
		}
		return null;
	}

	/**
	 * Called only for a search whose hash is present: the old entry is removed, then addSearch,
	 * now finding no match, inserts the passed object at the front. The save and the event
	 * therefore run both inside and after this call.
	 */
	private static void updateSearch(Search s) {
		Log.d("DAT", "Updating search: " + getSearchByHash(s.hashCode()).toString());

		s.setLastSeen(Tools.getDate());

		removeSearch(s.hashCode());
		addSearch(s);

		Log.d("DAT", "Now last seen: " + s.getLastSeen().toGMTString());
	}

	public static String getSsDesc() {
		String st = "";
		int c = 0;
		for (Search s : searches) {
			st += c + ": " + s.desc() + "\n";
			c++;
		}
		return st;
	}

	public static void addSearch(Search newSearch) {
		Log.d("DAT", "Adding search");
		if (isThere(newSearch)) {
			updateSearch(newSearch);
		} else {
			Log.d("SSS", "Adding search: " + newSearch.toString());
			// A search that arrives with a last-seen date keeps it; otherwise it starts at now.
			if (newSearch.getLastSeen() == null)
				newSearch.setLastSeen(Tools.getDate());
			searches.add(0, newSearch);
			trim();
		}
		changed = true;
		GlobalApp.saveSearches();
		updateRegions();
		EventBus.getDefault().post(new MeineSuchenChangedEvent());
		Log.d("DBH", "Size: " + searches.size());
	}

	public static void setLastSeenForSearch(Search search) {
		Log.d("DAT", "SetLastseen for " + search.toString() + " to " + Tools.getDate());
		search.setLastSeen(Tools.getDate());
		changed = true;
		GlobalApp.saveSearches();
	}

	public static Search getSearchByHash(int hash) {
		for (Search search : searches) {
			if (search.hashCode() == hash) {
				return search;
			}
		}
		return null;
	}

	public static void removeSearch(int hash) {
		// An unknown hash leaves the list unchanged, but the snapshot, the save and the event
		// still happen.
		Search toRemove = getSearchByHash(hash);
		searchesBack = (ArrayList<Search>) searches.clone();
		searches.remove(toRemove);
		changed = true;
		GlobalApp.saveSearches();

		updateRegions();

		EventBus.getDefault().post(new MeineSuchenChangedEvent());
	}

	public static boolean isThere(Search search) {
		for (Search f : searches) {
			if (f.hashCode() == search.hashCode()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isChanged() {
		return changed;
	}

	public static void setChanged(boolean changed) {
		SavedSearches.changed = changed;
	}

	/**
	 * Only updates the stored object; it neither sets changed nor saves.
	 */
	public static void setCountForSearch(int hash, int totalCount) {
		Search s = getSearchByHash(hash);
		if (s != null) {
			s.setTotalCount(totalCount);
			s.setTotalCountIsFresh(true);
			Log.d("OOO", "TC refreshed for search " + s.toString());
		}
	}

	private static void updateRegions() {
		searchedRegions.clear();
		for (Search s : searches) {
			if (s.getRegion() != null) {
				Region r = s.getRegion();
				// Each region of a saved search is marked as saved locally before it is listed.
				r.setLocallySaved(true);
				searchedRegions.put(r.getName(), r);
			}
		}
		Log.d("REG", "searched regions: " + searchedRegions.size());
	}

	private static void trim() {
		// With limit 10, inserting an eleventh search removes the one at index 10, the oldest.
		if (searches.size() > limit) {
			Log.d("TIM", "Trim");
			searches.remove(limit);
			Log.d("TIM", "Size: " + searches.size());
		}
	}

}

/*
 * Holds app-wide tuning values as static fields; times are in milliseconds, so CACHE_TTL of 600000
 * ms is ten minutes.
 */
package de.quamenia.android.wgapp.classes;

public class Settings {

	public static int DEBUG_LVL = 0;
	public static int PAGE_SIZE = 500;
	/**
	 * Copied from PAGE_SIZE when the class loads, so later changes to PAGE_SIZE do not reach these
	 * fields.
	 */
	public static int PAGE_SIZE_TAB = PAGE_SIZE;
	public static int PAGE_SIZE_PHONE = PAGE_SIZE;
	
	public static int LIST_LOADMORE_THRESHOLD = 1;
	public static int SAVEDSEARCHES_LIMIT = 10;
	public static int EXPOSEPAGER_LOADMORE_THRESHOLD = 5;
	public static int CACHE_SIZE = 20;
	public static int CACHE_TTL = 10 * 60 * 1000;

	public static final int MERKZETTEL_SYNC_INTERVAL = 5 * 60 * 1000;
	
}

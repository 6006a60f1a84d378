/*
 * Mirrors local favourite changes to the server list and pulls that list back. FavItems calls
 * addToServer or deleteFromServer, which move the guid into one queue and call sync. sync saves
 * the queues, tries makeAdd then makeDelete, and asks getMerkzettelFromServer for the server list
 * only when both queues are empty. Each request's success handler clears the guids it sent and
 * calls sync again, so queued work drains one request at a time. The fetched list flows back into
 * FavItems, whose changes can queue further requests.
 */
package de.quamenia.android.wgapp.classes;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.quamenia.android.wgapp.GlobalApp;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.model.Item;
import de.quamenia.android.wgapp.model.Result;

import java.util.HashSet;

import org.apache.http.Header;

/**
 * Queues favourite guids for server add and delete and sends each queue as one batched request,
 * with at most one request in flight, so an add and a delete of the same guid reach the server in
 * order. A guid stands in one queue only. Guids leave a queue only after the server confirms them.
 */
public class MerkzettelSync {

	/**
	 * makeAdd and makeDelete each check both the add and delete flags, so at most one write
	 * request runs; getZettelIsRunning keeps fetches from overlapping.
	 */
	private static boolean addIsRunning = false;
	private static boolean delIsRunning = false;
	private static boolean getZettelIsRunning = false;

	/**
	 * Used by the 400 handling in getMerkzettelFromServer for AccountManager and the token
	 * request, so it must be set before that runs.
	 */
	public static Context ctx;

	private static HashSet<String> toDelete = new HashSet<String>();
	private static HashSet<String> toAdd = new HashSet<String>();

	/**
	 * Time of the last successful fetch in epoch milliseconds; 0 means the first check always
	 * passes the interval.
	 */
	private static double lastZettelSync = 0;
	
	/**
	 * False while queue changes have not yet been saved; sync sets it true after saving.
	 */
	private static boolean isWritten = true;

	public static boolean isSynced() {
		return toDelete.isEmpty() && toAdd.isEmpty();
	}

	public static HashSet<String> getToDelete() {
		return (HashSet<String>) toDelete.clone();
	}

	public static HashSet<String> getToAdd() {
		return (HashSet<String>) toAdd.clone();
	}

	public static void sync() {
		Log.d("SYN", "Sync");
		// Without a session key nothing is saved or sent, and the queues stay in memory.
		if (!Store.iWsessionKey.isEmpty()) {
			GlobalApp.saveMerkzettelSyncItems();
			isWritten = true;
			
			// makeAdd goes first; if it starts a request, makeDelete sees addIsRunning and waits
			// until the add success handler calls sync again.
			makeAdd();
			makeDelete();

			if (isSynced()) {
				getMerkzettelFromServer();
			}
		}
	}

	public static void deleteFromServer(String guid) {
		toAdd.remove(guid);
		toDelete.add(guid);
		Log.d("MER", "Delete: " + guid);
		isWritten = false;
		sync();
	}

	public static void addToServer(String guid) {
		toDelete.remove(guid);
		toAdd.add(guid);
		Log.d("MER", "Add: " + guid);
		isWritten = false;
		sync();
	}

	private static void makeAdd() {
		// The snapshot fixes which guids this request covers, so guids queued while it runs stay
		// in toAdd for the next round.
		final HashSet<String> toAddCopy = (HashSet<String>) toAdd.clone();
		if (!toAddCopy.isEmpty() && !addIsRunning && !delIsRunning) {
			Log.d("SYN", "makeAdd");
			String url = Values.URL_MERKZETTEL + Store.iWsessionKey + "/" + "merkerlist?id=";
			for (String s : toAddCopy) {
				url += s + ",";
			}
			// Drops the trailing comma: guids a and b give "...merkerlist?id=a,b", in the set's
			// iteration order.
			url = url.substring(0, url.length() - 1);
			Log.d("MER", "URL: " + url.replace(Store.iWsessionKey, "***"));

			addIsRunning = true;

			Tools.getClient().put(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					addIsRunning = false;
					Log.d("MER", "Add succ");
					for (String s : toAddCopy) {
						toAdd.remove(s);
					}
					Log.d("SYN", "	Add done");
					sync();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					addIsRunning = false;
					Log.d("MER", "Add fail");
				}
			});
		}
	}

	private static void makeDelete() {
		final HashSet<String> toDeleteCopy = (HashSet<String>) toDelete.clone();
		if (!toDeleteCopy.isEmpty() && !delIsRunning && !addIsRunning) {
			Log.d("SYN", "makeDelete");
			String url = Values.URL_MERKZETTEL + Store.iWsessionKey + "/" + "merkerlist?id=";
			for (String s : toDeleteCopy) {
				url += s + ",";
			}
			url = url.substring(0, url.length() - 1);
			Log.d("MER", "URL: " + url.replace(Store.iWsessionKey, "***"));

			delIsRunning = true;

			Tools.getClient().delete(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					delIsRunning = false;
					for (String s : toDeleteCopy) {
						toDelete.remove(s);
					}
					Log.d("SYN", "	Delete done");
					sync();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					delIsRunning = false;
				}
			});
		}
	}

	private static void getMerkzettelFromServer() {

		// check for last merkzettel sync
		boolean syncWasDoneRecently = System.currentTimeMillis() - lastZettelSync < Settings.MERKZETTEL_SYNC_INTERVAL;

		if (!getZettelIsRunning && !syncWasDoneRecently) {
			String url = Values.URL_MERKZETTEL + Store.iWsessionKey + "/merkerlist?ps=100&cp=1";

			Log.d("SYN", "Get Merkzettel, url_ " + url.replace(Store.iWsessionKey, "***"));

			getZettelIsRunning = true;

			Tools.getClient().get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					getZettelIsRunning = false;
					lastZettelSync = System.currentTimeMillis();
					Log.d("SYN", "	got Merkzettel");
					String resp = new String(responseBody);
					Log.d("MER", "resp: " + resp);
					Result merkZettelItems = new Gson().fromJson(resp, Result.class);
					Log.d("MER", "result: " + merkZettelItems.toString());

					// addFav skips guids already present, and each new one is also queued for add
					// to the server.
					for (Item i : merkZettelItems.getItems())
						FavItems.addFav(i);

					// On the first fetch, local favourites are only merged; from the second fetch
					// on, local entries missing on the server are removed.
					if (Store.syncStatus.isFirstMerkzettelSyncDone()) {
						FavItems.compareToFavsFromServer(merkZettelItems.getItems());
					}
					Store.syncStatus.setFirstMerkzettelSyncDone(true);
					GlobalApp.saveSyncStatus(Store.syncStatus);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					getZettelIsRunning = false;

					Log.d("MER", "Fail code " + statusCode);
					if (responseBody != null){
						Log.d("MER", "resp: " + new String(responseBody));

					}

					// A 400 is handled as an expired session: the token is invalidated, the keys
					// are cleared, and sync runs again once a new token arrives.
					if (statusCode == 400) {
						AccountManager.get(ctx).invalidateAuthToken("de.quamenia.android.wgapp",
								Tools.getCombinedKey(Store.iWAuthToken, Store.iWsessionKey));
						AuthTools.clearKeys();
						AuthTools.addOnSuccessListener(new AuthTools.OnSuccessListener() {

							@Override
							public void onSuccess() {
								MerkzettelSync.sync();
							}
						});
						AuthTools.getAuthToken(ctx);
					}
				}
			});
		}
	}

	public static boolean isWritten() {
		return isWritten;
	}

	public static void setWritten(boolean isWritten) {
		MerkzettelSync.isWritten = isWritten;
	}

}

/*
 * ORMLite maps this class to the SyncStatus table with a generated id and one flag. MerkzettelSync
 * sets the flag after the first fetch and prunes local favourites only once it is true.
 */
package de.quamenia.android.wgapp.classes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * This class keeps track of the sync status of
 * the Merkzettel
 */
@DatabaseTable(tableName = "SyncStatus")
public class SyncStatus implements Serializable {

	private static final long serialVersionUID = -1962330015968849813L;

	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private boolean firstMerkzettelSyncDone;
		
	/**
	 * A new status starts with the first sync marked as not done.
	 */
	public SyncStatus() {
		firstMerkzettelSyncDone = false;
	}

	public boolean isFirstMerkzettelSyncDone() {
		return firstMerkzettelSyncDone;
	}
	
	public void setFirstMerkzettelSyncDone(boolean firstMerkzettelSyncDone) {
		this.firstMerkzettelSyncDone = firstMerkzettelSyncDone;
	}
}

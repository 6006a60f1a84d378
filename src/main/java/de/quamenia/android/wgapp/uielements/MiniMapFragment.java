package de.quamenia.android.wgapp.uielements;

import android.support.v4.app.Fragment;

/**
 * Small map area inside an expose; a tap on it is handed to its CustomClickListener (e.g. to open
 * the full map).
 */
public class MiniMapFragment extends Fragment {

	/**
	 * Told when the mini map is tapped.
	 */
	public static abstract class CustomClickListener {
		public abstract void onClick();
	}
}

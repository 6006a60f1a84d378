package de.quamenia.android.wgapp.uielements;

import android.support.v4.app.Fragment;

/**
 * Small map area inside an expose. What a tap on it does (e.g. open the full map) is a
 * CustomClickListener.
 */
public class MiniMapFragment extends Fragment {

	/**
	 * Told when the mini map is tapped.
	 */
	public static abstract class CustomClickListener {
		public abstract void onClick();
	}
}

package de.quamenia.android.wgapp.uielements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

	private CustomClickListener customClickListener;

	public void setCustomClickListener(CustomClickListener listener) {
		customClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customClickListener != null) {
					customClickListener.onClick();
				}
			}
		});
		return frame;
	}
}

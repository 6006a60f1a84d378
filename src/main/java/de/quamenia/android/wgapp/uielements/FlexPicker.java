/*
 * A NumberPicker whose positions index a list of labels: with three values the range is 0 to 2,
 * and getCustomValue returns the label at the current position.
 */
package de.quamenia.android.wgapp.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class FlexPicker extends NumberPicker {

	private ArrayList<String> values;

	public FlexPicker(Context context) {
		super(context);
	}

	public FlexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexPicker(Context context, ArrayList<String> values) {
		super(context);
		this.values = values;
		this.setMaxValue(values.size() - 1);
		this.setDisplayedValues(values.toArray(new String[values.size()]));
	}

	public String getCustomValue() {
		// This needs values set through the list constructor or setCustomValues; with the other
		// constructors values is null.
		return values.get(getValue());
	}

	public void setCustomValues(ArrayList<String> values) {
		this.values = values;
		// The old labels go first, so a longer list never raises the maximum past them.
		this.setDisplayedValues(null);
		this.setMaxValue(values.size() - 1);
		this.setDisplayedValues(values.toArray(new String[values.size()]));
	}
}

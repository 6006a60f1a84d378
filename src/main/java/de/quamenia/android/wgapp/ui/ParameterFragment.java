/*
 * Shows a filter dialog with two range bars, one for room size and one for price, which edit a
 * copy of the shared current search. Each bar change is snapped to steps of 5 and shown as text,
 * with "egal" for an open end. If the snapped values differ from the stored ones, the change also
 * starts a count request, and the answer becomes the button label. The four min/max fields carry
 * the selection between the listeners, state saving and buildSearch. Pressing the button stores
 * the built search in Store.currentSearch and reports request code 2 with RESULT_OK to the target
 * fragment before dismissing.
 */
package de.quamenia.android.wgapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.Store;
import de.quamenia.android.wgapp.classes.Log;
import de.quamenia.android.wgapp.classes.Tools;
import de.quamenia.android.wgapp.model.Search;
import de.quamenia.android.wgapp.uielements.RangeSeekBar;

import org.apache.http.Header;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class ParameterFragment extends RoboDialogFragment {

    @InjectView(R.id.qmrangelayout)
    FrameLayout qmrangelayout;

    @InjectView(R.id.pricerangelayout)
    FrameLayout pricerangelayout;

    @InjectView(R.id.qmtext)
    TextView qmText;

    @InjectView(R.id.pricetext)
    TextView priceText;

    @InjectView(R.id.okayButton)
    Button okayButton;

    /**
     * Handle of the latest count request; quickCheck cancels it before starting a new one, so an
     * older answer cannot overwrite the label.
     */
    RequestHandle quickCheckHandle;

    RangeSeekBar<Integer> qmRange;
    RangeSeekBar<Integer> priceRange;

    /**
     * Top ends of the two bars; a thumb at the top means no upper limit and is stored as 0.
     */
    private int qmUpperLimit = 100;
    private int priceUpperLimit = 500;

    /**
     * Grid that normalize snaps bar values to.
     */
    private int stepsize = 5;

    /**
     * Current normalized selection, written by the bar listeners and read by buildSearch and
     * onSaveInstanceState.
     */
    private int minQm = 0;
    private int maxQm = 0;
    private int minPr = 0;
    private int maxPr = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_parameter, null);

        getDialog().setTitle("Ergbnisse filtern");

        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);

        return v;
    }

    /**
     * Saves the in-progress selection so a recreated dialog restores it instead of the values in
     * Store.currentSearch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("minQm", minQm);
        outState.putInt("maxQm", maxQm);
        outState.putInt("minPr", minPr);
        outState.putInt("maxPr", maxPr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MMM", "minqm: " + minQm);
        Log.d("MMM", "SIS null? " + (savedInstanceState == null));

        qmRange = new RangeSeekBar<Integer>(0, qmUpperLimit, getActivity());
        qmRange.setNotifyWhileDragging(true);

        // After recreation the saved minimum wins; otherwise the current search's minimum is used.
        minQm = (savedInstanceState == null) ? Store.currentSearch.getMinRoomsize() : savedInstanceState.getInt("minQm");
        qmRange.setSelectedMinValue(minQm);

        // A stored maximum of 0 means no limit and puts the thumb at the top. buildSearch writes a
        // top value back as 0.
        maxQm = (Store.currentSearch.getMaxRoomsize() == 0) ? qmUpperLimit : Store.currentSearch.getMaxRoomsize();
        // A saved maximum overrides the value from the search, including the top value that means
        // no limit.
        if(savedInstanceState != null) maxQm = savedInstanceState.getInt("maxQm");
        qmRange.setSelectedMaxValue(maxQm);

        final RangeSeekBar.OnRangeSeekBarChangeListener<Integer> qmListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                Integer normMin = normalize(minValue);
                Integer normMax = normalize(maxValue);

                String text;

                // Example: min 0 and max 100 gives "egal - egal", and min 20 and max 100 gives "20
                // - egal".
                if(normMin == 0 && normMax == qmUpperLimit) text = "egal - egal";
                else if(normMin == 0) text = "egal - " + normMax;
                else if(normMax == qmUpperLimit) text = normMin + " - egal";
                else text = normMin + " - " + normMax;

                qmText.setText(text);

                // Only a real change of the snapped values sends a new count request, so drag
                // events within the same step of 5 cost no network call.
                if(normMin != minQm || normMax != maxQm) {
                    minQm = normMin;
                    maxQm = normMax;
                    quickCheck();
                } else {
                    minQm = normMin;
                    maxQm = normMax;
                }
            }
        };

        qmRange.setOnRangeSeekBarChangeListener(qmListener);
        qmrangelayout.addView(qmRange);

        priceRange = new RangeSeekBar<Integer>(0, priceUpperLimit, getActivity());
        priceRange.setNotifyWhileDragging(true);

        minPr = (savedInstanceState == null) ? Store.currentSearch.getMinPrice() : savedInstanceState.getInt("minPr");
        priceRange.setSelectedMinValue(minPr);

        maxPr = (Store.currentSearch.getMaxPrice() == 0) ? priceUpperLimit : Store.currentSearch.getMaxPrice();
        if(savedInstanceState != null) maxPr = savedInstanceState.getInt("maxPr");
        priceRange.setSelectedMaxValue(maxPr);

        final RangeSeekBar.OnRangeSeekBarChangeListener<Integer> priceListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                Integer normMin = normalize(minValue);
                Integer normMax = normalize(maxValue);

                String text;

                if(normMin == 0 && normMax == priceUpperLimit) text = "egal - egal";
                else if(normMin == 0) text = "egal - " + normMax;
                else if(normMax == priceUpperLimit) text = normMin + " - egal";
                else text = normMin + " - " + normMax;

                priceText.setText(text);

                if(normMin != minPr || normMax != maxPr) {
                    minPr = normMin;
                    maxPr = normMax;
                    quickCheck();
                } else {
                    minPr = normMin;
                    maxPr = normMax;
                }
            }
        };

        priceRange.setOnRangeSeekBarChangeListener(priceListener);
        pricerangelayout.addView(priceRange);

        // Runs both listeners once with the restored positions to fill the range texts; a request
        // follows only where snapping changed a value.
        qmListener.onRangeSeekBarValuesChanged(qmRange, qmRange.getSelectedMinValue(), qmRange.getSelectedMaxValue());
        priceListener.onRangeSeekBarValuesChanged(priceRange, priceRange.getSelectedMinValue(), priceRange.getSelectedMaxValue());

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new search replaces the shared one before the target fragment is told, since
                // ResultFragment rebuilds its list from Store.currentSearch on request code 2.
                Store.currentSearch = buildSearch();
                getTargetFragment().onActivityResult(2, Activity.RESULT_OK, null);
                getDialog().dismiss();
            }
        });

        // do a quick check for initial button text
        quickCheck();
    }

    /**
     * Integer division truncates before round sees the value, so this rounds down to a multiple of
     * stepsize: 47 / 5 is 9, giving 45.
     */
    private int normalize(int value) {
        return java.lang.Math.round(value/stepsize)*stepsize;
    }

    /**
     * Builds on a clone, so Store.currentSearch stays unchanged until the button is pressed; for
     * example maxPr 500 becomes 0 and maxPr 450 stays 450.
     */
    private Search buildSearch() {
        Search s = Store.currentSearch.clone();
        s.setMinPrice(minPr);
        s.setMaxPrice(maxPr == priceUpperLimit ? 0 : maxPr);
        s.setMinRoomsize(minQm);
        s.setMaxRoomsize(maxQm == qmUpperLimit ? 0 : maxQm);
        return s;
    }

    /**
     * Asks the server how many hits the current selection would give and shows that count on the
     * button.
     */
    private void quickCheck() {

        if(quickCheckHandle != null) quickCheckHandle.cancel(true);

        // Resets the label while the new count is pending.
        okayButton.setText("Übernehmen");

        final String url = Tools.makeSearchUrl(buildSearch(), 1, 0, true);

        Log.d("BMW", "Zimmer min " + minQm);
        Log.d("BMW", "Zimmer max " + maxQm);
        Log.d("BMW", "Preis min " + minPr);
        Log.d("BMW", "Preis max " + maxPr);

        quickCheckHandle = Tools.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response body is read as the decimal number of hits.
                final int count = Integer.valueOf(new String(responseBody));
                Log.d("REW", "Count " + count + " for " + url);
                if(count == 0) {
                    okayButton.setText("Keine Treffer");
                } else {
                    okayButton.setText(count + " Treffer anzeigen");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

}

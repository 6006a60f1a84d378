package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the expose's picture pager: the image of the "imageUrl" argument; a tap is passed
 * to the OnKlickListener.
 */
public class PagerPictureFragment extends BaseFragment {

    public interface OnKlickListener {
        public void onKlick();
    }

    private OnKlickListener onKlickListener;

    public void setOnKlickListener(OnKlickListener listener) {
        this.onKlickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView iv = new ImageView(getActivity());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages restored by the pager after recreation have no listener.
                if (onKlickListener != null) {
                    onKlickListener.onKlick();
                }
            }
        });
        ImageLoader.getInstance().displayImage(getArguments().getString("imageUrl"), iv);
        return iv;
    }
}

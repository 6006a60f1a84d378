/*
 * Shows one picture: setUri stores the address, and onCreateView hands it to the shared
 * ImageLoader for display in the layout's MyPhotoView.
 */
package de.quamenia.android.wgapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.quamenia.android.wgapp.R;
import de.quamenia.android.wgapp.uielements.MyPhotoView;

public class PictureFragment extends BaseFragment {

    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photoviewlayout, null);
        MyPhotoView mpv = (MyPhotoView)v.findViewById(R.id.myphotoview);
        ImageLoader.getInstance().displayImage(url, mpv);
        return v;
    }

    /**
     * Must be called before the view is created, since onCreateView reads url only there.
     */
    public void setUri(String uri) {
        this.url = uri;
    }
}

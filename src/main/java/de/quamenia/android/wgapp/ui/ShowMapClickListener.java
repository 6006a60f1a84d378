/*
 * Passes a mini map click on to the given ExposeFragment's showMap, which opens the map screen for
 * the loaded expose.
 */
package de.quamenia.android.wgapp.ui;

import de.quamenia.android.wgapp.uielements.MiniMapFragment;

class ShowMapClickListener extends MiniMapFragment.CustomClickListener {
    ShowMapClickListener(ExposeFragment ef) {
        exposeFragment=ef;
    }

    final ExposeFragment exposeFragment;


    @Override
    public void onClick() {
        exposeFragment.showMap();
    }
}

// Stand-in for Google Maps' SupportMapFragment: a plain FrameLayout view holding one GoogleMap for the fragment's life.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (mMap == null) {
            mMap = new GoogleMap(view);
        } else {
            mMap.attach(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        super.onDestroy();
    }

    /** Null until the fragment's view exists. */
    public GoogleMap getMap() {
        return getView() != null ? mMap : null;
    }
}

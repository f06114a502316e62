/*
 * Full-screen slide for the help pager. newInstance puts the drawable id into the fragment
 * arguments, and onCreateView builds an ImageView from that id.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One help slide: shows a single image.
 */
public class HelpSlideFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    public static HelpSlideFragment newInstance(int imageRes) {
        HelpSlideFragment f = new HelpSlideFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so a fragment the system recreates still
        // finds its image.
        args.putInt(ARG_IMAGE, imageRes);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout; FIT_CENTER scales the whole image into the view while
        // keeping its proportions.
        ImageView vImage = new ImageView(getActivity());
        vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        vImage.setImageResource(getArguments().getInt(ARG_IMAGE));
        return vImage;
    }
}

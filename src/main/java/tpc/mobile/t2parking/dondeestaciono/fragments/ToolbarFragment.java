package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import tpc.mobile.t2parking.dondeestaciono.ToolbarActivity;

/**
 * Base abstract class for our fragments that make use of Activities that inherit from
 * {@link tpc.mobile.t2parking.dondeestaciono.ToolbarActivity}. The subclass needs to override {@link
 * #bindToolbar(Toolbar)} to set up their own toolbars.
 */
public abstract class ToolbarFragment extends Fragment {

    /**
     * bindToolbar runs only when the host activity is a ToolbarActivity. Otherwise it is never
     * called.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (ToolbarActivity.class.isInstance(getActivity())) {
            ToolbarActivity ta = (ToolbarActivity) getActivity();
            Toolbar toolbar = ta.getToolbar();
            bindToolbar(toolbar);
        }
    }

    /**
     * Implementers should bind any bindable views to the toolbar.
     *
     * @param toolbar The activity's toolbar.
     */
    protected abstract void bindToolbar(Toolbar toolbar);
}

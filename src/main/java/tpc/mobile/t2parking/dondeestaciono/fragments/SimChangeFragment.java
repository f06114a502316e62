/*
 * Shows the screen used after a SIM change, with texts chosen from the device's current SIM state.
 * Once the activity is ready, it hides the loading panel, clears the stored push registration
 * (token, sent flag and status) and calls updateState with the state string given to newInstance.
 * The Next button panel is shown only when the SIM is ready and that string is LOADED. Pressing
 * Next checks again that the SIM is ready, marks the session for re-initialisation, starts
 * AuthActivity and finishes the current activity.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alteria.utils.ViewUtils;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class SimChangeFragment extends Fragment implements View.OnClickListener {


	private RelativeLayout vPaneTitle;
	private TextView vTitle;
	private ScrollView vScrollView;
	private TextView vMsg1;
	private TextView vMsg2;
	private RelativeLayout vLoadingPanel;
	private ProgressBar vLoading;
	private TextView vLoadingMsg;
	private RelativeLayout vPanelBtn;
	private Button vBtnNext;
	/**
	 * State string handed to newInstance. It is kept in a plain field, not in the fragment
	 * arguments, and updateState compares it with LOADED to decide whether the Next panel is
	 * shown.
	 */
	String mSs;

	public static SimChangeFragment newInstance(String ss) {
		SimChangeFragment fragment = new SimChangeFragment();
		fragment.mSs = ss;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sim_change_alert, container, false);
		vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
		vTitle = (TextView) v.findViewById(R.id.vTitle);
		vScrollView = (ScrollView) v.findViewById(R.id.vScrollView);
		vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
		vMsg2 = (TextView) v.findViewById(R.id.vMsg2);
		vLoadingPanel = (RelativeLayout) v.findViewById(R.id.vLoadingPanel);
		vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
		vLoadingMsg = (TextView) v.findViewById(R.id.vLoadingMsg);
		vPanelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
		vBtnNext = (Button) v.findViewById(R.id.vBtnNext);
		vBtnNext.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loading panel is hidden at start, and nothing in this fragment shows it again.
		ViewUtils.gone(vLoadingPanel);
		// the SIM changed: drop the registered push token so it gets registered again
		GCMPreferences.setSendTokenToServer(getActivity(), false);
		GCMPreferences.setStatus(getActivity(), GCMPreferences.GCMStatus.NONE);
		GCMPreferences.setToken(getActivity(), null);

		updateState(mSs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vBtnNext:
			// The SIM state is read again on click rather than reused from updateState, since it
			// can change while the screen is open. Any state other than ready makes the click do
			// nothing.
			TelephonyManager telephoneMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephoneMgr.getSimState();
		    switch (simState) {
		    	case TelephonyManager.SIM_STATE_READY:
		        	// The auth state is stored before AuthActivity starts, so it is already in
		        	// place when that activity runs. finish() removes this screen from the back
		        	// stack.
		        	SessionStore.setAuthState(getActivity(), AuthActivity.AuthState.REINIT);
			    	Intent intent = new Intent(getActivity(),AuthActivity.class);
			    	startActivity(intent);
			    	getActivity().finish();
		        	break;
		    }
			break;
		}
	}


	/**
	 * Sets the title icon, title and both messages for absent, PIN-locked, PUK-locked and ready
	 * SIM states, formatting the app name into the second message. Any other state leaves the
	 * views as they already are.
	 */
	public void updateState(String ss) {
		TelephonyManager telephoneMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		int simState = telephoneMgr.getSimState();
	    switch (simState) {
	        case TelephonyManager.SIM_STATE_ABSENT:
	        	vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_sim_white_48dp, 0, 0, 0);
	        	vTitle.setText(R.string.sim_change_absent_title);
	        	vMsg1.setText(R.string.sim_change_absent_msg1);
	        	vMsg2.setText(String.format(getString(R.string.sim_change_absent_msg2), getString(R.string.app_name)));
	    		ViewUtils.gone(vPanelBtn);
	            break;
	        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	        	vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sim_card_alert_white_48dp, 0, 0, 0);
	        	vTitle.setText(R.string.sim_change_pinrequierd_title);
	        	vMsg1.setText(R.string.sim_change_pinrequierd_msg1);
	        	vMsg2.setText(String.format(getString(R.string.sim_change_pinrequierd_msg2), getString(R.string.app_name)));
	    		ViewUtils.gone(vPanelBtn);
	        	break;
	        // This case sets no icon, so the title keeps the drawable it already had.
	        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
	        	vTitle.setText(R.string.sim_change_pinbloqueado_title);
	        	vMsg1.setText(R.string.sim_change_pinbloqueado_msg1);
	        	vMsg2.setText(String.format(getString(R.string.sim_change_pinbloqueado_msg2), getString(R.string.app_name)));
	    		ViewUtils.gone(vPanelBtn);
	        	break;
	        case TelephonyManager.SIM_STATE_READY:
	        	vTitle.setText(R.string.sim_change_newpin_title);
	        	vTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sim_card_white_48dp, 0, 0, 0);
	        	vMsg1.setText(R.string.sim_change_newpin_msg1);
	        	vMsg2.setText(String.format(getString(R.string.sim_change_newpin_msg2), getString(R.string.app_name)));
	    		// Example: a ready SIM with ss "LOADED" shows the panel. A ready SIM with any
	    		// other value, or null, leaves the panel's visibility unchanged rather than hiding
	    		// it.
	    		if ("LOADED".equals(ss)) {
	    			ViewUtils.visible(vPanelBtn);
	    		}
	        	break;
	    }

	}

}

/*
 * Shows a BuyProcessFragment built from the launching intent's extras: plate, minutes, time, cost
 * and plaza id, plus a location in the DondeEstaciono flavor. When the fragment accepts the
 * purchase, its result intent is returned to the caller with RESULT_OK. Back presses are ignored,
 * so the listener is the one exit point shown here. The toolbar is exposed to others through
 * ToolbarActivity.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import tpc.mobile.t2parking.dondeestaciono.fragments.BuyProcessFragment;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;

public class BuyProcessActivity extends ActionBarActivity implements ToolbarActivity {
	public static final String TAG_BUY_LOADING = "TAG_BUY_LOADING";
	
	private TextView vText;
	private Button vBtnOk;
	private Toolbar vToolbar;

    /**
     * Boxed Doubles so that a missing coordinate, or any coordinate outside the DondeEstaciono
     * flavor, is passed to the fragment as null rather than 0.
     */
    private Double mLat;
    private Double mLng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_process);
		
		Matricula matricula = (Matricula) getIntent().getSerializableExtra("plate");
		// A missing mins or cost extra becomes 0, while a missing plate, time or plazaId becomes
		// null.
		int mins = getIntent().getIntExtra("mins", 0);
		Calendar time = (Calendar) getIntent().getSerializableExtra("time");
		float cost = getIntent().getFloatExtra("cost", 0);
		String plazaId = (String) getIntent().getSerializableExtra("plazaId");

        // Dondeestaciono
        if (AppUtils.isDondeEstacionoFlavor()) {
            if (getIntent().hasExtra("lat")) {
                mLat = getIntent().getDoubleExtra("lat", 0);
            }
            if (getIntent().hasExtra("lng")) {
                mLng = getIntent().getDoubleExtra("lng", 0);
            }
        }

		vToolbar = (Toolbar)findViewById(R.id.vAppBar);
		setSupportActionBar(vToolbar);

		getSupportActionBar().setTitle(null);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BuyProcessFragment fragment;

        if (savedInstanceState != null) {
            // Recreated: the fragment manager has restored the fragment, but not its listener.
            fragment = (BuyProcessFragment) fm.findFragmentByTag(TAG_BUY_LOADING);
        } else if (AppUtils.isDondeEstacionoFlavor()) {
            fragment = BuyProcessFragment.newInstance(matricula, mins, time, cost, plazaId, mLat, mLng);
        } else {
            fragment = BuyProcessFragment.newInstance(matricula, mins, time, cost, plazaId);
        }

        // Set on both the new and the restored fragment. On acceptance, the fragment's intent
        // becomes this activity's result and the activity closes.
        fragment.setBuyProccessListener(new BuyProcessFragment.BuyProccessListener() {
            @Override
            public void onBuyTicketAccepted(Intent data) {
                setResult(RESULT_OK, data);
                finish();
            }
        });

		// Only added on first creation; a restored fragment is already attached, and adding it
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			ft.add(R.id.vContainer, fragment,TAG_BUY_LOADING);
			ft.addToBackStack(TAG_BUY_LOADING);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// block backpress	
	}

	@Override
	public Toolbar getToolbar() {
		return vToolbar;
	}
}

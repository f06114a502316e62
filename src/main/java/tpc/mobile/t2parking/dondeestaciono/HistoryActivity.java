/*
 * Shows HistoryFragment in a container under a toolbar. Both the toolbar arrow and the Back key
 * close the activity.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tpc.mobile.t2parking.dondeestaciono.fragments.HistoryFragment;

public class HistoryActivity extends ActionBarActivity implements ToolbarActivity
{
	public static final String TAG_HISTORY_LIST    = "TAG_HISTORY_LIST";
	private Toolbar vToolbar;
	private Button vBtnOk;
	private TextView vText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);


		vToolbar    = (Toolbar) findViewById(R.id.vAppBar);
		setSupportActionBar(vToolbar);
		getSupportActionBar().setTitle(null);
		vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		vToolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Insert, only on first creation: after recreation the fragment manager restores the list.
		if (savedInstanceState == null) {
			FragmentManager fm  = getSupportFragmentManager();

			FragmentTransaction ft  = fm.beginTransaction();
			// The tag lets the fragment be found again through the fragment manager. The
			// transaction is also added to the back stack.
			ft.add(R.id.vContainer, HistoryFragment.newInstance(), TAG_HISTORY_LIST);
			ft.addToBackStack(TAG_HISTORY_LIST);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishing directly keeps the first Back press from popping the fragment transaction and
		// leaving an empty container.
		finish();
	}

	@Override
	public Toolbar getToolbar() {
		return this.vToolbar;
	}
}

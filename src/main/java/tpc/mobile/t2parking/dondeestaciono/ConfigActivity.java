/*
 * Lets the user change the default number of minutes and choose the default plate. Minute changes
 * are saved through SessionStore, and a plate choice moves the selected flag between Matricula
 * records. Each change adds a boolean extra to dataResult. When the user leaves, the activity
 * returns RESULT_OK with that intent only if at least one extra was added, so the calling screen
 * can tell which settings changed.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteria.utils.InputUtils;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.adapters.PlateSpinnerAdapter;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class ConfigActivity extends ActionBarActivity implements ToolbarActivity, View.OnClickListener
{
	/**
	 * Holds the "changesPlate" and "changesDefaultTime" flags. It is created in onCreate before
	 * any listener that writes to it, and onBackPressed reads it.
	 */
	public Intent dataResult;
    private Toolbar vToolbar;
    private TextView vMins;
    private ImageView vBtnSub;
    private ImageView vBtnAdd;

    private Spinner vSpinnerPlates;
    private PlateSpinnerAdapter mPlatesAdapter;


    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

        vToolbar    = (Toolbar) findViewById(R.id.vAppBar);
        setSupportActionBar(vToolbar);
        getSupportActionBar().setTitle(null);
        vToolbar.setTitle(R.string.settings_ab_title);
        vToolbar.setLogo(null);
        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        vMins    = (TextView) findViewById(R.id.vMins);
        vBtnSub    = (ImageView) findViewById(R.id.vBtnSub);
        vBtnAdd    = (ImageView) findViewById(R.id.vBtnAdd);

        vBtnAdd.setOnClickListener(this);
        vBtnSub.setOnClickListener(this);


        // The stored default is shown as the starting value. addMins and subMins later read the
        // current value back from vMins rather than from the store.
        final int defaultMins = SessionStore.getDefaultMins(this);
        InputUtils.setNum(vMins, defaultMins);


        // Bind vSpinnerPlates
        final List<Matricula> matriculas    = Matricula.listAll(Matricula.class);

        vSpinnerPlates  = (Spinner) findViewById(R.id.vSpinnerPlates);
        // Spinner positions match the indexes of the matriculas list, so the position passed to
        // onItemSelected maps straight to the adapter item.
        mPlatesAdapter  = new PlateSpinnerAdapter(this, 0, matriculas);
        vSpinnerPlates.setAdapter(mPlatesAdapter);

        dataResult      = new Intent();

        Matricula mDefault      = Matricula.getDefault();
        if (mDefault != null)
        {
            // indexOf depends on Matricula equality to find the default record in this newly
            // loaded list.
            final int index = matriculas.indexOf(mDefault);
            vSpinnerPlates.setSelection(index);
            // The same selection is queued again on the spinner's message queue, so it is applied
            // immediately and once more after the spinner's pending work has run.
            vSpinnerPlates.post(new Runnable() {
                @Override
                public void run() {
                    vSpinnerPlates.setSelection(index);
                }
            });

            // The listener is attached only when a default plate exists, and after the initial
            // selection has been set.
            vSpinnerPlates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    Matricula m = mPlatesAdapter.getItem(position);

                    // The old default is cleared before the chosen plate is marked. If the user
                    // picks the same plate, it is cleared and then set back to true.
                    Matricula defaultMatricula      = Matricula.getDefault();
                    if (defaultMatricula != null) {
                        defaultMatricula.selected = false;
                        defaultMatricula.save();
                    }
                    m.selected  = true;
                    m.save();


                    dataResult.putExtra("changesPlate", true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
	}

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.vBtnSub: subMins();
                break;

            case R.id.vBtnAdd: addMins();
                break;
        }
    }

    @Override
    public Toolbar getToolbar() {
        return vToolbar;
    }

    /**
     * Increases the value by BUY_STEP_MINS and saves it only while it is below BUY_MAX_MINS. For
     * example, one step below the maximum, a tap reaches the maximum and further taps leave it
     * unchanged, yet the display is still rewritten and the flag still set.
     */
    private void addMins()
    {
        Integer mins    = InputUtils.getInt(vMins);
        if (mins < Consts.BUY_MAX_MINS) {
            mins            += Consts.BUY_STEP_MINS;

            SessionStore.setDefaultMins(this, mins);
        }

        InputUtils.setNum(vMins, mins);

        dataResult.putExtra("changesDefaultTime", true);
    }

    /**
     * Mirrors addMins going downward, bounded by BUY_MIN_MINS. At the minimum, a tap saves nothing
     * but still sets "changesDefaultTime".
     */
    private void subMins()
    {
        Integer mins          = InputUtils.getInt(vMins);
        if (mins > Consts.BUY_MIN_MINS) {
            mins            -= Consts.BUY_STEP_MINS;

            SessionStore.setDefaultMins(this, mins);
        }

        InputUtils.setNum(vMins, mins);

        dataResult.putExtra("changesDefaultTime", true);
    }

    @Override
    public void onBackPressed() {
        // If no extra was added, no result is set and finish leaves the activity's default result,
        // RESULT_CANCELED.
        if (dataResult != null && dataResult.getExtras() != null && !dataResult.getExtras().isEmpty()) {
            setResult(RESULT_OK, dataResult);
        }
        finish();
    }
}

/*
 * Hosts the plate screens: a list fragment added at start, and a detail fragment that replaces it
 * for an existing plate or, with a null plate, for a new one. Fragments build up a result intent
 * through getResult, and back navigation returns it to the caller as RESULT_OK once it holds
 * extras. A back press finishes the activity when the top back stack entry's tag is the list's
 * tag, and otherwise pops one fragment.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import tpc.mobile.t2parking.dondeestaciono.fragments.MatriculasFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.PlateDetailFragment;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.FragmentUtils;

public class MatriculasActivity extends ActionBarActivity implements ToolbarActivity {

    public static final String TAG_PLATES = "TAG_PLATES";
    public static final String TAG_PLATE_DETAIL = "TAG_PLATE_DETAIL";

    private Toolbar vToolbar;
    private Intent dataResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matriculas);

        vToolbar = (Toolbar) findViewById(R.id.vAppBar);

        setSupportActionBar(vToolbar);

        vToolbar.setTitle("");
        vToolbar.setSubtitle(null);
        getSupportActionBar().setTitle(R.string.plate_plates_ab_title);

        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The later null title leaves the action bar with no title, overriding the string resource
        // set above.
        getSupportActionBar().setTitle(null); //disable title

        // On recreation the fragment manager restores the list and its back stack entry, so the
        // list is added only on the first creation.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.vContainer, MatriculasFragment.newInstance(), TAG_PLATES);
            ft.addToBackStack(TAG_PLATES);
            ft.commit();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return this.vToolbar;
    }

    public void goToPlateDetail(Matricula m) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.vContainer, PlateDetailFragment.newInstance(m), TAG_PLATE_DETAIL);
        ft.addToBackStack(null); //unnamed back stack entry
        ft.commit();
    }

    public void goToNewPlate() {
        //open plate detail for new plate
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.vContainer, PlateDetailFragment.newInstance(null), TAG_PLATE_DETAIL);
        // Unlike the entry added for an existing plate, this back stack entry is named with the
        // detail tag.
        ft.addToBackStack(TAG_PLATE_DETAIL);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // The intent is returned to the caller only after extras have been put into it.
        if (dataResult != null && !dataResult.getExtras().isEmpty()) {
            this.setResult(RESULT_OK, dataResult);
        }
        String tag = FragmentUtils.peekTag(this);

        // A null tag never matches, so in that case the back press is passed on to the default
        // handling.
        if (TAG_PLATES.equalsIgnoreCase(tag)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void backToMatriculas() {
        FragmentUtils.backToTag(this, TAG_PLATES);
    }

    /**
     * Created on the first call and then shared, so every caller adds extras to the same intent
     * that onBackPressed returns.
     */
    public Intent getResult() {
        if (dataResult == null) {
            dataResult = new Intent();
        }
        return dataResult;
    }

}

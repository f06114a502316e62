/*
 * Shows the terms screen: it inflates its layout, installs the toolbar as the action bar with a
 * fixed title and a back arrow, and wires the OK button. Both the arrow and the button leave the
 * screen.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TermsActivity extends ActionBarActivity implements View.OnClickListener{

    //=============================================================================================
    //COMPONENTES
    //=============================================================================================
    private Button          vBtnOk;
    private Toolbar         vToolbar;
    private TextView        vText;
    //=============================================================================================
    //LIFECYCLE
    //=============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        vToolbar = (Toolbar) findViewById(R.id.vAppBar);
        setSupportActionBar(vToolbar);
        // The action bar title is cleared and the title is then set on the toolbar itself, so only
        // the terms title string shows.
        getSupportActionBar().setTitle(null);
        vToolbar.setTitle(R.string.terms_ab_title);
        vToolbar.setSubtitle(null);
        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The navigation arrow routes through onBackPressed, so it behaves like the system back
        // key rather than calling finish directly.
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vText   = (TextView)findViewById(R.id.vText);
        vBtnOk  = (Button)findViewById(R.id.vBtnOk);
        // The activity is its own click listener, so the button's clicks reach onClick below.
        vBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled; a click from any other view with this listener does
        // nothing.
        switch (v.getId()){
            case R.id.vBtnOk:
                finish();
                break;
        }
    }

}

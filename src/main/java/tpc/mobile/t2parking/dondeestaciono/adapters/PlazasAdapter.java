/*
 * Lists parking zones, one TextView per row, each showing the zone label after a fixed prefix.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;

public class PlazasAdapter extends BaseAdapter<Plaza>{
    public PlazasAdapter(Context context, List<Plaza> items) {
        super(context, 0, items);
    }

    @Override
    protected View newView(int position, ViewGroup parent, Plaza item) {
        View v = mInflater.inflate(R.layout.row_plazas, parent, false);
        ViewHolder h = new ViewHolder();
        h.vPlazaName     = (TextView) v.findViewById(R.id.vPlazaName);
        v.setTag(h);
        return v;
    }

    @Override
    protected void bindView(View v, Plaza item, int position) {
        ViewHolder h = (ViewHolder) v.getTag();
        // The prefix is a literal in code, not a string resource, so it does not change with the
        // device language.
        h.vPlazaName.setText("Plaza: " + item.label);
        // The Plaza is stored on the text view so code that gets this view can read back which
        // zone it shows.
        h.vPlazaName.setTag(item);
    }

    //=========================================================================================================
    //ViewHolder
    //=========================================================================================================
    public class    ViewHolder{
        public TextView vPlazaName;
    }
}

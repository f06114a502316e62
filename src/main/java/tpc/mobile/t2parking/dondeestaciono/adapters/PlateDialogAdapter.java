/*
 * Fills each row of a plate-choosing list with a PlateView that shows the plate value and its
 * label. The holder is created in newView and read back in bindView.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class PlateDialogAdapter extends BaseAdapter<Matricula>{
    /**
     * The resource is only handed to BaseAdapter; newView always inflates row_matriculas_spinner
     * whatever value is given here.
     */
    public PlateDialogAdapter(Context context, int resource, List<Matricula> items) {
        super(context, resource, items);
    }

    @Override
    protected View newView(int position, ViewGroup parent, Matricula item) {
        View v = mInflater.inflate(R.layout.row_matriculas_spinner, parent, false);
        ViewHolder holder   = new ViewHolder();
        holder.vPlate       = (PlateView)v.findViewById(R.id.vPlate);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View v, Matricula item, int position) {
        ViewHolder h = (ViewHolder)v.getTag();
        h.vPlate.setPlateVal(item.getVal());
        h.vPlate.getPlateLbl().setText(item.lbl);
    }

    private static  class ViewHolder {
        PlateView vPlate;
    }
}

/*
 * Feeds plates to a spinner. Its closed view and its dropdown rows use different layouts but the
 * same holder type and the same binding of plate value and label. Each path stores its holder as
 * the view's tag when it builds the row and reads it back when binding.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class PlateSpinnerAdapter extends SpinnerBaseAdapter<Matricula>{
    public PlateSpinnerAdapter(Context context, int resource, List<Matricula> items) {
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

    /**
     * The dropdown rows get their own layout. The holder still finds a PlateView with the same
     * vPlate id there.
     */
    @Override
    protected View newViewDropdown(int position, ViewGroup parent, Matricula item) {
        View v = mInflater.inflate(R.layout.row_matriculas_spinner_drop_down, parent, false);
        ViewHolder holder   = new ViewHolder();
        holder.vPlate       = (PlateView)v.findViewById(R.id.vPlate);
        v.setTag(holder);
        return v;
    }

    /**
     * Binds exactly like the closed view, so an entry shows the same text when open and when
     * chosen.
     */
    @Override
    protected void bindViewDropdown(View v, Matricula item, int position) {
        ViewHolder h = (ViewHolder)v.getTag();
        h.vPlate.setPlateVal(item.getVal());
        h.vPlate.getPlateLbl().setText(item.lbl);
    }

    private static  class ViewHolder {
        PlateView vPlate;
    }
}

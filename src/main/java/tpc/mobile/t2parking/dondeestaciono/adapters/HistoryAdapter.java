/*
 * Builds the rows of a list of past parking tickets. newView inflates a row and keeps its child
 * views in a holder stored as the view's tag. bindView reads that holder back and fills it from
 * one HistoryTicket: the plate, its label, the start and end times, a status icon and an optional
 * parking zone.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.ViewUtils;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.HistoryTicket;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

/**
 * Passes 0 as the layout resource to BaseAdapter, since newView inflates row_history itself.
 */
public class HistoryAdapter extends BaseAdapter<HistoryTicket>{
    private Resources mResources;
    public HistoryAdapter(Context context, List<HistoryTicket> items) {
        super(context, 0, items);
        mResources = getContext().getResources();
    }

    @Override
    protected View newView(int position, ViewGroup parent, HistoryTicket item) {
        View v = mInflater.inflate(R.layout.row_history, parent, false);
        ViewHolder h = new ViewHolder();
        h.vPlate    = (PlateView)v.findViewById(R.id.vPlate);
        h.vInit     = (TextView)v.findViewById(R.id.vInit);
        h.vEnd      = (TextView)v.findViewById(R.id.vEnd);
        h.vIco      = (ImageView)v.findViewById(R.id.vIco);
        h.vLblPlaza = (TextView)v.findViewById(R.id.vLblPlaza);
        h.vPlaza    = (TextView)v.findViewById(R.id.vPlaza);
        v.setTag(h);
        return v;
    }

    @Override
    protected void bindView(View v, HistoryTicket item, int position) {
        // The cast only holds for views built by newView, which always tags the row with a
        // ViewHolder.
        ViewHolder h = (ViewHolder) v.getTag();
        h.vPlate.setPlateVal(item.plate);
        // The label is looked up from the plate text; when no Matricula matches, the label view is
        // hidden rather than left with old text.
        Matricula matricula = Matricula.find(item.plate);
        if(matricula != null){
            h.vPlate.getPlateLbl().setText(matricula.lbl);
            ViewUtils.visible(h.vPlate.getPlateLbl());
        }else {
            ViewUtils.gone(h.vPlate.getPlateLbl());
        }
        h.vInit.setText(Consts.SDF_DATE_HH_MM.format(item.start));
        h.vEnd.setText(Consts.SDF_DATE_HH_MM.format(item.end));
        // Status -1, 0 and 1 each pick an icon; any other value leaves whatever image the view
        // already had.
        switch (item.getStatusInt()){
            case -1:
                h.vIco.setImageResource(R.drawable.ic_ticket_vigentes);
                break;
            case 0:
                h.vIco.setImageResource(R.drawable.ic_ticket_activos);
                break;
            case 1:
                h.vIco.setImageResource(R.drawable.ic_ticket_vencidos);
                break;
        }

        // When the ticket has no plaza, both the value and its caption are hidden together.
        if(item.plaza != null){
            h.vPlaza.setText(item.plaza.label);
            ViewUtils.visible(h.vPlaza, h.vLblPlaza);
        }else {
            ViewUtils.gone(h.vPlaza, h.vLblPlaza);
        }
    }

    //========================================================================================
    //VIEW HOLDER
    //========================================================================================
    private class ViewHolder{
        public PlateView    vPlate;
        public TextView     vInit;
        public TextView     vEnd;
        public ImageView    vIco;
        public TextView     vPlaza;
        public TextView     vLblPlaza;
    }
}

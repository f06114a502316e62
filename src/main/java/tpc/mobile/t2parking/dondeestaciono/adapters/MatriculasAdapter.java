/*
 * Lists the user's saved plates and lets one be marked as the default through a radio-style button
 * on each row. bindView tags that button with its Matricula and gives it a listener shared by
 * every row. On a click the listener clears and saves the currently selected plate, then marks and
 * saves the clicked one. It then redraws the list and tells the registered
 * OnMatriculaDefaultListener. The selected flag on the items is the shared state that keeps at
 * most one plate marked after each click.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class MatriculasAdapter extends BaseAdapter<Matricula>{
    /**
     * May stay null; the click handler checks it before calling.
     */
    private OnMatriculaDefaultListener mOnSelectDefaultListener;
    private Resources mResources;
    //======================================================================================================
    //CONSTRUCTORES
    //======================================================================================================
    public MatriculasAdapter(Context context, List<Matricula> items) {
        super(context, 0, items);
        mResources = getContext().getResources();
    }

    public void setOnSelectDefaultListener(OnMatriculaDefaultListener listener){
        mOnSelectDefaultListener = listener;
    }

    //======================================================================================================
    //LISTENERS
    //======================================================================================================
    private View.OnClickListener mOnSelectDefaultMatriucla = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Matricula selected = getMatriculaSelected();
            if(selected != null){
                selected.selected = false;
                selected.save();
            }
            // The tag is the Matricula that bindView attached to this button, so the click knows
            // its row without a position.
            Matricula m = (Matricula) v.getTag();
            m.selected = true;

            m.save();
            // Redraws the rows so every radio button shows the new selected flags.
            notifyDataSetChanged();

            if(mOnSelectDefaultListener != null){
                mOnSelectDefaultListener.onSelectDefault(m);
            }
        }
    };
    //======================================================================================================
    //METODOS SOBRE-ESCRITOS
    //======================================================================================================
    @Override
    protected View newView(int position, ViewGroup parent, Matricula item) {
        View v = mInflater.inflate(R.layout.row_matriculas, parent, false);
        ViewHolder h = new ViewHolder();
        h.vBtnDefault  = (ImageView)v.findViewById(R.id.vBtnDefault);
        h.vPlate       = (PlateView)v.findViewById(R.id.vPlate);
        v.setTag(h);

        return v;
    }

    @Override
    protected void bindView(View v, Matricula item, int position) {
        ViewHolder h = (ViewHolder) v.getTag();
        // Each bind loads the radio drawable and tints it with the normal button colour. The
        // checked look comes from setSelected on the button.
        Drawable normalDrawable = mResources.getDrawable(R.drawable.radio_btn);
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, mResources.getColor(R.color.app_colorButtonNormal));

        h.vBtnDefault.setSelected(item.selected);
        h.vBtnDefault.setImageDrawable(wrapDrawable);
        // The item is stored on the button so the shared listener can tell which plate was tapped.
        h.vBtnDefault.setTag(item);
        h.vBtnDefault.setOnClickListener(mOnSelectDefaultMatriucla);

        h.vPlate.setPlateVal(item.getVal());
        h.vPlate.getPlateLbl().setText(item.lbl);
    }

    //======================================================================================================
    //VIEWHOLDER
    //======================================================================================================
    private class ViewHolder{
        public ImageView vBtnDefault;
        public PlateView vPlate;
    }

    /**
     * Returns the first item whose selected flag is true, or null when none is marked, for example
     * with an empty list.
     */
    private Matricula getMatriculaSelected(){
        for(Matricula m : items){
            if(m.selected){
                return m;
            }
        }
        return null;
    }

    /**
     * Lets the screen holding the list react after a plate becomes the default.
     */
    public interface OnMatriculaDefaultListener{
        void onSelectDefault(Matricula m);
    }
}

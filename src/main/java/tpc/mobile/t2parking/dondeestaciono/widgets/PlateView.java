/*
 * Compound view that inflates the plate_view layout into itself and configures its plate value and
 * label TextViews from PlateWidget XML attributes. Plate text goes through setPlateVal: whitespace
 * is stripped, then the text is split into a leading part and trailing digits, joined by two
 * spaces. The constructor that takes only a Context neither inflates the layout nor reads
 * attributes.
 */
package tpc.mobile.t2parking.dondeestaciono.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tpc.mobile.t2parking.dondeestaciono.R;

public class PlateView extends RelativeLayout {

    public PlateView(Context context) {
        super(context);
    }

    public PlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.plate_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlateWidget, 0, 0);

        // Both spacing values default to 0 and are applied only in edit mode, below.
        int plateReduceSpace = typedArray.getDimensionPixelSize(R.styleable.PlateWidget_plateReduceSpace, 0);
        int lblReduceSpace = typedArray.getDimensionPixelSize(R.styleable.PlateWidget_lblReduceSpace, 0);
        boolean lblVisible = typedArray.getBoolean(R.styleable.PlateWidget_lblVisible, true);

        TextView vPlate = getPlateVal();
        // The size is read as a pixel dimension with a default of 20px and set in pixels, so it is
        // not scaled again.
        vPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.PlateWidget_plateSize, 20));
        String plateOriginal = typedArray.getString(R.styleable.PlateWidget_plateVal);
        vPlate.setText(plateOriginal);
        // Replaces the raw text set on the previous line with the formatted value. A missing
        // attribute gives null text.
        setPlateVal(vPlate, plateOriginal);
        vPlate.setAllCaps(true);
        // isInEditMode is true only in the layout editor preview, so the centring and margins
        // apply only there.
        if (isInEditMode()) {
            LayoutParams plateParams = (LayoutParams) vPlate.getLayoutParams();
            plateParams.addRule(CENTER_HORIZONTAL);
            plateParams.topMargin = plateReduceSpace;
            plateParams.bottomMargin = plateReduceSpace;
            vPlate.invalidate();
        }

        TextView vEtiqueta = getPlateLbl();
        vEtiqueta.setText(typedArray.getString(R.styleable.PlateWidget_lblVal));
        vEtiqueta.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.PlateWidget_lblSize, 20));
        // lblVisible defaults to true. When it is false the label is GONE and takes no space.
        vEtiqueta.setVisibility(lblVisible ? VISIBLE : GONE);
        vEtiqueta.setAllCaps(true);
        if (isInEditMode()) {
            vEtiqueta.setTypeface(Typeface.create(context.getString(R.string.roboto_condensed), Typeface.NORMAL));
            LayoutParams lblParams = (LayoutParams)vEtiqueta.getLayoutParams();
            lblParams.topMargin = lblReduceSpace;
            vEtiqueta.invalidate();
        }

        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    /**
     * Looks the view up on every call and returns null if the layout was not inflated.
     */
    public TextView getPlateVal() {
        return (TextView) findViewById(R.id.plateVal);
    }

    public TextView getPlateLbl() {
        return (TextView) findViewById(R.id.plateLbl);
    }

    public void setPlateVal(String original) {
        setPlateVal(getPlateVal(), original);
    }

    // Shows the plate as its letters and digits separated by two spaces
    private void setPlateVal(TextView textView, String original) {
        if (original == null) {
            textView.setText(null);
            return;
        }
        // After whitespace is removed, the \s* groups in both patterns always match empty. For
        // example, "abc 1234" becomes "abc1234".
        String s = original.replaceAll("\\s", "");
        // [[A-Z][a-z]] is a union, so it means any ASCII letter. Both parts may be empty, so ""
        // becomes two spaces and "1234" becomes "  1234".
        String PATTER_NEW_UY = "^([[A-Z][a-z]]*)(\\s*)(\\d*)$";
        // Tried only when the text mixes letters and digits. \w also matches digits and
        // underscore, so group 1 keeps everything before the last six digits. For example,
        // "AB1C123456" becomes "AB1C  123456".
        String PATTER_MALDONADO_OLD = "^(\\w*)(\\s*)(\\d{6})$";

        Matcher m;
        String chars;
        String nums;

        m = Pattern.compile(PATTER_NEW_UY).matcher(s);
        if (m.find()) {
            chars = m.group(1);
            nums = m.group(3);

            String plate = String.format("%s  %s", chars, nums);

            textView.setText(plate);
        }
        else {
            m = Pattern.compile(PATTER_MALDONADO_OLD).matcher(s);
            if (m.find()) {
                chars = m.group(1);
                nums = m.group(3);

                String plate = String.format("%s  %s", chars, nums);

                textView.setText(plate);
            }
            else {
                // If neither pattern matches, the whitespace-stripped text is shown unchanged, for
                // example "AB12CD".
                textView.setText(s);
            }
        }
    }

}

// Stand-in for the material tabs library's MaterialTab: a tab view with a text; a tap selects it in its host.
package it.neokree.materialtabs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MaterialTab {

    final View vTab;
    final boolean mWrapContent;
    int mPosition;
    MaterialTabListener mListener;

    MaterialTab(final MaterialTabHost host, View view, String text, boolean wrapContent) {
        vTab = view;
        mWrapContent = wrapContent;
        TextView vText = findText(view);
        if (vText != null) {
            vText.setText(text);
        }
        vTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onTabClick(MaterialTab.this);
            }
        });
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        mListener = listener;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    /** The tab layout's own TextView, or the first one inside it. */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView vText = findText(group.getChildAt(i));
                if (vText != null) {
                    return vText;
                }
            }
        }
        return null;
    }
}

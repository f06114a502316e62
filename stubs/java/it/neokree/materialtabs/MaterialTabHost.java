// Stand-in for the material tabs library's MaterialTabHost: a row of tabs, one selected (its view in the selected state).
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> mTabs = new ArrayList<>();
    private int mSelected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Inflates a tab from layoutRes and shows text in its TextView. Tabs share the width equally
     * unless wrapContent is set.
     */
    public MaterialTab createCustomTextTab(int layoutRes, String text, boolean wrapContent) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        return new MaterialTab(this, view, text, wrapContent);
    }

    public void addTab(MaterialTab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        addView(tab.vTab, tab.mWrapContent
                ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (mSelected < 0) {
            setSelectedNavigationItem(0);
        }
    }

    /** Marks the tab at position as selected; only a tap on a tab tells its listener. */
    public void setSelectedNavigationItem(int position) {
        mSelected = position;
        for (MaterialTab tab : mTabs) {
            tab.vTab.setSelected(tab.mPosition == position);
        }
    }

    void onTabClick(MaterialTab tab) {
        MaterialTab previous = mSelected >= 0 && mSelected < mTabs.size() ? mTabs.get(mSelected) : null;
        if (previous == tab) {
            if (tab.mListener != null) {
                tab.mListener.onTabReselected(tab);
            }
            return;
        }
        setSelectedNavigationItem(tab.mPosition);
        if (previous != null && previous.mListener != null) {
            previous.mListener.onTabUnselected(previous);
        }
        if (tab.mListener != null) {
            tab.mListener.onTabSelected(tab);
        }
    }
}

/*
 * Adds the same build-once, fill-every-time split for the spinner's open list, through its own
 * pair of hooks. The closed spinner keeps using the newView and bindView rows inherited from
 * BaseAdapter.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseAdapter whose dropdown rows are made by newViewDropdown and filled by bindViewDropdown.
 */
public abstract class SpinnerBaseAdapter<T> extends BaseAdapter<T> {

    public SpinnerBaseAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // Dropdown rows are recycled like list rows, so bindViewDropdown must set every field it
        // uses.
        View v = convertView != null ? convertView : newViewDropdown(position, parent, item);
        bindViewDropdown(v, item, position);
        return v;
    }

    protected abstract View newViewDropdown(int position, ViewGroup parent, T item);

    protected abstract void bindViewDropdown(View v, T item, int position);
}

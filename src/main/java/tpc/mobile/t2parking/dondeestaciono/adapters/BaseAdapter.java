/*
 * ArrayAdapter that splits row handling in two. getView reuses the recycled row when there is one
 * and asks the subclass's newView only when there is none. It then always calls bindView to fill
 * the row for the item at that position.
 */
package tpc.mobile.t2parking.dondeestaciono.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows are made once by newView and filled by bindView on every getView.
 */
public abstract class BaseAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater mInflater;
    protected List<T> items;

    public BaseAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled row still shows its previous item, so bindView must set every field it uses
        // and not only the ones that changed.
        View v = convertView != null ? convertView : newView(position, parent, item);
        bindView(v, item, position);
        return v;
    }

    /**
     * Only builds the row; filling it is left to bindView, which runs right after.
     */
    protected abstract View newView(int position, ViewGroup parent, T item);

    protected abstract void bindView(View v, T item, int position);
}

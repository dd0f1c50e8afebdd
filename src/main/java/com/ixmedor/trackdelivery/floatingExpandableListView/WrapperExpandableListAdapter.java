/*
 * Forwards every adapter call, unchanged, to the one wrapped BaseExpandableListAdapter: data, ids,
 * views, view types, selection and the expand and collapse callbacks. Observers are registered
 * with the wrapped adapter as well, so the list is notified by that adapter's own notifications,
 * and the wrapper adds no data or views of its own.
 */
package com.ixmedor.trackdelivery.floatingExpandableListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adaptador que se da a FloatingGroupExpandableListView. Todo se delega en el adaptador envuelto,
 * también los observadores, de modo que un notifyDataSetChanged de éste refresca la lista.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Set once in the constructor and read by every override; all data and observer state lives in
     * this adapter.
     */
    private final BaseExpandableListAdapter mAdaptador;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter adaptador) {
        mAdaptador = adaptador;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering here rather than with super leaves the wrapper's own observable empty, so a
        // refresh has to be notified through the wrapped adapter.
        mAdaptador.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Must go to the same adapter as registration, otherwise the observer would stay attached
        // to the wrapped adapter.
        mAdaptador.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return mAdaptador.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mAdaptador.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAdaptador.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAdaptador.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mAdaptador.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mAdaptador.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids and the stable-id flag come from the same adapter, so the list handles ids exactly
        // as it would with the wrapped adapter.
        return mAdaptador.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mAdaptador.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mAdaptador.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mAdaptador.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public int getGroupTypeCount() {
        // Count and type are both forwarded, so each type returned stays within the count the
        // wrapped adapter declares.
        return mAdaptador.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return mAdaptador.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return mAdaptador.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return mAdaptador.getChildType(groupPosition, childPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Forwarded so the wrapped adapter receives the same expand and collapse events the list
        // sends.
        mAdaptador.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        mAdaptador.onGroupCollapsed(groupPosition);
    }
}

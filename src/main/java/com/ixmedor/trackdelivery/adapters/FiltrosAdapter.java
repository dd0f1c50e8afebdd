/*
 * Feeds an expandable filter list whose group headers come from a list of strings. Each child is
 * itself a list of strings, and only its first element is displayed. Group and child views are
 * inflated from filtros_menus and filtros_submenus when none is passed in, then styled in code
 * with the shared font, size 22, single-line and end-ellipsized. Headers are shown uppercased and
 * bold. setGroupView lets a caller rewrite a header's text, which is also stored in the groups
 * list so later getGroupView calls show it.
 */
package com.ixmedor.trackdelivery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;

import java.util.ArrayList;
import java.util.Locale;

public class FiltrosAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Indexed as [group][child]. Every child list needs at least one element, because getChildView
     * reads index 0.
     */
    private final ArrayList<ArrayList<ArrayList<String>>> children;
    /**
     * Header texts, overwritten in place by setGroup, so the list passed to the constructor is the
     * one changed.
     */
    private final ArrayList<String> groups;

    // cargar fuente personalizada para este adapter
    private final Typeface face;

    public FiltrosAdapter(Context context, ArrayList<String> groups,
                          ArrayList<ArrayList<ArrayList<String>>> children) {
        super();
        this.context = context;
        this.groups = groups;
        this.children = children;

        face = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");
    }

    @Override
    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child's position within its group, and group ids are the group
        // position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String texto = getChild(groupPosition, childPosition).get(0);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_submenus, null);
        }

        TextView tvHijo = convertView.findViewById(R.id.tv_filtros_hijo);
        tvHijo.setGravity(Gravity.CENTER_VERTICAL);
        tvHijo.setText(texto);
        tvHijo.setTypeface(face);
        // setTextSize(22) is in scaled pixels, while setHeight(80) is in raw pixels, so the row
        // height does not scale with screen density.
        tvHijo.setTextSize(22);
        tvHijo.setHeight(80);
        tvHijo.setEllipsize(TextUtils.TruncateAt.END);
        tvHijo.setSingleLine(true);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setGroup(int groupPosition, String texto) {
        groups.set(groupPosition, texto);

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String texto = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_menus, null);
        }

        TextView tvPadre = (TextView) convertView
                .findViewById(R.id.tv_filtros_padre);

        // Uppercasing uses the device's default locale, so the displayed header follows that
        // locale's case rules.
        tvPadre.setText(texto.toUpperCase(Locale.getDefault()));
        // Headers are drawn bold here, while setGroupView applies the regular face.
        tvPadre.setTypeface(face, Typeface.BOLD);
        tvPadre.setTextSize(22);
        tvPadre.setEllipsize(TextUtils.TruncateAt.END);
        tvPadre.setSingleLine(true);

        return convertView;
    }

    /**
     * The text goes to the given view and is also stored through setGroup. When convertView is
     * null, the newly inflated view is not returned to anyone, so only the stored text appears, at
     * the next getGroupView call.
     */
    public void setGroupView(int groupPosition, View convertView, String texto) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_menus, null);
        }

        TextView tvPadre = convertView.findViewById(R.id.tv_filtros_padre);
        tvPadre.setTypeface(face);
        tvPadre.setText(texto);
        setGroup(groupPosition, texto);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

}

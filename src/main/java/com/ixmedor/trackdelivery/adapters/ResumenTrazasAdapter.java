package com.ixmedor.trackdelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.ErroresTrazas;
import com.ixmedor.trackdelivery.entidades.FaltasTrazas;
import com.ixmedor.trackdelivery.entidades.ResumenTrazas;

import java.util.List;

/**
 * Adapter para mostrar el resumen de las trazas que se han leído.
 */
public class ResumenTrazasAdapter extends BaseExpandableListAdapter {

    // Context for the adapter
    private final Context mContext;
    // Object used to inflate layouts
    private final LayoutInflater mLayoutInflater;
    // Data contained in the adapter
    private final String[] mGroups = {"ERRORES", "FALTAS"};
    /**
     * Entries match mGroups by index: the incidence icon for errors and the report icon for
     * missing items.
     */
    private final int[] mGroupDrawables = {R.drawable.ic_incidence_white_24dp, R.drawable.ic_report_white_24dp};
    /**
     * Row 0 holds error texts and row 1 holds missing-package texts, each as long as its list.
     */
    private final String[][] mChilds;

    /**
     * Builds the child rows from the read errors and the missing packages.
     *
     * @param context - calling context
     */
    public ResumenTrazasAdapter(Context context, List<ErroresTrazas> lErrores, List<FaltasTrazas> lFaltas) {
        // Both lists must be non-null when they reach this point.
        mChilds = new String[][]{new String[lErrores.size()], new String[lFaltas.size()]};
        if(lErrores != null && lErrores.size() >0){
            for(int i = 0; i<lErrores.size(); i++){
                // Each entry reads "<reading>: <error description>".
                mChilds[0][i] = lErrores.get(i).getStrLectura()+ ": " + ResumenTrazas.getDescripcionErrorTraza(lErrores.get(i).getiCodError());
            }
        }
        if(lFaltas != null && lFaltas.size() >0){
            for(int i = 0; i<lFaltas.size(); i++){
                // Missing packages are total minus read. For example, 5 total and 3 read gives
                // "Faltan 2 bultos". Only a count of exactly 1 uses the singular "Falta 1 bulto".
                int iFaltasTotal = lFaltas.get(i).getiTotal()-lFaltas.get(i).getiLeidos();
                if(iFaltasTotal == 1){
                    mChilds[1][i] = lFaltas.get(i).getStrEnvio()+ ": Falta " + iFaltasTotal + " bulto";
                }else{
                    mChilds[1][i] = lFaltas.get(i).getStrEnvio()+ ": Faltan " + iFaltasTotal + " bultos";
                }
            }
        }
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Return the child at childPosition from the group at groupPosition
        return mChilds[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChilds[groupPosition].length;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // If convertView is null, then we need to (re)create the row
            // layout
            convertView = mLayoutInflater.inflate(
                    R.layout.resumen_trazas_list_child_item, parent, false);

        }

        TextView tvGName = (TextView) convertView
                .findViewById(R.id.resumen_trazas_list_child_item_text);
        tvGName.setText(mChilds[groupPosition][childPosition]);

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return mGroups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            // If convertView is null, then we need to (re)create the row
            // layout
            convertView = mLayoutInflater.inflate(
                    R.layout.resumen_trazas_list_group_item, parent, false);
        }

        TextView tvGName = (TextView) convertView
                .findViewById(R.id.resumen_trazas_list_group_item_text);
        tvGName.setText(mGroups[groupPosition]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display-only and do not react to taps.
        return false;
    }

}

/*
 * Shows TipoIncidencias items as rows with each item's code and description in two text views.
 * Both views get the same asset font, the primary color and text size 24. Rows are recycled
 * through a ViewHolder kept in the view tag, and styling and text are set again on every call.
 */
package com.ixmedor.trackdelivery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;

import java.util.ArrayList;

public class TiposIncidenciasAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares one list; each constructor call also replaces the list that
     * earlier instances read.
     */
    private static ArrayList<TipoIncidencias> tiposIncidenciasList;

    private final Context context;
    private final LayoutInflater inflater;

    static class ViewHolder {
        TextView tv_cod_incidencia;
        TextView tv_des_incidencia;
    }

    public TiposIncidenciasAdapter(Context context, ArrayList<TipoIncidencias> tiposIncidenciasList) {
        this.tiposIncidenciasList = tiposIncidenciasList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.tiposIncidenciasList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.tiposIncidenciasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the parent does not apply the row root's layout
            // parameters.
            convertView = inflater.inflate(R.layout.tipos_incidencias, null);
            holder = new ViewHolder();
            holder.tv_cod_incidencia = convertView.findViewById(R.id.tv_cod_incidencia);
            holder.tv_des_incidencia = convertView.findViewById(R.id.tv_des_incidencia);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The font is loaded from assets on every getView call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");

        holder.tv_cod_incidencia.setTypeface(font);
        holder.tv_cod_incidencia.setTextColor(context.getResources().getColor(R.color.primary));
        // The one-argument setTextSize is in scaled pixels, so 24 follows the user's font-size
        // setting.
        holder.tv_cod_incidencia.setTextSize(24);

        holder.tv_des_incidencia.setTypeface(font);
        holder.tv_des_incidencia.setTextColor(context.getResources().getColor(R.color.primary));
        holder.tv_des_incidencia.setTextSize(24);

        holder.tv_cod_incidencia.setText(tiposIncidenciasList.get(position).getvCod());
        holder.tv_des_incidencia.setText(tiposIncidenciasList.get(position).getvDes());

        return convertView;
    }
}

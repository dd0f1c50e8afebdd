/*
 * Displays CierreCarga records as rows showing the agency code and name on two lines, the creating
 * user's code, and a date. Row views are reused through a ViewHolder tag. Dates arrive as strings
 * with the month first and a time part, and are shown as day/month/year, or unchanged when parsing
 * fails. refrescaDatos replaces the backing list and redraws.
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
import com.ixmedor.trackdelivery.entidades.CierreCarga;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CierreCargaListAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView tv_agencia, tv_usuario, tv_fecha;
    }

    private Context context;
    private List<CierreCarga> listCierreCarga;

    private LayoutInflater inflater;

    public CierreCargaListAdapter(Context contexti,
                               List<CierreCarga> lisCierreCargai) {
        listCierreCarga = lisCierreCargai;
        inflater = LayoutInflater.from(contexti);
        context = contexti;
    }

    @Override
    public int getCount() {
        return listCierreCarga.size();
    }

    @Override
    public Object getItem(int i) {
        return listCierreCarga.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CierreCargaListAdapter.ViewHolder holder;

        // si no viene recogido del recicle view
        if (convertView == null) {
            // setear el layout
            convertView = inflater.inflate(R.layout.list_item_cierre_carga, null);
            holder = new CierreCargaListAdapter.ViewHolder();

            holder.tv_agencia = convertView.findViewById(R.id.tv_agencia);
            holder.tv_usuario = convertView.findViewById(R.id.tv_usuario);
            holder.tv_fecha = convertView.findViewById(R.id.tv_fecha);

            // Later calls read this tag back as the ViewHolder, so it must remain the only tag on
            // the row.
            convertView.setTag(holder);
        } else {
            holder = (CierreCargaListAdapter.ViewHolder) convertView.getTag();
        }

        // setear en cada TextView correspondiente
        // agencia
        holder.tv_agencia.setText(listCierreCarga.get(position).getvCodAge()
                .concat("\n").concat(listCierreCarga.get(position).getvNomAge()));
        // usuario de la forma: cod
        holder.tv_usuario.setText(
                listCierreCarga.get(position).getvCodUsuAlta());
        // fecha
        String fechaOriginal = listCierreCarga.get(position).getdFecha();
        // The input is month first with 24-hour time. A value with month 03, day 14 and any time
        // is shown by the output pattern as 14/03 followed by the year, with the time dropped.
        SimpleDateFormat sdfEntrada = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfSalida = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // separar la fecha de formato inglés
        try {
            Date fecha = sdfEntrada.parse(fechaOriginal);
            if(fecha != null) {
                holder.tv_fecha.setText(sdfSalida.format(fecha));
            }
        } catch(ParseException e) {
            // Text that does not fit the input pattern, such as a date with no time part, is shown
            // exactly as received.
            holder.tv_fecha.setText(fechaOriginal);
        }

        // Carga de fuente personalizada para los textos
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");

        // The font is loaded from assets on every bind, then applied to all three texts.
        holder.tv_agencia.setTypeface(face);
        holder.tv_usuario.setTypeface(face);
        holder.tv_fecha.setTypeface(face);

        return convertView;
    }

    public void refrescaDatos(List<CierreCarga> lisCierreCargai) {
        listCierreCarga = lisCierreCargai;
        // refrescar la lista
        notifyDataSetChanged();
    }

}

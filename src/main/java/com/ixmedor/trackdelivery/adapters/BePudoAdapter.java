/*
 * Lists RepartoBePudo entries as a code next to an icon picked from the entry's type. updateData
 * swaps in a new list and triggers a redraw, which calls getView again for the visible rows.
 */
package com.ixmedor.trackdelivery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.RepartoBePudo;

import java.util.ArrayList;

public class BePudoAdapter extends BaseAdapter {

    private static ArrayList<RepartoBePudo> repartos;
    private LayoutInflater inflater;

    private Context context;

    public BePudoAdapter(Context contexti, ArrayList<RepartoBePudo> repartosi) {
        repartos = repartosi;
        inflater = LayoutInflater.from(contexti);
        context = contexti;
    }
    public void updateData(ArrayList<RepartoBePudo> repartosi) {
        repartos = repartosi;
        // refrescar lista
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return repartos.size();
    }

    @Override
    public Object getItem(int i) {
        return repartos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // configurar layout
        View vista = inflater.inflate(R.layout.list_item_string, null);

        // Each call inflates a fresh row and ignores convertView, and the font is loaded from
        // assets again each time.
        final RepartoBePudo reparto = repartos.get(position);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");

        TextView textView = vista.findViewById(R.id.tv_text);
        textView.setTypeface(face);
        textView.setText(reparto.getCodRep());

        // Icono entrega o recogida
        if(reparto.getTipoRep().equals("E")) { // DESTINO: entrega
            // The comparison is exact and case-sensitive. "E" gets the delivery icon, while any
            // other value, including "e", gets the pickup icon.
            ImageView imageView = vista.findViewById(R.id.iv_img);
            imageView.setImageDrawable(context.getDrawable(R.drawable.ic_envio));
        } else { // ORIGEN: recogida
            ImageView imageView = vista.findViewById(R.id.iv_img);
            imageView.setImageDrawable(context.getDrawable(R.drawable.ic_recogida));
        }

        return vista;
    }
}

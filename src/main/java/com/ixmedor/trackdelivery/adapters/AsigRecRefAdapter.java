/*
 * Shows pickup codes and references for AsigRecPorRefActivity, one row per Recogidas.RecogidasRef.
 * Rows are recycled through a ViewHolder stored as the view tag. A long press on a row's text area
 * opens a yes/no dialog whose positive button asks the activity to remove that position. The
 * inflater's context is cast to AsigRecPorRefActivity, so the adapter must be built with that
 * activity as its context.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmedor.trackdelivery.AsigRecPorRefActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.Recogidas;

import java.util.ArrayList;

public class AsigRecRefAdapter extends BaseAdapter {

    // elemento layout
    static class ViewHolder {
        /**
         * The child views of one row are cached so findViewById runs only when the row is first
         * inflated.
         */
        TextView tv_cod, tv_ref;
        LinearLayout ll_texto;
    }

    // APP-----------
    private Context context;
    private static ArrayList<Recogidas.RecogidasRef> listRecogidas;
    private LayoutInflater inflater;

    // CONTRUCTORES CUSTOMIZADOS
    public AsigRecRefAdapter(Context contexti, ArrayList<Recogidas.RecogidasRef> lisRec) {
        context = contexti;
        listRecogidas = lisRec;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listRecogidas.size();
    }

    @Override
    public Object getItem(int i) {
        return listRecogidas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Captured as final so the anonymous listeners below can reach it after getView returns.
        final Context finalContext = inflater.getContext();

        // si no viene recogido del recicle view
        if (convertView == null) {
            // setear el layout
            convertView = inflater.inflate(R.layout.list_item_asig_rec_ref, null);
            holder = new ViewHolder();

            holder.tv_cod = convertView.findViewById(R.id.tv_cod);
            holder.tv_ref = convertView.findViewById(R.id.tv_ref);
            holder.ll_texto = convertView.findViewById(R.id.ll_texto);

            // Later calls read this tag back as a ViewHolder, so nothing else may be stored as the
            // row's tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Carga de fuente personalizada para los textos
        Typeface face = Typeface.createFromAsset(finalContext.getAssets(), "fonts/saira-extra-light.ttf");

        // setear en cada TextView correspondiente
        holder.tv_cod.setText(listRecogidas.get(position).getStrCod());
        // The font is loaded from assets on every getView call and applied to both texts.
        holder.tv_cod.setTypeface(face);

        holder.tv_ref.setText(listRecogidas.get(position).getStrRef());
        holder.tv_ref.setTypeface(face);

        // quitar la referencia con long click sobre la celda
        holder.ll_texto.setOnLongClickListener(new View.OnLongClickListener() {
            // The listener is replaced on each bind and captures this call's position, so a
            // recycled row acts on the item it currently shows.
            @Override
            public boolean onLongClick(View view) {
                // dialogo para pedir confirmación
                Drawable icon = ContextCompat.getDrawable(finalContext, R.drawable.ic_baseline_cancel_24);
                // The cancel icon is tinted with the primary color before it becomes the dialog
                // icon.
                icon.setTint(ContextCompat.getColor(finalContext, R.color.primary));
                new AlertDialog.Builder(inflater.getContext())
                        .setTitle(finalContext.getResources().getString(R.string.quitar_recogida))
                        .setMessage(finalContext.getResources().getString(R.string.confirma_quitar_recogida))
                        .setPositiveButton(finalContext.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            // Removal is handed to the activity by position; the adapter's own
                            // list is not touched here.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // eliminar el elemento seleccionado de la lista
                                ((AsigRecPorRefActivity)finalContext).eliminaRecogidasDeLaLista(position);
                            }
                        })
                        .setNegativeButton(finalContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            // The negative button does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(icon)
                        .show();
                return false;
            }
        });
        return convertView;
    }

}

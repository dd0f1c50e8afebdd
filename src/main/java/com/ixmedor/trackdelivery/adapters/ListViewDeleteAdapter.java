/*
 * Shows a list of strings, each row with a text and a delete icon; tapping the icon opens a yes/no
 * dialog, and "SI" removes that entry. The adapter holds the caller's ArrayList itself, so a
 * removal changes that list directly. After removing, it calls static members of
 * TrazabilidadTC55Activity with the same position. Once that activity's puntosLectSeleccionados is
 * empty, it sets boPermiteAddPuntoLectura back to true and shows the add icon in place of the
 * no-add icon.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.TrazabilidadTC55Activity;

import java.util.ArrayList;

public class ListViewDeleteAdapter extends BaseAdapter implements ListAdapter {
   private ArrayList<String> list = new ArrayList<>();
   private Context context;

   public ListViewDeleteAdapter(ArrayList<String> list, Context context) {
      this.list = list;
      this.context = context;
   }

   @Override
   public int getCount() {
      return list.size();
   }

   @Override
   public Object getItem(int pos) {
      return list.get(pos);
   }

   @Override
   public long getItemId(int pos) {
      return pos;
   }

   @Override
   public View getView(int position, View view, ViewGroup parent) {

      // Only a null view is inflated; a recycled row is reused, and its text and click listener
      // are rebound below on every call.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view = inflater.inflate(R.layout.list_view_delete_adapter, null);
      }

      //Handle TextView and display string from your list
      TextView tvCodigoPuntoLectura = view.findViewById(R.id.tv_item);
      tvCodigoPuntoLectura.setText(list.get(position));

      //Handle buttons and add onClickListeners
      View ivDeleteItem = view.findViewById(R.id.iv_delete_item);

      // The listener is replaced on each bind, so a recycled row's icon acts on the position it
      // now shows.
      ivDeleteItem.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme)
                  .setIcon(R.drawable.ic_warning)
                  .setTitle("Eliminaci\u00f3n de punto de lectura")
                  .setMessage("\u00BFDeseas quitar el punto de lectura?")
                  .setPositiveButton("SI", borraRegistro(position))
                  .setNegativeButton("NO", null)
                  .show();
         }
      });

      return view;
   }

   /**
    * Builds the dialog's positive-button handler, with the row index fixed when the dialog is
    * created.
    */
   private DialogInterface.OnClickListener borraRegistro(final int position) {

      return new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialog, int which) {

            // position is an int, so this removes by index rather than by value;
            // notifyDataSetChanged then redraws the list with one row fewer.
            list.remove(position);
            notifyDataSetChanged();

            TrazabilidadTC55Activity.rmPuntosLectSeleccionados(position);

            if (TrazabilidadTC55Activity.puntosLectSeleccionados.size() == 0) {
               TrazabilidadTC55Activity.boPermiteAddPuntoLectura = true;
               TrazabilidadTC55Activity.ic_accion_add_punto.setVisibility(View.VISIBLE);
               TrazabilidadTC55Activity.ic_accion_no_add_punto.setVisibility(View.GONE);
            }
         }
      };
   }
}

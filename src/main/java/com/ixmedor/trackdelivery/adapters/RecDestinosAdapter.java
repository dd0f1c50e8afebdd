/*
 * Adapts a list of destinations for a list view, each row showing the town in bold and the name
 * below it in the same font. Child views come from ViewHolder.get, which caches them in a
 * SparseArray keyed by view id and kept in the row's tag. The list can be edited in place with
 * remove and insert, or swapped whole with updateResults, which is the only one of these that asks
 * the view to redraw.
 */
package com.ixmedor.trackdelivery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.RecDestinos;

import java.util.List;

public class RecDestinosAdapter extends BaseAdapter implements Filterable {

   private final Context context;
   private List<RecDestinos> datos;

   public RecDestinosAdapter(Context context, List<RecDestinos> datos) {

      this.context = context;
      this.datos = datos;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {

         LayoutInflater inflater = LayoutInflater.from(context);
         convertView = inflater.inflate(R.layout.list_item_rec_destinos, parent, false);
      }

      Typeface sairaExtraLightFont = Typeface.createFromAsset(context.getAssets(),
            "fonts/saira-extra-light.ttf");

      RecDestinos recDestinos = datos.get(position);

      TextView tvPoblacion = ViewHolder.get(convertView, R.id.tv_poblacion_rec_destino);
      TextView tvDireccion = ViewHolder.get(convertView, R.id.tv_nombre_rec_destino);

      tvPoblacion.setText(recDestinos.getvPob());
      tvDireccion.setText(recDestinos.getvNom());

      tvPoblacion.setTypeface(sairaExtraLightFont, Typeface.BOLD);
      tvDireccion.setTypeface(sairaExtraLightFont);

      return convertView;
   }

   @Override
   public int getCount() {
      return datos.size();
   }

   @Override
   public Object getItem(int position) {
      return datos.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Every row reports id 0, so ids do not tell rows apart.
      return 0;
   }

   @Override
   public Filter getFilter() {
      return null;
   }

   /**
    * Neither remove nor insert notifies observers; the caller must follow them with
    * notifyDataSetChanged or updateResults before the list shows the change.
    */
   public void remove(RecDestinos object) {

      datos.remove(object);
   }

   public void insert(RecDestinos object, int index) {

      datos.add(index, object);
   }

   /**
    * Keeps the given list reference instead of copying it, so later edits to results show up here.
    */
   public void updateResults(List<RecDestinos> results) {

      datos = results;
      notifyDataSetChanged();
   }

   // Caches child views by id in the row's tag
   public static class ViewHolder {

      @SuppressWarnings("unchecked")
      public static <T extends View> T get(View view, int id) {

         // The row's tag must be either null or this SparseArray, or the cast fails. An id not yet
         // cached is looked up once with findViewById and stored, so later binds of the same row
         // skip the search.
         SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
         if (viewHolder == null) {

            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
         }
         View childView = viewHolder.get(id);
         if (childView == null) {

            childView = view.findViewById(id);
            viewHolder.put(id, childView);
         }

         return (T) childView;
      }
   }

   public List<RecDestinos> getList() {
      return datos;
   }

}

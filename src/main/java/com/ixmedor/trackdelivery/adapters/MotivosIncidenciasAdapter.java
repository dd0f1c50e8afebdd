/*
 * Feeds a list of incident reasons to an AdapterView, showing each reason's getvMotivo text in a
 * large styled label while the code label stays hidden. Rows follow the view-holder pattern: the
 * two TextViews are looked up once at inflation, stored in the row's tag, and reused when the row
 * is recycled.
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
import com.ixmedor.trackdelivery.entidades.VarGenMotIncRecFallida;

import java.util.ArrayList;

public class MotivosIncidenciasAdapter extends BaseAdapter {

   private final Context context;
   /**
    * Static, so every instance reads the list passed to the most recently constructed adapter.
    */
   private static ArrayList<VarGenMotIncRecFallida> motivosList;
   private final LayoutInflater inflater;

   public MotivosIncidenciasAdapter(Context context, ArrayList<VarGenMotIncRecFallida> motivosList) {

      MotivosIncidenciasAdapter.motivosList = motivosList;
      inflater = LayoutInflater.from(context);
      this.context = context;
   }

   @Override
   public int getCount() {
      return motivosList.size();
   }

   @Override
   public Object getItem(int position) {
      return motivosList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {

      MotivosIncidenciasAdapter.ViewHolder holder;

      // A null view means a fresh row; otherwise the holder stored in its tag at creation is
      // reused, so that tag must hold this ViewHolder and nothing else.
      if (view == null) {
         view = inflater.inflate(R.layout.tipos_incidencias, null);
         holder = new MotivosIncidenciasAdapter.ViewHolder();

         holder.tv_cod_incidencia = view.findViewById(R.id.tv_cod_incidencia);
         holder.tv_des_incidencia = view.findViewById(R.id.tv_des_incidencia);

         view.setTag(holder);

      } else {
         holder = (MotivosIncidenciasAdapter.ViewHolder) view.getTag();
      }

      Typeface sairaExtraLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/saira-extra-light.ttf");

      // The styling is reapplied on each bind; setTextSize(24) is in scaled pixels, the default
      // unit of that call.
      holder.tv_cod_incidencia.setVisibility(View.GONE);
      holder.tv_des_incidencia.setTypeface(sairaExtraLightFont);
      holder.tv_des_incidencia.setTextColor(context.getResources().getColor(R.color.primary));
      holder.tv_des_incidencia.setTextSize(24);
      holder.tv_des_incidencia.setText(motivosList.get(position).getvMotivo());

      return view;
   }

   static class ViewHolder {
      TextView tv_cod_incidencia;
      TextView tv_des_incidencia;
   }
}

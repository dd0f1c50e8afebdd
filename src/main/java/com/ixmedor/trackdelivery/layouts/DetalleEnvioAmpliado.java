/*
 * Builds the extended detail of the shipment held by DetalleEnvioActivity. It reads from the local
 * database which fields are marked visible and what their display names are, then appends one
 * label/value row per field to ll_detalle_ampliado_envio. Each value is taken from the shipment
 * through getValorCampo, using that row's V_CAMPO key.
 */
package com.ixmedor.trackdelivery.layouts;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.trackdelivery.DetalleEnvioActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.Envios;

public class DetalleEnvioAmpliado extends Fragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        if (container == null) {
            return null;
        }
        
        // The cast requires the layout's root to be a ScrollView.
        return (ScrollView)inflater.inflate(R.layout.detalle_envio_ampliado, container, false);
       
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// onActivityCreated already runs on the UI thread, so runOnUiThread executes this Runnable
		// immediately.
		getActivity().runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
		
				Envios envio = ((DetalleEnvioActivity) getActivity()).getEnvio();				
				 
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/saira-extra-light.ttf");

				LinearLayout ll_detalle_ampliado_envio = getActivity().findViewById(R.id.ll_detalle_ampliado_envio);

				// With no shipment, nothing is added and the database is never opened.
				if (envio != null) {
					
					// The adapter stays open while the cursor is read, and it is closed only after
					// the cursor is closed.
					PDACliente.getInstanceDBAdapter(getActivity()).open(false);
					
					Cursor c = PDACliente.getInstanceDBAdapter(getActivity()).query("SELECT V_CAMPO, V_DES FROM VAR_GEN_DET_AMPL_ENVIOS WHERE B_VISIBLE = 'True'");
					
			    	// Each cursor row becomes one horizontal row: a wrap-content left column with
			    	// the V_DES label in the primary colour, and a right column with the value in
			    	// black, in query order.
			    	for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
			    	
			    		LinearLayout ll_detalle_ampliado_fila = new LinearLayout(getActivity());
			    		LinearLayout.LayoutParams lpFila = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    		ll_detalle_ampliado_fila.setLayoutParams(lpFila);
			    		
			    		LinearLayout ll_detalle_ampliado_col_izq = new LinearLayout(getActivity());
			    		LinearLayout.LayoutParams lpCampo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    		ll_detalle_ampliado_col_izq.setLayoutParams(lpCampo);
			    		ll_detalle_ampliado_col_izq.setOrientation(LinearLayout.VERTICAL);
			    		
			    		TextView nombreCampo = new TextView(getActivity());
			    		LinearLayout.LayoutParams lpColIzq = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    		nombreCampo.setLayoutParams(lpColIzq);

			    		String v_des = c.getString(c.getColumnIndex("V_DES"));
			    		
			    		nombreCampo.setText(v_des);
			    		nombreCampo.setTypeface(font);
			    		nombreCampo.setTextSize(18);
			    		nombreCampo.setTextColor(getResources().getColor(R.color.primary));
			    		
			    		ll_detalle_ampliado_col_izq.addView(nombreCampo);
			    		
			    		ll_detalle_ampliado_fila.addView(ll_detalle_ampliado_col_izq);
			    					    			    	
			    		LinearLayout ll_detalle_ampliado_col_der = new LinearLayout(getActivity());
			    		// Width 0 with weight 0.5: as the row's only weighted child, this column
			    		// receives all the width left after the label column.
			    		LinearLayout.LayoutParams lpDer = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
			    		ll_detalle_ampliado_col_der.setLayoutParams(lpDer);
			    		ll_detalle_ampliado_col_der.setOrientation(LinearLayout.VERTICAL);
			    		
			    		TextView valorCampo = new TextView(getActivity());
			    		//Parámetros propios del valor del campo, con margen izquierdo.
			    		LinearLayout.LayoutParams lpColDer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    		// setMargins works in pixels, so this is a 10-pixel gap from the label.
			    		lpColDer.setMargins(10, 0, 0, 0);
			    		valorCampo.setLayoutParams(lpColDer);
			    		valorCampo.setText(envio.getValorCampo(c.getString(c.getColumnIndex("V_CAMPO"))));
			    		valorCampo.setTypeface(font);
			    		valorCampo.setTextSize(18);
			    		valorCampo.setTextColor(getResources().getColor(R.color.negro));
			    		
			    		ll_detalle_ampliado_col_der.addView(valorCampo);
			    	
			    		ll_detalle_ampliado_fila.addView(ll_detalle_ampliado_col_der);
			    		
			    		ll_detalle_ampliado_envio.addView(ll_detalle_ampliado_fila);
			    	}
					
					c.close();
					
					PDACliente.getInstanceDBAdapter(getActivity()).close();
				}
			}
		});
	}
	
}

/*
 * Shows a read-only summary of one shipment inside DetalleEnvioActivity, using the Envios object
 * returned by that activity's getEnvio. onActivityCreated runs three steps in a fixed order:
 * getCampos looks up the widgets, setFontCampos styles them, and setValuesCampos fills them and
 * chooses which rows are shown. The widgets are found through the activity rather than through the
 * inflated view, so the work waits until the fragment's view is attached. Which rows appear
 * depends on the calling activity and on which shipment fields are empty.
 */
package com.ixmedor.trackdelivery.layouts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.trackdelivery.DetalleEnvioActivity;
import com.ixmedor.trackdelivery.InformeRepartosIncidenciasActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.TipoEstados;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;

import java.text.DecimalFormat;

public class DetalleEnvio extends Fragment {

	/**
	 * Value views and their labels. getCampos fills them and the other two methods read them, so
	 * they stay null until getCampos has run.
	 */
	private TextView tv_bultos, tv_destinatario, tv_pers_contacto, tv_estado, tv_kilos, tv_reembolso, 
	tv_observaciones, tv_tipo_serv, tv_horario, tv_incidencia, tv_prevision, tv_ref1, tv_ref2, tv_ref3,
	tv_bultos_label, tv_destinatario_label, tv_pers_contacto_label, tv_estado_label, tv_kilos_label, tv_reembolso_label, 
	tv_observaciones_label, tv_tipo_serv_label, tv_horario_label, tv_incidencia_label, tv_prevision_label, tv_modificado_dest,
	tv_ref1_label, tv_ref2_label, tv_ref3_label;
	/**
	 * Display-only checkboxes that mirror the shipment's isbAcuse and isbRetorno flags.
	 */
	private CheckBox cb_acuse, cb_retorno;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // With no container there is nothing to attach to, so no view is created. Passing false
        // leaves adding the returned view to the fragment manager.
        if (container == null) {
            return null;
        }
        
        return inflater.inflate(R.layout.detalle_envio, container, false);
       
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		//Obtenemos los campos.
		this.getCampos();
		
		//Indicamos el tipo de letra que deben de tener.
		this.setFontCampos();
	
		//Indicamos los valores de los campos.
		this.setValuesCampos();
			
	}

	/**
	 * Caches every widget by id, and the other two methods depend on these fields, so this must
	 * run first. An id absent from the activity's current hierarchy leaves its field null.
	 */
	private void getCampos() {
		
		cb_acuse = getActivity().findViewById(R.id.cb_detalle_envio_acuse);
		cb_retorno = getActivity().findViewById(R.id.cb_detalle_envio_retorno);
		
		// Clicks are disabled so the user cannot toggle the flags, and only setValuesCampos
		// changes their state.
		cb_acuse.setClickable(false);
		cb_retorno.setClickable(false);
		
		tv_bultos = getActivity().findViewById(R.id.tv_detalle_envio_bultos);
		tv_destinatario = getActivity().findViewById(R.id.tv_detalle_envio_destinatario);
		tv_pers_contacto = getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto);
		tv_estado = getActivity().findViewById(R.id.tv_detalle_envio_estado);
		tv_kilos = getActivity().findViewById(R.id.tv_detalle_envio_kilos);
		tv_reembolso = getActivity().findViewById(R.id.tv_detalle_envio_reembolso);
		tv_tipo_serv = getActivity().findViewById(R.id.tv_detalle_envio_tipo_servicio);
		tv_observaciones = getActivity().findViewById(R.id.tv_detalle_envio_observaciones);
		tv_horario = getActivity().findViewById(R.id.tv_detalle_envio_horario);
		tv_incidencia = getActivity().findViewById(R.id.tv_detalle_envio_inc);
		tv_prevision = getActivity().findViewById(R.id.tv_detalle_envio_prevision);
		tv_ref1 = getActivity().findViewById(R.id.tv_detalle_envio_ref1);
		tv_ref2 = getActivity().findViewById(R.id.tv_detalle_envio_ref2);
		tv_ref3 = getActivity().findViewById(R.id.tv_detalle_envio_ref3);

		tv_bultos_label = getActivity().findViewById(R.id.tv_detalle_envio_bultos_label);
		tv_destinatario_label = getActivity().findViewById(R.id.tv_detalle_envio_destinatario_label);
		tv_pers_contacto_label = getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto_label);
		tv_estado_label = getActivity().findViewById(R.id.tv_detalle_envio_estado_label);
		tv_kilos_label = getActivity().findViewById(R.id.tv_detalle_envio_kilos_label);
		tv_reembolso_label = getActivity().findViewById(R.id.tv_detalle_envio_reembolso_label);
		tv_tipo_serv_label = getActivity().findViewById(R.id.tv_detalle_envio_tipo_servicio_label);
		tv_observaciones_label = getActivity().findViewById(R.id.tv_detalle_envio_observaciones_label);
		tv_horario_label = getActivity().findViewById(R.id.tv_detalle_envio_horario_label);
		tv_incidencia_label = getActivity().findViewById(R.id.tv_detalle_envio_inc_label);
		tv_prevision_label = getActivity().findViewById(R.id.tv_detalle_envio_prevision_label);
		tv_modificado_dest = getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label);
		tv_ref1_label = getActivity().findViewById(R.id.tv_detalle_envio_ref1_label);
		tv_ref2_label = getActivity().findViewById(R.id.tv_detalle_envio_ref2_label);
		tv_ref3_label = getActivity().findViewById(R.id.tv_detalle_envio_ref3_label);

	}
	
	/**
	 * Loads two faces from the app assets: the regular one for the bultos value and the
	 * extra-light one for everything else. setTextSize takes scaled pixels, so 18 means 18 sp. The
	 * refund value and label are enlarged to 32 and 22, and the bultos label is reduced to 16.
	 */
	private void setFontCampos() {
	
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/saira-extra-light.ttf");
		Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/saira-regular.ttf");
		
		cb_acuse.setTypeface(font);
		cb_retorno.setTypeface(font);
		
		tv_bultos.setTypeface(regularFont);
		tv_destinatario.setTypeface(font);
		tv_pers_contacto.setTypeface(font);
		tv_estado.setTypeface(font);
		tv_kilos.setTypeface(font);
		tv_reembolso.setTypeface(font);
		tv_tipo_serv.setTypeface(font);
		tv_observaciones.setTypeface(font);
		tv_horario.setTypeface(font);
		tv_incidencia.setTypeface(font);
		tv_prevision.setTypeface(font);
		tv_ref1.setTypeface(font);
		tv_ref2.setTypeface(font);
		tv_ref3.setTypeface(font);
		
		tv_bultos_label.setTypeface(font);
		tv_destinatario_label.setTypeface(font);
		tv_pers_contacto_label.setTypeface(font);
		tv_estado_label.setTypeface(font);
		tv_kilos_label.setTypeface(font);
		tv_reembolso_label.setTypeface(font);
		tv_tipo_serv_label.setTypeface(font);
		tv_observaciones_label.setTypeface(font);
		tv_horario_label.setTypeface(font);
		tv_incidencia_label.setTypeface(font);
		tv_prevision_label.setTypeface(font);
		tv_modificado_dest.setTypeface(font);
		tv_ref1_label.setTypeface(font);
		tv_ref2_label.setTypeface(font);
		tv_ref3_label.setTypeface(font);
		
		cb_acuse.setTextSize(18);
		cb_retorno.setTextSize(18);
		
		tv_bultos.setTextSize(18);
		tv_destinatario.setTextSize(18);
		tv_pers_contacto.setTextSize(18);
		tv_estado.setTextSize(18);
		tv_kilos.setTextSize(18);
		tv_reembolso.setTextSize(32);
		tv_tipo_serv.setTextSize(18);
		tv_observaciones.setTextSize(18);
		tv_horario.setTextSize(18);
		tv_incidencia.setTextSize(18);
		// A null typeface with BOLD swaps the extra-light face set above for the platform's
		// default bold face.
		tv_incidencia.setTypeface(null, Typeface.BOLD);
		tv_prevision.setTextSize(18);
		tv_ref1.setTextSize(18);
		tv_ref2.setTextSize(18);
		tv_ref3.setTextSize(18);
		
		tv_bultos_label.setTextSize(16);
		tv_destinatario_label.setTextSize(18);
		tv_pers_contacto_label.setTextSize(18);
		tv_estado_label.setTextSize(18);
		tv_kilos_label.setTextSize(18);
		tv_reembolso_label.setTextSize(22);
		tv_tipo_serv_label.setTextSize(18);
		tv_observaciones_label.setTextSize(18);
		tv_horario_label.setTextSize(18);
		tv_incidencia_label.setTextSize(18);
		tv_prevision_label.setTextSize(18);
		tv_modificado_dest.setTextSize(18);
		tv_ref1_label.setTextSize(18);
		tv_ref2_label.setTextSize(18);
		tv_ref3_label.setTextSize(18);
		
	}
	
	private void setValuesCampos() {
	
		// The cast means this fragment can only be hosted by DetalleEnvioActivity.
		Envios envio = ((DetalleEnvioActivity) getActivity()).getEnvio();
		
		// getCallingActivity is non-null only when this screen was started for a result. If the
		// caller is InformeRepartosIncidenciasActivity, the incidence row shows and the schedule
		// and forecast rows hide; otherwise the reverse. This runs before the null check, so it
		// also applies when there is no shipment.
		if (getActivity().getCallingActivity() != null && getActivity().getCallingActivity().getClassName().equals(InformeRepartosIncidenciasActivity.class.getCanonicalName())) {
			
			tv_horario.setVisibility(View.GONE);
			tv_horario_label.setVisibility(View.GONE);
				
			tv_incidencia.setVisibility(View.VISIBLE);
			tv_incidencia_label.setVisibility(View.VISIBLE);
			
			tv_prevision.setVisibility(View.GONE);
			tv_prevision_label.setVisibility(View.GONE);
			
		} else {
			
			tv_horario.setVisibility(View.VISIBLE);
			tv_horario_label.setVisibility(View.VISIBLE);
			
			tv_incidencia.setVisibility(View.GONE);
			tv_incidencia_label.setVisibility(View.GONE);
			
			tv_prevision.setVisibility(View.VISIBLE);
			tv_prevision_label.setVisibility(View.VISIBLE);
			
		}
		
		if (envio != null) {
			
			cb_acuse.setChecked(envio.isbAcuse());
			cb_retorno.setChecked(envio.isbRetorno());
			
			// The suffix follows the count: 1 gives "1 asignado" and 3 gives "3 asignados", and
			// likewise "1 total" or "5 totales". Both pieces then fill the bulto_asig_totales
			// format string.
			String bultosAsignados = String.valueOf(envio.getiBultosLeidos()).concat(" asignados");
			if (envio.getiBultosLeidos() == 1)
				bultosAsignados = String.valueOf(envio.getiBultosLeidos()).concat(" asignado");
	
			String bultosTotales = String.valueOf(envio.getiBul()).concat(" totales");
			if (envio.getiBul() == 1)
				bultosTotales = String.valueOf(envio.getiBul()).concat(" total");
					
			tv_bultos.setText(String.format(getString(R.string.bulto_asig_totales), bultosAsignados, bultosTotales));
			
			tv_destinatario.setText(envio.getDireccionDestinatario());
			
			// A blank contact hides its label and value. A null contact skips the hiding, and the
			// view simply shows nothing.
			if (envio.getvPersContacto() != null && envio.getvPersContacto().trim().equals("")) {
				getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto_label).setVisibility(View.GONE);
				getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto).setVisibility(View.GONE);
			}
			
			tv_pers_contacto.setText(envio.getvPersContacto());
			
			tv_estado.setText(TipoEstados.getDescripcion(envio.getvCodTipoEst(), getActivity()));
			
			tv_kilos.setText(String.valueOf(envio.getfPeso()).concat(" ").concat(getResources().getString(R.string.simbolo_kg)));
			
			// Blank observations hide the whole observations container, not just the text view.
			if (envio.getvObs() != null && envio.getvObs().trim().equals("")) 
				getActivity().findViewById(R.id.rl_detalle_envio_observaciones).setVisibility(View.GONE);
				
			tv_observaciones.setText(envio.getvObs());
			
			// Always prints two decimals in the default locale's format: 12.5 becomes 12.50 and 3
			// becomes 3.00, followed by the euro symbol.
			DecimalFormat decim = new DecimalFormat("#0.##");
			decim.setMinimumFractionDigits(2);
			decim.setMaximumFractionDigits(2);
			
			tv_reembolso.setText(decim.format(envio.getfReembolso()).concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
			
			tv_tipo_serv.setText(envio.getvCodTipoServ());
			
			//Si el horario es largo se parte en dos líneas (inicio y fin).
			String horario = envio.getvHorario();
			// The first 13 characters are the start, character 13 is skipped, and the rest is the
			// end. For example, "08:00 - 14:00 16:00 - 19:00" becomes "08:00 - 14:00" and "16:00 -
			// 19:00".
			if (horario.length() > 13) {
				String horINI = horario.substring(0, 13).trim();
				String horFIN = horario.substring(14).trim();
				horario = horINI.concat("\n").concat(horFIN);
			} 

			tv_horario.setText(horario);

			tv_incidencia.setText(TipoIncidencias.getDescripcion(envio.getvCodTipoInc(), getActivity()));
			
			tv_prevision.setText(envio.getvPrevision());
			
			// INVISIBLE rather than GONE keeps the label's space, so the surrounding rows do not
			// shift.
			if (envio.isbDirDesModDes())	
				getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).setVisibility(View.VISIBLE);
			else
				getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).setVisibility(View.INVISIBLE);
			
			// An empty reference hides its value and label, while a non-empty one only sets the
			// text. The same rule applies to the second and third references.
			if (!envio.getvRef().equals("")) 
				tv_ref1.setText(envio.getvRef());
			else {
				tv_ref1.setVisibility(View.GONE);
				tv_ref1_label.setVisibility(View.GONE);
			}
			
			if (!envio.getvRef2().equals("")) 
				tv_ref2.setText(envio.getvRef2());
			else {
				tv_ref2.setVisibility(View.GONE);
				tv_ref2_label.setVisibility(View.GONE);
			}
			
			if (!envio.getvRef3().equals("")) 
				tv_ref3.setText(envio.getvRef3());
			else {
				tv_ref3.setVisibility(View.GONE);
				tv_ref3_label.setVisibility(View.GONE);
			}
			
		}  else {
			
			// With no shipment, values are blanked and the flags cleared, while labels and row
			// visibility stay as already set.
			cb_acuse.setChecked(false);
			cb_retorno.setChecked(false);
			
			tv_bultos.setText("");
			tv_destinatario.setText("");
			tv_pers_contacto.setText("");
			tv_estado.setText("");
			tv_kilos.setText("");
			tv_observaciones.setText("");
			tv_reembolso.setText("");
			tv_tipo_serv.setText("");
			tv_horario.setText("");
			tv_incidencia.setText("");
			tv_prevision.setText("");
			tv_ref1.setText("");
			tv_ref2.setText("");
			tv_ref3.setText("");

		}
		
	}
	
}

/*
 * Shows a delivery summary grid, titled with today's date, with one entry per service type, read
 * from the local database. onCreate first calls cargarDatos, which fills resumenes and the
 * pending, realized and refund totals, then builds the portrait or landscape grid. That order
 * matters because both builders read those fields and also add each entry's counts into total and
 * totalEnvios, which cargarDatos resets to zero. Each grid ends with a totals line and a refunds
 * line. A broadcast receiver is created that only logs, and onPause unregisters it.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.VerticalTextView;
import com.ixmedor.trackdelivery.entidades.Resumen;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class ResumenRepartosUsuActivity extends DinaActivity{
	private List<Resumen> resumenes;
	/**
	 * total and totalEnvios are not filled by cargarDatos; the layout builders add them up from
	 * each entry while drawing. They are boxed Integers, so they must be set before the += steps
	 * run or unboxing throws.
	 */
	private Integer total, totalEnvios, totalEnviosPendientes, totalEnviosRealizados;
	/**
	 * Sum of the rounded refund amounts of realized shipments, shown with a euro sign in the
	 * refunds line.
	 */
	private float totalEnviosRealizadosReembolsos;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.getInstance().logInfo("Abriendo la actividad de resumen de repartos...");
		setContentView(R.layout.activity_resumen_repartos);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		String fecha = Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yyyy");
		// The title reads the resumen string, a colon and today's date as dd/MM/yyyy.
		getSupportActionBar().setTitle(getString(R.string.resumen).concat(": ").concat(fecha));		
		getSupportActionBar().getThemedContext().setTheme(R.style.AppTheme);
		// Must run before either layout builder, which reads the loaded entries and totals.
		cargarDatos();
		// Portrait lays each service type out as a column; any other orientation lays it out as a
		// row.
		if(this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
			crearLayoutVertical();
		else
			crearLayoutHorizontal();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				// Only logs the action of a received intent; nothing else reacts to it.
				LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
				LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
		LogManager.getInstance().logInfo("Hecho, abierta la actividad de resumen de repartos.");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

	/**
	 * Landscape grid: llServicios stacks one horizontal row per service type, then a totals row
	 * and a refunds row, each with five cells that match the five labels in llDescripciones: name,
	 * pending, realized, shipments total and total.
	 */
	private void crearLayoutHorizontal() {
		LinearLayout llDescripciones = findViewById(R.id.ll_resumen_descripciones);
		LinearLayout llServicios = findViewById(R.id.ll_resumen_servicios);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width is split into elevenths. For example, 1100 px gives 100, so value cells
		// are 96 px wide and the service name column is 136 px. The blank first label cell also
		// uses 136 so the labels line up with the columns.
		int width = (metrics.widthPixels/11);
		int widthDescripciones = width - 4;
		int widthServicios = width + 36;
		
	    //crear descripciones
		llDescripciones.addView( createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen, widthServicios, LayoutParams.MATCH_PARENT) );
		llDescripciones.addView( createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT) );
		llDescripciones.addView( createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT) );
		llDescripciones.addView( createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDescripciones, LayoutParams.MATCH_PARENT, true) );
		llDescripciones.addView( createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDescripciones, LayoutParams.MATCH_PARENT, true) );
		
		//crear una fila por cada envio en resumen
		LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		llServicios.setOrientation(LinearLayout.VERTICAL);
		
		// The null check sits in the loop condition, so a null list draws no rows but the totals
		// and refunds rows are still built.
		for (int i=0; resumenes != null && i<resumenes.size(); i++){
			LinearLayout ll = new LinearLayout(getDinaActivity());
			ll.setLayoutParams(lp);
			ll.setBackgroundResource(R.drawable.rejilla_resumen_pie);
			ll.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen, widthServicios, LayoutParams.MATCH_PARENT, true));
			ll.addView(createLinearLayout(resumenes.get(i).getEnviosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
			ll.addView(createLinearLayout(resumenes.get(i).getEnviosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
			ll.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDescripciones, LayoutParams.MATCH_PARENT, true));
			ll.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDescripciones, LayoutParams.MATCH_PARENT, true));
			llServicios.addView(ll);
			// These two sums exist only once this loop has run, so the totals row must come after
			// it.
			totalEnvios += resumenes.get(i).getTotalEnvios();
			total += resumenes.get(i).getTotal();
		}
		
		//crear fila de totales
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		LinearLayout ll = new LinearLayout(getDinaActivity());
		ll.setLayoutParams(lp);
		ll.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
		ll.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen, widthServicios, LayoutParams.MATCH_PARENT, true));
		ll.addView(createLinearLayout(totalEnviosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
		ll.addView(createLinearLayout(totalEnviosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
		ll.addView(createLinearLayout(totalEnvios.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDescripciones, LayoutParams.MATCH_PARENT, true));
		ll.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDescripciones, LayoutParams.MATCH_PARENT,true));
		llServicios.addView(ll);

		//crear fila reembolsos
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		LinearLayout llRee = new LinearLayout(getDinaActivity());
		llRee.setLayoutParams(lp);
		llRee.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
		llRee.addView(createLinearLayout("REEMBOLSOS", R.color.negro, false, R.drawable.rejilla_resumen, widthServicios, LayoutParams.MATCH_PARENT, true));
		// The refunds row fills only the realized column; the other cells stay blank so the grid
		// stays aligned.
		llRee.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
		llRee.addView(createLinearLayout(Funciones.FloatToStr(totalEnviosRealizadosReembolsos).concat("€"), R.color.negro, false, R.drawable.rejilla_resumen, widthDescripciones, LayoutParams.MATCH_PARENT));
		llRee.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDescripciones, LayoutParams.MATCH_PARENT, true));
		llRee.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDescripciones, LayoutParams.MATCH_PARENT,true));
		llServicios.addView(llRee);

}

	/**
	 * Portrait grid, the same data transposed: llServicios runs horizontally, and each service
	 * type becomes a vertical column of five cells of equal height, followed by a totals column
	 * and a refunds column.
	 */
	private void crearLayoutVertical() {
		LinearLayout llDescripciones = findViewById(R.id.ll_resumen_descripciones);
		LinearLayout llServicios = findViewById(R.id.ll_resumen_servicios);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		// The usable height (screen height less the height_bar dimension) is split into elevenths,
		// minus 2 px. For example, 1920 px with a 120 px bar gives 1800/11 = 163, so each cell is
		// 161 px tall.
		int height = ((metrics.heightPixels - Math.round(this.getResources().getDimension(R.dimen.height_bar)))/11)-2;
		
	    //crear descripciones
		llDescripciones.addView( createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height ) );
		llDescripciones.addView( createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height) );
		llDescripciones.addView( createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height) );
		llDescripciones.addView( createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, height, true) );
		llDescripciones.addView( createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_total, LayoutParams.MATCH_PARENT, height, true) );
		
		//crear una fila por cada envio en resumen
		LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		// Horizontal so that each entry's column sits beside the previous one.
		llServicios.setOrientation(LinearLayout.HORIZONTAL);
		
		if (resumenes != null){
			for (int i=0; i<resumenes.size(); i++){
				LinearLayout ll = new LinearLayout(getDinaActivity());
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setLayoutParams(lp);
				ll.setBackgroundResource(R.drawable.rejilla_resumen_pie);
				ll.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height, true));
				ll.addView(createLinearLayout(resumenes.get(i).getEnviosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
				ll.addView(createLinearLayout(resumenes.get(i).getEnviosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
				ll.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, height, true));
				ll.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, LayoutParams.MATCH_PARENT, height, true));
				llServicios.addView(ll);
				totalEnvios += resumenes.get(i).getTotalEnvios();
				total += resumenes.get(i).getTotal();
			}
		}
		
		//crear ll totales
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		LinearLayout ll = new LinearLayout(getDinaActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(lp);
		ll.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
		ll.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height, true));
		ll.addView(createLinearLayout(totalEnviosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
		ll.addView(createLinearLayout(totalEnviosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
		ll.addView(createLinearLayout(totalEnvios.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, height, true));
		ll.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, LayoutParams.MATCH_PARENT, height,true));
		llServicios.addView(ll);
		
		//crear ll reembolsos
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		LinearLayout llRee = new LinearLayout(getDinaActivity());
		llRee.setOrientation(LinearLayout.VERTICAL);
		llRee.setLayoutParams(lp);
		llRee.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);
		llRee.addView(createLinearLayout("REEMBOLSOS", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height, true));
		llRee.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
		llRee.addView(createLinearLayout(Funciones.FloatToStr(totalEnviosRealizadosReembolsos).concat("€"), R.color.negro, false, R.drawable.rejilla_resumen, LayoutParams.MATCH_PARENT, height));
		llRee.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, LayoutParams.MATCH_PARENT, height, true));
		llRee.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, LayoutParams.MATCH_PARENT, height,true));
		llServicios.addView(llRee);

		
	}	
 
	/**
	 * Wraps one TextView in a sized, centered cell with the given background. ancho and alto may
	 * be pixel sizes or MATCH_PARENT. ancho is also passed as the text width, so the text wraps
	 * within the cell.
	 */
	private View createLinearLayout(String texto, int colorTexto, boolean isVertical, int background, int ancho, int alto, boolean bold){
		LayoutParams lp = new LinearLayout.LayoutParams(ancho, alto);
		LinearLayout ll = new LinearLayout(getDinaActivity());
		ll.addView(createTextView(texto, colorTexto, isVertical, ancho, bold));
		ll.setLayoutParams(lp);
		ll.setBackgroundResource(background);
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(5, 5, 5, 5);
		return ll;
	}
	/**
	 * Shorthand for a cell with normal weight text.
	 */
	private View createLinearLayout(String texto, int colorTexto, boolean isVertical, int background, int ancho, int alto){
		return createLinearLayout(texto, colorTexto, isVertical, background, ancho, alto,false);
	}
	/**
	 * Every call in this file passes false for isVertical, so a plain TextView is returned. The
	 * font is loaded from the assets again on each call.
	 */
	private View createTextView(String texto, int colorTexto, boolean isVertical, int ancho, boolean bold){
	    
	    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
		TextView tv;
		if (isVertical) 
			tv = new VerticalTextView(getDinaActivity());
		else
			tv = new TextView(getDinaActivity());
		LayoutParams lp = new LinearLayout.LayoutParams(ancho, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setText(texto);
		// The single-argument setTextSize takes scaled pixels.
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER);
		// colorTexto is a color resource id and is resolved to a color here.
		tv.setTextColor(getResources().getColor(colorTexto));
		tv.setPadding(2, 2, 2, 2);
		if(bold)
			tv.setTypeface(font, Typeface.BOLD);
		else 
			tv.setTypeface(font);
		
		return tv;
	}
	/**
	 * Runs five queries, each opening and closing the shared database adapter: two state codes
	 * from VAR_GEN, the list of service types, then pending and realized counts per description.
	 * Each step catches and logs its own exception, so a failing step leaves its values as they
	 * were and the later steps still run.
	 */
	private void cargarDatos(){
		String CodTipoEstRecogido = "";
		String ListaCodTipoEstEntregado = "";
		LogManager.getInstance().logInfo("Cargando datos...");
		// Resets every total so each load starts from zero; the layout builders then add onto
		// total and totalEnvios.
		total = 0;
		totalEnvios= 0;
		totalEnviosPendientes = 0;
		totalEnviosRealizados = 0;
		totalEnviosRealizadosReembolsos = 0;
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// Reads the state code of a picked-up shipment. With no row, getString after
			// moveToFirst throws, the catch logs it, and the code keeps its initial value.
			Cursor cu = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstRecDel'");
			if(cu!=null)
			{
				try {
					cu.moveToFirst();
					CodTipoEstRecogido = cu.getString(cu.getColumnIndex("V_VALOR"));
				} finally {
					cu.close();
				}
			}
		}catch(Exception ex){ 
			LogManager.getInstance().logError("No se ha podido obtener la variable EstRecDel");
		}finally{
			PDACliente.getInstanceDBAdapter(this).close();
		}
		
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			Cursor cu = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM in ('EstEntregado')");
			if(cu!=null)
			{
				try {
					cu.moveToFirst();
					// If several rows match, the loop keeps the value of the last one.
					do
					{
						ListaCodTipoEstEntregado = cu.getString(cu.getColumnIndex("V_VALOR"));
					} while(cu.moveToNext());
				} finally {
					cu.close();
				}
			}
		}catch(Exception ex){ 
			LogManager.getInstance().logError("No se ha podido obtener la variable EstEntregado");
		}finally{
			PDACliente.getInstanceDBAdapter(this).close();
		}
		//obtener lista tipos de servicios
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// Yields one entry per distinct code and description pair, in cursor order.
			Cursor cu = PDACliente.getInstanceDBAdapter(this).query("select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from ENVIOS_USU");
			// If the query throws before this line, resumenes stays null, which
			// localizarResumenTipoServicio and both layout builders check for.
			resumenes = new ArrayList<Resumen>();
			if(cu!=null)
			{
				cu.moveToFirst();
				while(!cu.isAfterLast())
				{
					// A row with a null code or a null or blank description is listed as
					// "RECÓGEME", and each such row adds its own entry. DISTINCT covers code and
					// description together, so two codes sharing a description give two entries.
					// The counts below always go to the first of those entries.
					if (cu.getString(cu.getColumnIndex("V_COD_TIPO_SERV")) != null && cu.getString(cu.getColumnIndex("V_DES_TIPO_SERV")) != null && !cu.getString(cu.getColumnIndex("V_DES_TIPO_SERV")).trim().equals(""))
						resumenes.add(new Resumen(cu.getString(cu.getColumnIndex("V_DES_TIPO_SERV"))));
					else
						resumenes.add(new Resumen("RECÓGEME"));
					cu.moveToNext();
				}
				cu.close();
			}
			PDACliente.getInstanceDBAdapter(this).close();
		}catch(Exception ex){ 
			LogManager.getInstance().logError("No se ha podido obtener los tipos de servicios");
		}
		//obtener numero por envios pendientes 
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// Pending means shipments in the picked-up state with no row in
			// SINC_ENTREGA_ENVIOS_USU, counted per description. The state code read above is
			// placed in the SQL text as a quoted literal.
			Cursor cu = PDACliente.getInstanceDBAdapter(this).query("select " +
					"E.V_DES_TIPO_SERV, " +
					"count(*) as CONT, " +
					"round(sum(E.F_REEMBOLSO),2) as F_REEMBOLSOS " +
					"from ENVIOS_USU E where " +
					"E.V_COD_TIPO_EST = '" + CodTipoEstRecogido + "'  " +
					" and not exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS_USU SEE " +
					"                 where SEE.U_GUID = E.U_GUID) " +
					"group by E.V_DES_TIPO_SERV");
			if(cu!=null)
			{
				cu.moveToFirst();
				while(!cu.isAfterLast())
				{
					// Rows are matched by description only. A null or blank description finds no
					// entry, so its count is left out of both the entry and totalEnviosPendientes.
					Resumen resumen = localizarResumenTipoServicio(cu.getString(cu.getColumnIndex("V_DES_TIPO_SERV")));
					if (resumen != null){
						int index = resumenes.indexOf(resumen);
					    resumen.setEnviosPendientes(cu.getInt(cu.getColumnIndex("CONT")));
					    totalEnviosPendientes += cu.getInt(cu.getColumnIndex("CONT"));
					    resumenes.set(index, resumen);
					}
					cu.moveToNext();
				}
				cu.close();
			}
			PDACliente.getInstanceDBAdapter(this).close();
		}catch(Exception ex){ 
			LogManager.getInstance().logError("No se ha podido obtener los envios pendientes");
		}
		//obtener numero por envios realizados
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// Realized means shipments in the delivered state registered by the current user, or
			// any shipment with a row in SINC_ENTREGA_ENVIOS_USU whatever its state. A shipment
			// with a sync row is therefore counted here and never as pending.
			Cursor cu = PDACliente.getInstanceDBAdapter(this).query("select " +
					"E.V_DES_TIPO_SERV, " +
					"count(*) as CONT, " +
					"round(sum(E.F_REEMBOLSO),2) as F_REEMBOLSOS " +
					"from ENVIOS_USU E where " +
					"(E.V_COD_TIPO_EST = '" + ListaCodTipoEstEntregado + "' and  E.V_COD_USU_ALTA_EST = '" + 
					getConfiguracion().getCodUsu() + "') " +
					"  or exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS_USU SEE " +
					"             where SEE.U_GUID = E.U_GUID) " +
					"group by E.V_DES_TIPO_SERV");
			if(cu!=null)
			{
				cu.moveToFirst();
				while(!cu.isAfterLast())
				{
					Resumen resumen = localizarResumenTipoServicio(cu.getString(cu.getColumnIndex("V_DES_TIPO_SERV")));
					if (resumen != null){
						int index = resumenes.indexOf(resumen);
						resumen.setEnviosRealizados(cu.getInt(cu.getColumnIndex("CONT")));
						// The SQL rounds refunds to two decimals per description. They are then
						// added as floats into the overall refund total.
						resumen.setEnviosRealizadosReembolsos(cu.getFloat(cu.getColumnIndex("F_REEMBOLSOS")));
						resumenes.set(index, resumen);
						totalEnviosRealizados += cu.getInt(cu.getColumnIndex("CONT"));
						totalEnviosRealizadosReembolsos += cu.getFloat(cu.getColumnIndex("F_REEMBOLSOS"));
					}
					cu.moveToNext();
				}
				cu.close();			
			}
			PDACliente.getInstanceDBAdapter(this).close();
		}catch(Exception ex){ 
			LogManager.getInstance().logError("No se ha podido obtener los envios realizados");
		}
	}	
	
	// Devuelve el resumen del tipo de servicio con la descripción dada
	private Resumen localizarResumenTipoServicio(String nombreTipoServicio){
		LogManager.getInstance().logInfo("Localizando resumen tipo servicio...");
	    // A null or empty list returns null without comparing anything.
	    if ( resumenes == null || resumenes.size()<=0 ) return null;

	    boolean encontrado = false;
	    int i = 0;
	    // A linear search that stops at the first match. i is incremented after the match, so the
	    // result sits at i-1: a match at index 2 leaves i at 3 and returns entry 2.
	    while ( (!encontrado) && (i<resumenes.size()) ) {
	        // String.equals is false for a null argument, so a null description never matches.
	        if (resumenes.get(i).getTipoServicio().equals(nombreTipoServicio) ) 
	        	encontrado = true;
	        i++;
	    }
	    LogManager.getInstance().logInfo("Hecho, localizado resumen tipo servicio.");
	    if (!encontrado) return null;
	    return resumenes.get(i-1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}	
}

/*
 * Shows a per-service summary of deliveries (envíos) and pickups (recogidas) read from the local
 * database, laid out as a grid whose direction follows the screen orientation. onCreate first
 * calls cargarDatos. It reads state codes from VAR_GEN, counts rows per state group and service
 * description, and stores the counts in the resumenes list and in the total fields. Only then does
 * onCreate call crearLayoutVertical or crearLayoutHorizontal, which read those fields and build
 * each cell through createLinearLayout and createTextView. The builders call toString on the
 * Integer totals, so they depend on cargarDatos having run first.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.VerticalTextView;
import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Resumen;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every line of the grid holds thirteen cells in one fixed order: a label, three delivery counts
 * and their total, four pickup counts and their total, the grand total, and two package counts.
 * The header in llDescripciones and every data line must keep that order, or the values will not
 * sit under their labels.
 */
public class ResumenRepartosActivity extends DinaActivity {

	/**
	 * Holds one entry per service description found in ENVIOS or RECOGIDAS. cargarDatos creates
	 * the entries and then fills them in place from its count queries. The list stays null until
	 * the service-type query step runs, which is why both layout builders check it for null.
	 */
	private List<Resumen> resumenes;
	/**
	 * Grand total, set last in cargarDatos as totalEnvios plus totalRecogidas.
	 */
	private Integer total;
	/**
	 * Sum of the pending, done and incident delivery subtotals; each query block adds its own
	 * subtotal after its loop ends.
	 */
	private Integer totalEnvios;
	/**
	 * Delivery subtotals, one per query block. Each grows only for groups whose description
	 * matches an entry in resumenes, so a group with no matching entry, such as one grouped under
	 * a null description, is counted nowhere.
	 */
	private Integer totalEnviosPendientes;
	private Integer totalEnviosRealizados;
	private Integer totalEnviosConIncidencias;
	/**
	 * Sum of the four pickup subtotals below, each added by its own query block.
	 */
	private Integer totalRecogidas;
	private Integer totalRecogidasPendientes;
	private Integer totalRecogidasLeidas;
	private Integer totalRecogidasRealizadas;
	private Integer totalRecogidasConIncidencias;
	/**
	 * Sum of the per-service refund amounts of done deliveries, each already rounded to two
	 * decimals by the SQL round call. It is accumulated as a float and shown with a euro sign in
	 * the REEMBOLSOS line.
	 */
	private float totalEnviosRealizadosReembolsos;
	/**
	 * Sum of I_BUL over done pickups, taken from one aggregate query; it is reset to 0 just before
	 * that query runs.
	 */
	private Integer totalBultosRecogidas;
	/**
	 * Value returned by EnvTrazRep.getLectDestinoBultosEnv and not computed in this class; it
	 * appears only in the totals line.
	 */
	private Integer totalBultosAsignados;

	/**
	 * Receiver built in onCreate that only logs the action of each intent it gets; onPause passes
	 * it to the local broadcast manager for unregistering.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogManager.getInstance().logInfo("Abriendo la actividad de resumen de repartos...");

		// The content view must be set before the builders run, since they look up
		// ll_resumen_descripciones and ll_resumen_servicios with findViewById.
		this.setContentView(R.layout.activity_resumen_repartos);

		this.getSupportActionBar().setDisplayShowTitleEnabled(true);

		Configuracion configuracion = this.getConfiguracion();

		// The title joins the resumen string, a colon, the user and the last sync date.
		// String.concat throws NullPointerException on a null argument, so both configuration
		// values must be non-null here.
		String strTitulo = this.getString(R.string.resumen).concat(": ").concat(configuracion.getUsuario()).concat(" - ").concat(configuracion.getFechaUltimaSincro());

		this.getSupportActionBar().setTitle(strTitulo);
		this.getSupportActionBar().getThemedContext().setTheme(R.style.AppTheme);

		// Must run before either builder. The totals are boxed Integer fields left null until
		// cargarDatos assigns them, and the builders call toString on each of them.
		cargarDatos();

		//Comprobar la orientacion para la carga de los datos en vertical o en horizontal.
		final int iOrientacion = getResources().getConfiguration().orientation;

		// Portrait puts each service in a column of thirteen stacked cells sized from the screen
		// height. Any other orientation puts each service in a row of thirteen cells sized from
		// the screen width.
		if(iOrientacion == Configuration.ORIENTATION_PORTRAIT) {
			crearLayoutVertical();
		} else {
			crearLayoutHorizontal();
		}

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
				LogManager.getInstance().logInfo("intent.getAction()");
			}
		};

		LogManager.getInstance().logInfo("Hecho, abierta la actividad de resumen de repartos.");
	}

	/**
	 * Only delegates to the parent; the data loaded in onCreate is not reloaded when the activity
	 * comes back to the foreground.
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Removes mRegistrationBroadcastReceiver from the LocalBroadcastManager of this activity
	 * before the parent's pause handling runs.
	 */
	@Override
	protected void onPause() {

		LocalBroadcastManager.getInstance(this.getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);

		super.onPause();
	}

	/**
	 * Landscape layout: each service becomes a horizontal row of thirteen cells, stacked under the
	 * totals and refunds rows. Cells get fixed pixel widths taken from the screen width, and
	 * MATCH_PARENT height.
	 */
	private void crearLayoutHorizontal() {

		// Both containers come from activity_resumen_repartos; the builder only appends views to
		// whatever they already hold.
		final LinearLayout llDescripciones = findViewById(R.id.ll_resumen_descripciones);
		final LinearLayout llServiciosReembolsos = findViewById(R.id.ll_resumen_servicios);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// The width is split into thirteen equal shares because every line has thirteen cells. On
		// a 1300 px wide screen this gives 100, so the data cells are 96 px and the first cell 136
		// px, which is 136 + 12 × 96 = 1288 px in all.
		int iAnchoTotalPantallaEntre13 = displaymetrics.widthPixels/13;

		// Passed as each cell's height argument, so every cell fills the height of its row.
		int widthADP = LinearLayout.LayoutParams.MATCH_PARENT;
		int widthDP = iAnchoTotalPantallaEntre13 - 4;
		int widthWrapContentDP = iAnchoTotalPantallaEntre13 + 36;

		// The blank first header cell sits above the first cell of each data row, which uses the
		// same wider width.
		llDescripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen, widthWrapContentDP, widthADP));

		llDescripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		// The _pie background marks the last cell of each group, Total Env. and Total Rec. The
		// _total background with white text marks the three overall cells. Every data line uses
		// the same backgrounds in the same positions.
		llDescripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		llDescripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Leidas", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Realizadas", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llDescripciones.addView(createLinearLayout("Total Rec.", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		llDescripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llDescripciones.addView(createLinearLayout("BULTOS\nASIGNADOS", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llDescripciones.addView(createLinearLayout("BULTOS\nRECOGIDOS", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));

		// Shared by every service row built in the loop below; all of its margins are zero.
		LinearLayout.LayoutParams llpResumen_llServicios = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		// Stacks the totals row, then the refunds row, then the service rows from top to bottom.
		llServiciosReembolsos.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams llpResumen_llTotalEnvios = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		// The totals row keeps the LinearLayout default horizontal orientation, so its thirteen
		// cells sit side by side in header order.
		LinearLayout llServicioTotalEnvios = new LinearLayout(this.getDinaActivity());
		llServicioTotalEnvios.setLayoutParams(llpResumen_llTotalEnvios);
		llServicioTotalEnvios.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);

		llServicioTotalEnvios.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen, widthWrapContentDP, widthADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnvios.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasLeidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasRealizadas.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		// The grand total and the two package totals use the white-text total style, matching the
		// last three header labels.
		llServicioTotalEnvios.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalBultosAsignados.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalBultosRecogidas.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));

		llServiciosReembolsos.addView(llServicioTotalEnvios);

		LinearLayout.LayoutParams llpResumen_llReembolsos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		LinearLayout llServicioReembolsos = new LinearLayout(this.getDinaActivity());
		llServicioReembolsos.setLayoutParams(llpResumen_llReembolsos);
		llServicioReembolsos.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);

		// The refund amount goes in the third cell so it sits under Realizados, since refunds are
		// summed only for done deliveries. The other cells stay blank to keep the grid aligned;
		// the amount is followed by a euro sign.
		llServicioReembolsos.addView(createLinearLayout("REEMBOLSOS", R.color.negro, false, R.drawable.rejilla_resumen, widthWrapContentDP, widthADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout(Funciones.FloatToStr(totalEnviosRealizadosReembolsos).concat("\u20ac"), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));

		llServiciosReembolsos.addView(llServicioReembolsos);

		// The null check in the loop condition skips every service row when cargarDatos never
		// created the list.
		for (int i = 0; resumenes != null && i<resumenes.size(); i++) {
			LinearLayout llResumen = new LinearLayout(this.getDinaActivity());
			llResumen.setLayoutParams(llpResumen_llServicios);
			llResumen.setBackgroundResource(R.drawable.rejilla_resumen_pie);

			// The first cell holds the service description in bold at the wider first-cell width.
			// Each count getter is followed by toString, so every count in an entry must be
			// non-null. The two package cells stay blank because package counts exist only as
			// totals.
			llResumen.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen, widthWrapContentDP, widthADP, true));
			llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
			llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasLeidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasRealizadas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthDP, widthADP));
			llResumen.addView(createLinearLayout(resumenes.get(i).getTotalRecogidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthDP, widthADP, true));
			llResumen.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
			llResumen.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));
			llResumen.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthDP, widthADP, true));

			llServiciosReembolsos.addView(llResumen);
		}
	}

	/**
	 * Portrait layout: each service becomes a vertical column of thirteen cells, placed to the
	 * right of the totals and refunds columns. Cells are MATCH_PARENT wide within their column and
	 * get a fixed pixel height taken from the screen height.
	 */
	private void crearLayoutVertical() {

		final LinearLayout llDescripciones = findViewById(R.id.ll_resumen_descripciones);
		final LinearLayout llServiciosReembolsos = findViewById(R.id.ll_resumen_servicios);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// getDimension returns the bar height in pixels; it is taken off the screen height before
		// the division.
		float height_bar = getResources().getDimension(R.dimen.height_bar);

		// For example, a 1920 px tall screen with a 168 px bar gives (1920 − 168) / 13 = 134 after
		// integer division, and heightADP is then 132.
		int height = (displaymetrics.heightPixels - Math.round(height_bar))/13;

		int heightADP = height - 2;

		int widthMatchParent = LinearLayout.LayoutParams.MATCH_PARENT;

		llDescripciones.addView(createLinearLayout(" ", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));

		llDescripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Realizados", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Total Env.", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llDescripciones.addView(createLinearLayout("Pendientes", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Leidas", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Realizadas", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Incidencias", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llDescripciones.addView(createLinearLayout("Total Rec.", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llDescripciones.addView(createLinearLayout("TOTAL", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llDescripciones.addView(createLinearLayout("BULTOS\nASIGNADOS", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llDescripciones.addView(createLinearLayout("BULTOS\nRECOGIDOS", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));

		LinearLayout.LayoutParams llpResumen_llServicios = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		// Columns run left to right: totals, refunds, then one column per service.
		llServiciosReembolsos.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams llpResumen_llTotalEnvios = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		LinearLayout llServicioTotalEnvios = new LinearLayout(this.getDinaActivity());
		// Unlike the landscape rows, each column sets VERTICAL explicitly so that its cells stack.
		llServicioTotalEnvios.setOrientation(LinearLayout.VERTICAL);
		llServicioTotalEnvios.setLayoutParams(llpResumen_llTotalEnvios);
		llServicioTotalEnvios.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);

		// The TOTAL heading sits level with the blank header cell, like the REEMBOLSOS heading and
		// each service description.
		llServicioTotalEnvios.addView(createLinearLayout("TOTAL", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosRealizados.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnviosConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalEnvios.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasPendientes.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasLeidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasRealizadas.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidasConIncidencias.toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioTotalEnvios.addView(createLinearLayout(totalRecogidas.toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(total.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalBultosAsignados.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llServicioTotalEnvios.addView(createLinearLayout(totalBultosRecogidas.toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));

		llServiciosReembolsos.addView(llServicioTotalEnvios);

		LinearLayout.LayoutParams llpResumen_llReembolsos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llpResumen_llServicios.setMargins(0, 0, 0,  0);

		LinearLayout llServicioReembolsos = new LinearLayout(this.getDinaActivity());
		llServicioReembolsos.setOrientation(LinearLayout.VERTICAL);
		llServicioReembolsos.setLayoutParams(llpResumen_llReembolsos);
		llServicioReembolsos.setBackgroundResource(R.drawable.border_rejilla_totales_resumen);

		// As in landscape, the refund amount sits in the third cell, level with the Realizados
		// label, and the remaining cells are blank so the column keeps thirteen entries.
		llServicioReembolsos.addView(createLinearLayout("REEMBOLSOS", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout(Funciones.FloatToStr(totalEnviosRealizadosReembolsos).concat("\u20ac"), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
		llServicioReembolsos.addView(createLinearLayout("", R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
		llServicioReembolsos.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));

		llServiciosReembolsos.addView(llServicioReembolsos);

		// Here the null check wraps the loop instead of sitting in its condition; an absent list
		// again produces no service columns.
		if (resumenes != null) {
			for (int i = 0; i<resumenes.size(); i++) {
				LinearLayout llResumen = new LinearLayout(this.getDinaActivity());
				llResumen.setOrientation(LinearLayout.VERTICAL);
				llResumen.setLayoutParams(llpResumen_llServicios);
				llResumen.setBackgroundResource(R.drawable.rejilla_resumen_pie);

				// Each count getter is followed by toString, so every count in the entry must be
				// non-null. The last two cells are blank because package counts exist only as
				// totals.
				llResumen.addView(createLinearLayout(resumenes.get(i).getTipoServicio(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP, true));
				llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosRealizados().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getEnviosConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getTotalEnvios().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
				llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasPendientes().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasLeidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasRealizadas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getRecogidasConIncidentas().toString(), R.color.negro, false, R.drawable.rejilla_resumen, widthMatchParent, heightADP));
				llResumen.addView(createLinearLayout(resumenes.get(i).getTotalRecogidas().toString(), R.color.negro, false, R.drawable.rejilla_resumen_pie, widthMatchParent, heightADP, true));
				llResumen.addView(createLinearLayout(resumenes.get(i).getTotal().toString(), R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
				llResumen.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));
				llResumen.addView(createLinearLayout("", R.color.blanco, false, R.drawable.rejilla_resumen_total, widthMatchParent, heightADP, true));

				llServiciosReembolsos.addView(llResumen);
			}
		}
	}

	/**
	 * Builds one grid cell: a LinearLayout of pWidth by pHeight pixels, or a LayoutParams constant
	 * such as MATCH_PARENT, with the pImagen background. It holds one TextView from
	 * createTextView, which receives pMinusculas, pWidth and pBold.
	 */
	private View createLinearLayout(String pDescripcion, int pColor, boolean pMinusculas, int pImagen, int pWidth, int pHeight, boolean pBold) {

		LinearLayout.LayoutParams llpResumen = new LinearLayout.LayoutParams(pWidth, pHeight);

		LinearLayout llDescripcion = new LinearLayout(this.getDinaActivity());
		llDescripcion.addView(createTextView(pDescripcion, pColor, pMinusculas, pWidth, pBold));
		llDescripcion.setLayoutParams(llpResumen);
		llDescripcion.setBackgroundResource(pImagen);
		// Centers the text view inside the cell; the 5 px padding on every side is in pixels.
		llDescripcion.setGravity(Gravity.CENTER);
		llDescripcion.setPadding(5, 5, 5, 5);

		return llDescripcion;
	}

	/**
	 * Shorthand for the seven-argument version with pBold set to false, used for the plain count
	 * and label cells.
	 */
	private View createLinearLayout(String pDescripcion, int pColor, boolean pMinusculas, int pImagen, int pWidth, int pHeight) {

		return createLinearLayout(pDescripcion, pColor, pMinusculas, pImagen, pWidth, pHeight, false);
	}

	/**
	 * Creates a cell's text in the Saira extra-light font from assets at 12 sp with the given
	 * color resource. Bold cells request Typeface.BOLD on that same font.
	 */
	private View createTextView(String pDescripcion, int pColor, boolean pMinusculas, int pWidth, boolean pBold) {

	   	Typeface tfSairaLight= Typeface.createFromAsset(this.getAssets(), "fonts/saira-extra-light.ttf");
	   	TextView txtInfo = null;

	   	// pMinusculas chooses VerticalTextView instead of TextView; every call in this class
	   	// passes false.
	   	if (pMinusculas) txtInfo = new VerticalTextView(this.getDinaActivity());
	   	else txtInfo = new TextView(this.getDinaActivity());

	   	// The width follows the cell's width argument and the height wraps the text, so in
	   	// landscape the text view is as wide as its cell.
	   	LinearLayout.LayoutParams llpResumen = new LinearLayout.LayoutParams(pWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

	   	txtInfo.setLayoutParams(llpResumen);
	    txtInfo.setText(pDescripcion);

        // setTextSize with a single float argument uses scaled pixels.
        txtInfo.setTextSize((float) 12.0);
        txtInfo.setGravity(Gravity.CENTER);
        // pColor is a color resource id such as R.color.negro, resolved here to an actual color.
        txtInfo.setTextColor(getResources().getColor(pColor));
        txtInfo.setPadding(2, 2, 2, 2);

        if (pBold) {
	        txtInfo.setTypeface(tfSairaLight, Typeface.BOLD);
        } else {
		    txtInfo.setTypeface(tfSairaLight);
        }

	   	return txtInfo;
	}

	/**
	 * Fills resumenes and every total field from the database in a fixed order. First come the
	 * state codes from VAR_GEN, then the list of service types, then one count query per state
	 * group, then the package totals. Each step sits in its own try block. A failing step is
	 * logged and leaves its own value at its default, and the later steps still run.
	 */
	private void cargarDatos() {

		LogManager.getInstance().logInfo("Cargando datos...");

		// Totals start at zero because each query block only adds to them, and because the
		// builders call toString on every one. totalBultosAsignados and totalBultosRecogidas are
		// set near the end.
		total = 0;
		totalEnvios = 0;
		totalEnviosPendientes = 0;
		totalEnviosRealizados = 0;
		totalEnviosConIncidencias = 0;
		totalRecogidas = 0;
		totalRecogidasPendientes = 0;
		totalRecogidasLeidas = 0;
		totalRecogidasRealizadas = 0;
		totalRecogidasConIncidencias = 0;
		totalEnviosRealizadosReembolsos = 0;

        // Each state code defaults to an empty string. If its lookup fails or finds no row, the
        // queries that quote it compare against '' instead.
        String strEstadoREC = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// Only the first matching VAR_GEN row is read; the same pattern repeats for each
			// single state code below.
			Cursor cEstadoREC = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR'");

			if (cEstadoREC!=null) {
				if (cEstadoREC.moveToFirst())
					strEstadoREC = cEstadoREC.getString(cEstadoREC.getColumnIndex("V_VALOR"));

				cEstadoREC.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREPREC");
	    }

        String strEstadoREP = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoREP = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep'");

			if (cEstadoREP!=null) {
				if (cEstadoREP.moveToFirst())
					strEstadoREP = cEstadoREP.getString(cEstadoREP.getColumnIndex("V_VALOR"));

				cEstadoREP.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREP");
	    }

        String strEstadoINCREC = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoINCREC = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR'");

			if (cEstadoINCREC!=null) {
				if (cEstadoINCREC.moveToFirst())
					strEstadoINCREC = cEstadoINCREC.getString(cEstadoINCREC.getColumnIndex("V_VALOR"));

				cEstadoINCREC.close();
			}

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoINCREC");
	    }

        String strEstadoINC = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoINC = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci'");

			if (cEstadoINC!=null) {
				if (cEstadoINC.moveToFirst())
					strEstadoINC = cEstadoINC.getString(cEstadoINC.getColumnIndex("V_VALOR"));

				cEstadoINC.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoINC");
	    }

        String strEstadoENT_REA = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// Four names are fetched in one query because a delivery counts as done in any of
			// these states.
			Cursor cEstadoENT = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM in ('EstEntrRep', 'EstEntrRepPar', 'EstEntrRepPudo', 'EstDisEnPudo')");

			if (cEstadoENT!=null) {
				// Lista de estados entre comillas y separados por comas para la clausula "in".
				String strComa = "";
				// do/while reads the row moveToFirst lands on before advancing, so the first state
				// value is included in the list; with no rows nothing is read.
				if (cEstadoENT.moveToFirst()) do {
					// For example, values A and B produce 'A', 'B', ready to be placed inside an
					// in (...) clause.
					strEstadoENT_REA += strComa + "'" + cEstadoENT.getString(cEstadoENT.getColumnIndex("V_VALOR")) + "'";

					strComa = ", ";
				} while (cEstadoENT.moveToNext());

				cEstadoENT.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoENT_REA");
	    }

        String strEstadoLEIREP = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoLEIREP = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstLeidoRep'");

			if (cEstadoLEIREP!=null) {
				if (cEstadoLEIREP.moveToFirst())
					strEstadoLEIREP = cEstadoLEIREP.getString(cEstadoLEIREP.getColumnIndex("V_VALOR"));

				cEstadoLEIREP.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoLEIREP");
	    }

        String strEstadoLEI = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoLEI = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstLeido'");

			if (cEstadoLEI!=null) {
				if (cEstadoLEI.moveToFirst())
					strEstadoLEI = cEstadoLEI.getString(cEstadoLEI.getColumnIndex("V_VALOR"));

				cEstadoLEI.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoLEI");
	    }

        String strEstadoREA = "";
        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			Cursor cEstadoREA = PDACliente.getInstanceDBAdapter(this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep'");

			if (cEstadoREA!=null) {
				if (cEstadoREA.moveToFirst())
					strEstadoREA = cEstadoREA.getString(cEstadoREA.getColumnIndex("V_VALOR"));

				cEstadoREA.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREA");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// UNION drops repeated (code, description) pairs across both tables. One description
			// under two codes still yields two entries, and lookups by description only ever
			// return the first of them.
			String strSQL = "select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from ENVIOS "
							+ "union "
							+ "select distinct V_COD_TIPO_SERV, V_DES_TIPO_SERV from RECOGIDAS";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			// The list is created before the cursor's null check, so from here on resumenes is
			// non-null even with a null cursor. An exception earlier in this block leaves it as it
			// was.
			resumenes = new ArrayList<Resumen>();

			if (c!=null) {
				// isAfterLast is true for an empty cursor, so with no rows the loop body never
				// runs.
				c.moveToFirst();

				while (!c.isAfterLast()) {

					// A row with no service code or a null or blank description is listed under the
					// label RECÓGEME instead of its description.
					if ((c.getString(c.getColumnIndex("V_COD_TIPO_SERV"))==null) || (c.getString(c.getColumnIndex("V_DES_TIPO_SERV"))==null) || (c.getString(c.getColumnIndex("V_DES_TIPO_SERV")).trim().equals("")))
						resumenes.add(new Resumen("REC\u00d3GEME"));
					else
						resumenes.add(new Resumen(c.getString(c.getColumnIndex("V_DES_TIPO_SERV"))));

					c.moveToNext();
				}

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener los tipos de servicios");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// A delivery is pending when its state is the assigned code and no local sync table
			// for delivery, partial delivery or incident holds its U_GUID. The state code is
			// placed into the SQL text inside quotes.
			String strSQL = "select E.V_DES_TIPO_SERV, count(*) as CONT, round(sum(E.F_REEMBOLSO),2) as F_REEMBOLSOS  " +
							"from ENVIOS E " +
							"where E.V_COD_TIPO_EST = '"+strEstadoREP+"' " +
						  	"  and not exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS SEE " +
								  			 "                 where SEE.U_GUID = E.U_GUID) " +
						  	"  and not exists(select SEEP.U_GUID from SINC_ENTREGA_ENVIOS_PARCIAL SEEP " +
									 "                 where SEEP.U_GUID = E.U_GUID) " +
							"  and not exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI " +
								 		  			 "                 where SEI.U_GUID_ENV = E.U_GUID) " +
							"group by E.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						// The lookup returns the list's own element, so this setter already
						// changes the entry held in resumenes.
						resumen.setEnviosPendientes(c.getInt(c.getColumnIndex("CONT")));

						totalEnviosPendientes += c.getInt(c.getColumnIndex("CONT"));

						resumenes.set(index, resumen);
					}

					c.moveToNext();
				}

				// Added after the loop, so totalEnvios receives the pending subtotal only when the
				// whole cursor was read without an exception.
				totalEnvios += totalEnviosPendientes;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener los envios pendientes");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// A delivery counts as done when its state is one of the delivery codes collected
			// above, or a full or partial delivery sync row holds its U_GUID. Unlike the pending
			// query, this one excludes nothing, so a delivery can also match the incident query.
			String strSQL = "select E.V_DES_TIPO_SERV, count(*) as CONT, round(sum(E.F_REEMBOLSO),2) as F_REEMBOLSOS from ENVIOS E " +
							"where E.V_COD_TIPO_EST in ("+strEstadoENT_REA+") " +
							"  or exists(select SEE.U_GUID from SINC_ENTREGA_ENVIOS SEE " +
									"             where SEE.U_GUID = E.U_GUID) " +
							"  or exists(select SEEP.U_GUID from SINC_ENTREGA_ENVIOS_PARCIAL SEEP " +
											 "             where SEEP.U_GUID = E.U_GUID) " +
							"group by E.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setEnviosRealizados(c.getInt(c.getColumnIndex("CONT")));
						// The rounded per-service refund sum is kept on the entry and also added
						// to the overall refund total. For example, groups of 12.5 and 7.25 give
						// 19.75.
						resumen.setEnviosRealizadosReembolsos(c.getFloat(c.getColumnIndex("F_REEMBOLSOS")));

						resumenes.set(index, resumen);

						totalEnviosRealizados += c.getInt(c.getColumnIndex("CONT"));
						totalEnviosRealizadosReembolsos += c.getFloat(c.getColumnIndex("F_REEMBOLSOS"));
					}

					c.moveToNext();
				}

				totalEnvios += totalEnviosRealizados;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener los envios realizados");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// Incident deliveries have the incident state code or an incident sync row for their
			// U_GUID.
			String strSQL = "select E.V_DES_TIPO_SERV, count(*) as CONT, round(sum(E.F_REEMBOLSO),2) as F_REEMBOLSOS from ENVIOS E " +
							"where E.V_COD_TIPO_EST = '"+strEstadoINC+"' " +
							"  or exists(select SEI.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI " +
									"             where SEI.U_GUID_ENV = E.U_GUID) "+
							"group by E.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setEnviosConIncidentas(c.getInt(c.getColumnIndex("CONT")));

						resumenes.set(index, resumen);

						totalEnviosConIncidencias += c.getInt(c.getColumnIndex("CONT"));
					}

					c.moveToNext();
				}

				totalEnvios += totalEnviosConIncidencias;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener los envios con incidencias");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// A pickup is pending when its state is either the assigned pickup code or the read
			// code, and no sync row records it as read, done or incident.
			String strSQL = "select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
							"where R.V_COD_TIPO_EST in ('"+strEstadoREC+"', '"+strEstadoLEI+"') " +
							"  and not exists(select SRL.U_GUID from SINC_RECOGIDAS_LEIDAS SRL " +
												"                 where SRL.U_GUID = R.U_GUID) " +
							"  and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
								"                 where SRR.U_GUID = R.U_GUID) " +
							"  and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
											 "                 where SRI.U_GUID_REC = R.U_GUID) " +
							"group by R.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setRecogidasPendientes(c.getInt(c.getColumnIndex("CONT")));

						resumenes.set(index, resumen);

						totalRecogidasPendientes += c.getInt(c.getColumnIndex("CONT"));
					}

					c.moveToNext();
				}

				totalRecogidas += totalRecogidasPendientes;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener las recogidas pendientes");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// A pickup counts as read when its state is the read code or a read sync row exists,
			// and no sync row marks it done or incident. The parentheses keep the or inside the
			// first condition. Without them, the not exists checks would apply only to the sync
			// branch.
			String strSQL = "select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
							"where (R.V_COD_TIPO_EST = '"+strEstadoLEIREP+"' " +
									"  or exists(select SRL.U_GUID from SINC_RECOGIDAS_LEIDAS SRL " +
												"             where SRL.U_GUID = R.U_GUID)) " +
							"  and not exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
											"                 where SRR.U_GUID = R.U_GUID) " +
							"  and not exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
												 "                 where SRI.U_GUID_REC = R.U_GUID) " +
							"group by R.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setRecogidasLeidas(c.getInt(c.getColumnIndex("CONT")));

						resumenes.set(index, resumen);

						totalRecogidasLeidas += c.getInt(c.getColumnIndex("CONT"));
					}

					c.moveToNext();
				}

				totalRecogidas += totalRecogidasLeidas;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener las recogidas leidas");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// Done pickups have the done state code or a done sync row; nothing is excluded.
			String strSQL = "select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
							"where R.V_COD_TIPO_EST = '"+strEstadoREA+"' " +
							"  or exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
									"             where SRR.U_GUID = R.U_GUID) " +
							"group by R.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setRecogidasRealizadas(c.getInt(c.getColumnIndex("CONT")));

						resumenes.set(index, resumen);

						totalRecogidasRealizadas += c.getInt(c.getColumnIndex("CONT"));
					}

					c.moveToNext();
				}

				totalRecogidas += totalRecogidasRealizadas;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener las recogidas realizadas");
	    }

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// Incident pickups have the pickup incident code read from EstCrearInciR, or an
			// incident sync row for their U_GUID.
			String strSQL = "select R.V_DES_TIPO_SERV, count(*) as CONT from RECOGIDAS R " +
							"where R.V_COD_TIPO_EST = '"+strEstadoINCREC+"' " +
							"  or exists(select SRI.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI " +
									"             where SRI.U_GUID_REC = R.U_GUID) "+
							"group by R.V_DES_TIPO_SERV";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					//Localizar el tipo de servicio.
					Resumen resumen = localizarResumenTipoServicio(c.getString(c.getColumnIndex("V_DES_TIPO_SERV")));

					if (resumen!=null) {

						//Localizar la posicion en el array.
						int index = resumenes.indexOf(resumen);

						resumen.setRecogidasConIncidentas(c.getInt(c.getColumnIndex("CONT")));

						resumenes.set(index, resumen);

						totalRecogidasConIncidencias += c.getInt(c.getColumnIndex("CONT"));
					}

					c.moveToNext();
				}

				totalRecogidas += totalRecogidasConIncidencias;

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener las recogidas con incidencias");
	    }

        // This call sits outside any try block, so an exception from it leaves cargarDatos and
        // skips the steps that follow.
        totalBultosAsignados = EnvTrazRep.getLectDestinoBultosEnv(getBaseContext());
        // Set to 0 before the query, so a failed query still leaves a number the builders can
        // print.
        totalBultosRecogidas = 0;

        try {

	    	//Abrir la base de datos.
			PDACliente.getInstanceDBAdapter(this).open(false);

			// One aggregate row with no group by, summing I_BUL over the same done pickups that
			// the count query above selects. The loop keeps the value of the last row read, which
			// here is the only row.
			String strSQL = "select sum(R.I_BUL) as I_BUL_TOTAL from RECOGIDAS R " +
							" where R.V_COD_TIPO_EST = '"+strEstadoREA+"' " +
							"  or exists(select SRR.U_GUID from SINC_RECOGIDAS_REALIZADAS SRR " +
											"             where SRR.U_GUID = R.U_GUID)";

			Cursor c = PDACliente.getInstanceDBAdapter(this).query(strSQL);

			if (c!=null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {

					totalBultosRecogidas = c.getInt(c.getColumnIndex("I_BUL_TOTAL"));

					c.moveToNext();
				}

				c.close();
			}

			//Cerrar la base de datos.
			PDACliente.getInstanceDBAdapter(this).close();

	    } catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener los bultos asignados");
	    }

        // For example, deliveries of 3 pending, 5 done and 1 incident give totalEnvios 9. Pickups
        // of 2, 1, 4 and 0 give totalRecogidas 7. The total is then 16.
        total = totalEnvios + totalRecogidas;
	}

	/**
	 * Finds the summary entry whose service description equals pTipoServicio. The comparison uses
	 * equals, so case and spacing must match exactly. It returns null when resumenes is null
	 * or empty, or when nothing matches.
	 */
	private Resumen localizarResumenTipoServicio(String pTipoServicio) {

		LogManager.getInstance().logInfo("Localizando resumen tipo servicio...");

		if ((resumenes!=null) && (resumenes.size()>0)) {

			boolean bLocalizado = false;
			int index = 0;
			// Stops at the first match, so when two entries share a description the later one is
			// never returned.
			while ((!bLocalizado) && (index<resumenes.size())) {
				// getTipoServicio is dereferenced on every entry, so each Resumen in the list
				// needs a non-null description. The load step puts RECÓGEME in place of rows with
				// no code or a null or blank description.
				if (resumenes.get(index).getTipoServicio().equals(pTipoServicio)) bLocalizado = true;
				// index also moves past the matching entry, which is why the result is read at
				// index-1. For example, a match at position 0 ends the loop with index 1.
				index++;
			}

			LogManager.getInstance().logInfo("Hecho, localizado resumen tipo servicio.");

			// Si no se localiza, se devuelve null.
			return bLocalizado ? resumenes.get(index-1) : null;

		} else return null;
	}

    /**
     * Only delegates to the parent; the new intent is not stored and the summary is not rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}

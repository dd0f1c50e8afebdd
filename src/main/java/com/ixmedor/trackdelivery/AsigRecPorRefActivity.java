/*
 * Lets the user build a list of pickups by scanning or typing their references, then hands that
 * list to EntregaRecRefActivity. Input reaches the text watcher tw either from the edit box, where
 * Enter appends a line break, or from a barcode scan result, which onActivityResult feeds in with
 * a trailing line break. Each reference is checked against the current list (existeRef) and the
 * local database (recogidaAsignada). Accepted ones are added to listRecogidas, and the list view
 * is rebuilt by actualizaDatosRecogidas. boAbreCamara is shared by tw and onActivityResult so that
 * the scanner reopens after each successful read until a dialog interrupts.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.adapters.AsigRecRefAdapter;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.task.AsignaRecogidaRefTask;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;

public class AsigRecPorRefActivity extends DinaActivity {

	/**
	 * True while scans should chain: a successful scan result sets it, and tw clears it whenever
	 * it shows a dialog, so the scanner is not reopened over that dialog.
	 */
	private boolean boAbreCamara;
	private EditText et_lectura_trazabilidad;
	/**
	 * Pickups accepted so far, in the order they were added. It is sent as the "recogidas" extra
	 * and replaced by a new empty list after a successful delivery.
	 */
	private ArrayList<Recogidas.RecogidasRef> listRecogidas;

	private final TextWatcher tw = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A line break marks the end of a read, from Enter or a scan result. Spaces and breaks
			// are stripped, so "AB 12\n" is checked as "AB12".
			boolean boAddSalto = s.toString().contains("\n");
			String strCodigo = s.toString().replace(" ", "").replace("\n", "");

			if (!strCodigo.isEmpty()) {
				// A code of 30 characters is processed without waiting for a line break
				if (strCodigo.length() == Constantes.LONGITUD_REF || boAddSalto) {
					String strError = "";

					// Repeats are rejected first, before the database is touched.
					if (!existeRef(strCodigo)) {

						LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), strCodigo));

						// null means no RECOGIDAS row has this reference. That case asks whether
						// to assign it through AsignaRecogidaRefTask instead of showing an error.
						final Recogidas.RecogidasRef recogidasRef = recogidaAsignada(strCodigo);
						if (recogidasRef != null) {
							// Only a pickup that is not yet done and allows pickup by reference is
							// added; the other two cases only set the error text.
							if (recogidasRef.isRealizada()) {
								strError = getString(R.string.recogida_ya_realizada);
							} else if (! recogidasRef.isbPermRecRef()) {
								strError = getString(R.string.no_perm_recogida_ref);
							} else {
								listRecogidas.add(recogidasRef);
								actualizaDatosRecogidas();
							}
						} else {
							// Keeps the camera from reopening over the confirmation dialog.
							boAbreCamara = false;

							new AlertDialog.Builder(AsigRecPorRefActivity.this)
									.setIcon(R.drawable.ic_warning)
									.setCancelable(false)
									.setTitle(getString(R.string.asignar_recogida))
									.setMessage(getString(R.string.confirma_asignar_recogida))
									.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// strCodigo is never reassigned, so the listener still
											// holds the cleaned code after the edit box has been
											// cleared.
											new AsignaRecogidaRefTask(AsigRecPorRefActivity.this, strCodigo).execute();
										}
									})
									.setNegativeButton(getString(R.string.no), null)
									.show();
						}
					} else {
						strError = getString(R.string.recogida_ya_existe);
					}

					// strError stays empty for an accepted or an unknown reference, so only
					// rejected reads show this dialog.
					if (! strError.isEmpty()) {
						boAbreCamara = false;

						new AlertDialog.Builder(AsigRecPorRefActivity.this)
								.setIcon(R.drawable.ic_warning)
								.setCancelable(false)
								.setTitle(getString(R.string.error_asig_rec))
								.setMessage(strError)
								.setPositiveButton(getString(R.string.button_ok), null)
								.show();
					}

					// Clearing the box runs afterTextChanged again with empty text. With no line
					// break the else branch does nothing, so this does not loop.
					et_lectura_trazabilidad.setText("");
					Funciones.ocultaTeclado(AsigRecPorRefActivity.this);
				}
			} else {
				// A lone Enter, or a read made only of blanks, clears the box without processing
				// anything.
				if (boAddSalto) {
					EditText et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
					et_lectura_trazabilidad.setText("");
					Funciones.ocultaTeclado(AsigRecPorRefActivity.this);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asigna_rec_ref);

		Typeface fontLigero = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
		listRecogidas = new ArrayList<>();

		((TextView)findViewById(R.id.et_lectura_trazabilidad)).setTypeface(fontLigero);

		et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
		et_lectura_trazabilidad.addTextChangedListener(tw);
		// Enter on key down appends a line break, so tw processes the text whatever its length.
		// Returning false lets the event continue to the default handling.
		et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()== KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					CharSequence s = et_lectura_trazabilidad.getText();
					et_lectura_trazabilidad.setText(s.toString().concat("\n"));
				}
				return false;
			}
		});
		((TextView)findViewById(R.id.tv_ref)).setTypeface(fontLigero);
		((TextView)findViewById(R.id.tv_cod)).setTypeface(fontLigero);

		// The list was just created empty, so the header row starts hidden until the first pickup
		// is accepted.
		if (listRecogidas.isEmpty()) {
			findViewById(R.id.ll_texto).setVisibility(View.GONE);
		}
		et_lectura_trazabilidad.requestFocus();

		findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// The result comes back through onActivityResult with Constantes.RESULT_SCAN.
				Funciones.scan(getDinaActivity());
			}
		});

		findViewById(R.id.ic_accion_aceptar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();

				// Delivery needs at least one scanned pickup; otherwise only an error toast is
				// shown.
				if (! listRecogidas.isEmpty()) {
					Intent intent2 = new Intent(AsigRecPorRefActivity.this, EntregaRecRefActivity.class);
					intent2.putExtra("recogidas", listRecogidas);
					startActivityForResult(intent2, Constantes.RESULT_REALIZ_REC_REF);
				} else {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()),
							"Debe escanear alguna referencia.");
				}
			}
		});
	}

	/**
	 * position must be a valid index of listRecogidas, or remove throws IndexOutOfBoundsException.
	 * The view is rebuilt afterwards.
	 */
	public void eliminaRecogidasDeLaLista(int position){
		listRecogidas.remove(position);
		actualizaDatosRecogidas();
	}

	/**
	 * Linear, case-sensitive exact match on the reference; returns false for an empty list.
	 */
	private boolean existeRef(String strRef) {
		boolean boExiste = false;

		for (Recogidas.RecogidasRef recogidasRef : listRecogidas) {
			if (recogidasRef.getStrRef().equals(strRef)) {
				boExiste = true;
				break;
			}
		}

		return boExiste;
	}

	/**
	 * Returns the first RECOGIDAS row whose V_REF matches, or null when none does. The row is
	 * marked done when its state equals the EstReaRep value or it already has a row in
	 * SINC_RECOGIDAS_REALIZADAS.
	 */
	private Recogidas.RecogidasRef recogidaAsignada(String strRef) {
		Recogidas.RecogidasRef recogidasRef = null;

		String strEstadoREA = "";

		// The EstReaRep lookup is best effort: on any exception the error is logged, and the query
		// below runs with strEstadoREA still at its initial value.
		try {
			PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).open(false);
			Cursor cursor = PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).query("select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep'");
			if(cursor!=null){
				if (cursor.moveToFirst()) {
					strEstadoREA = cursor.getString(cursor.getColumnIndex("V_VALOR"));
				}
				cursor.close();
			}
			PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).close();
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la variable strEstadoREA");
		}


		PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).open(false);
		// Single quotes in the reference are doubled for the SQL literal, so O'NEIL is sent as
		// 'O''NEIL'.
		String strQuery = "SELECT R.*, CASE WHEN R.V_COD_TIPO_EST = '" + strEstadoREA
				+ "'OR EXISTS (SELECT 1 FROM SINC_RECOGIDAS_REALIZADAS SRR WHERE SRR.U_GUID = R." + Recogidas.U_GUID
				+ ") THEN 1 ELSE 0 END AS B_REALIZADA FROM RECOGIDAS R WHERE R.V_REF = '" + strRef.replace("'", "''") + "'";

		Cursor c = PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).query(strQuery);
		if (c != null) {
			if (c.moveToFirst()){

				// B_REALIZADA is the 1 or 0 produced by the CASE expression in the query.
				boolean boRealizada = c.getInt(c.getColumnIndex("B_REALIZADA")) == 1;

				recogidasRef = new Recogidas.RecogidasRef(
					c.getString(c.getColumnIndex(Recogidas.U_GUID)),
					c.getString(c.getColumnIndex("V_COD")),
					strRef,
					Funciones.stringToFloat(c.getString(c.getColumnIndex("F_PESO"))),
					Funciones.stringToInt(c.getString(c.getColumnIndex("I_BUL"))),
					Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PERM_REC_REF"))),
					Funciones.stringToFloat(c.getString(c.getColumnIndex("F_ANTICIPO")))
				);
				recogidasRef.setRealizada(boRealizada);
			}
			c.close();
		}
		PDACliente.getInstanceDBAdapter(AsigRecPorRefActivity.this).close();

		return recogidasRef;
	}

	/**
	 * Adds without the repeat, done and permission checks that tw applies.
	 */
	public void agregaRecogidas(Recogidas.RecogidasRef recogidasRef) {
		listRecogidas.add(recogidasRef);
		actualizaDatosRecogidas();
	}

	/**
	 * A new adapter is built on every call, so the view always matches the current list. ll_texto
	 * is shown only when the list has entries.
	 */
	public void actualizaDatosRecogidas() {
		AsigRecRefAdapter asigRecRefAdapter = new AsigRecRefAdapter(this, listRecogidas);
		ListView lista = findViewById(R.id.lv_recogidas);
		lista.setAdapter(asigRecRefAdapter);

		if (! listRecogidas.isEmpty()) {
			findViewById(R.id.ll_texto).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_texto).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {

		// With pickups pending, the user chooses between delivering them ("si") and leaving, which
		// discards the list.
		if (! listRecogidas.isEmpty()) {
			new AlertDialog.Builder(AsigRecPorRefActivity.this)
					.setTitle(getString(R.string.recogidas))
					.setMessage(String.format(getString(R.string.confirmar_salir), listRecogidas.size()))
					.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Vibrate.execute();

							Intent intent2 = new Intent(AsigRecPorRefActivity.this, EntregaRecRefActivity.class);
							intent2.putExtra("recogidas", listRecogidas);
							startActivityForResult(intent2, Constantes.RESULT_REALIZ_REC_REF);
					}
					})
					.setNegativeButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						AsigRecPorRefActivity.super.onBackPressed();
					}
					})
					.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is the value of Activity.RESULT_OK.
		int OK = -1;

		// 5: barcode scan, 19: delivery of the scanned pickups
		if (requestCode == Constantes.RESULT_SCAN) {
			if (resultCode == OK) {
				boAbreCamara = true;
				String strCod = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
				// Appending a line break makes tw process the scanned code whatever its length,
				// just as Enter does; tw may also clear boAbreCamara here.
				tw.afterTextChanged(new SpannableStringBuilder(strCod.concat("\n")));
			} else {
				boAbreCamara = false;
			}
		}

		if (requestCode == Constantes.RESULT_REALIZ_REC_REF) {
			if (resultCode == OK) {

				FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(AsigRecPorRefActivity.this),
						"Se han marcado como realizadas las recogidas.");

				// A new empty list replaces the delivered one, so the same pickups cannot be sent
				// twice.
				listRecogidas = new ArrayList<>();
				actualizaDatosRecogidas();
			}
		} else {
			// This branch is also reached for the scan request. After each successful scan that
			// raised no dialog, the scanner opens again. Scanning continues until a dialog, a
			// cancelled scan or an unknown reference stops it.
			if (boAbreCamara) {
				Funciones.scan(getDinaActivity());
			}
		}
	}
}

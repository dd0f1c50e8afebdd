package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.EnvPreasignados;
import com.ixmedor.trackdelivery.entidades.RutaDisEnvNoAsig;
import com.ixmedor.trackdelivery.entidades.RutaDistribucion;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.AsignaRepEnvioTask;
import com.ixmedor.trackdelivery.task.ConsultaTipoServicioEnvioTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen listing pre-assigned shipments. A code read from the text field, a scanner typing into
 * it, or the camera is assigned to the user when it is pre-assigned and assignable; otherwise its
 * service type is queried.
 */
public class PreasignadosActivity extends DinaActivity {

	// Acceso al fichero de configuracion del sistema.
	private Configuracion cfg;
	// Lista de las rutas preasignadas.
	private ArrayList<String> listEnvPreasignados;
	// TextWatcher para controlar el texto.
	private final TextWatcher tw = new TextWatcher() {

		// Called on every edit. Nothing happens until the text, without spaces and newlines,
		// reaches 24 characters (or 23, converted), exceeds 24, or a newline arrives. Shorter text
		// is left alone so a code can keep arriving character by character.
		public void afterTextChanged(Editable s) {
			// Boolean linea de entrada manual saltada.
			boolean vBoSalto = false;
			// Cargamos texto sin espacios.
			if (s.toString().contains("\n")) // Mirar salto de linea en el texto.
				vBoSalto = true;
			// Length checks below see the stripped text, so "ABC 12\n" counts as 5.
			String vTexto = s.toString().replace(" ", "").replace("\n", "");
			// Control de lectura no vacia (ruteada)
			if (!vTexto.equals("")) {
				// A 23-character code is converted first. It is handled as a code only if the
				// conversion yields 24 characters; otherwise it falls to the error or waiting
				// branches.
				if (vTexto.length() == Constantes.LONGITUD_CELERITAS) // Cod. Operacion Celeritas.
					vTexto = Funciones.convertirCodEnvCeleritas(vTexto);
				if (vTexto.length() == Constantes.LONGITUD_CB) { // Cod. Cliente.
					LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), vTexto));
					findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
					// Compruebo que no hay caracteres especiales.
					Pattern p = Pattern.compile("[^A-Za-z0-9]");
					// find() looks for any non-alphanumeric character, so only [A-Za-z0-9] codes
					// pass.
					Matcher m = p.matcher(vTexto);
					if (!m.find()) { // Si la ruta es correcta.
						// Ocultamos mensaje de error de lectura/ruta.
						findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
						// Si el envio esta preacionado.
						if (EnvPreasignados.isEnvPreasignado(context, vTexto)) {
							// Si el envio no esta asignado.
							if (RutaDisEnvNoAsig.isEnvioAsignable(context, vTexto))
								// Asignamos envio al usuario
								new AsignaRepEnvioTask(getDinaActivity(), vTexto, cfg.getCodUsu(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								// Mensaje error envio preasignado pero no asignable.
								muestraMensajeError(getResources().getString(R.string.envio_no_asignable));
						} else { // Envio no preasignado.
							// Mostramos el codigo del envio (lectura).
							((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(vTexto);
							// Consulta el tipo de servicio con la ruta/distribucion del envio.
							final String vCodPos = vTexto.substring(19, 24);
							// The last five characters (indices 19 to 23) are taken as vCodPos,
							// and the first element returned by Agencia.buscaAgenciaCP as vCodAge.
							final String vCodAge = Agencia.buscaAgenciaCP(context, vCodPos)[0];
							new ConsultaTipoServicioEnvioTask(getDinaActivity(), vTexto, vCodAge, vCodPos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else { // La ruta es incorrecta, mensaje de que la ruta leida no es la correcta.
						// inicializaVista empties tv_mensaje_error, so it must run before
						// muestraMensajeError or the message would be wiped; muestraMensajeError
						// plays sound 2 again.
						SoundManager.playSound(2, 1);
						inicializaVista();
						muestraMensajeError(getResources().getString(R.string.ruta_incorrecta).toUpperCase());
					}
					((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
					// Ocultamos teclado.
					Funciones.ocultaTeclado(PreasignadosActivity.this);
				} else if (vTexto.length() > Constantes.LONGITUD_CB || vBoSalto) { // Caso erroneo camara/scan erroneo.
					// Si la cadena es mayor de 24 caracteres error lectura.
					LogManager.getInstance().logInfo(String.format(getString(R.string.error_lectura_codigo), vTexto));
					SoundManager.playSound(2, 1);
					// Same order as above: reset the view, then show the message.
					inicializaVista();
					muestraMensajeError(getString(R.string.codigo_no_valido).toUpperCase());
				}
			} else { // Teclado virtual o lectura vacia
				// setText("") fires this watcher again with empty text and no newline, which does
				// nothing. The same holds after a 24-character read, so the call does not recurse
				// further.
				if (vBoSalto) { // Saltamos linea.
					((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
					Funciones.ocultaTeclado(PreasignadosActivity.this);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void onTextChanged(CharSequence s, int start, int before, int count) { }

	};
	// Contexto padre.
	private Context context;
	// Lanzar camara.
	private boolean boAbreCamara;
	// Registro del listener.
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preasignados);

		// Obtenemos la configuracion del sistema.
		cfg = getConfiguracion();

		// Base context of the DinaActivity, used for the database lookups and list loading.
		context = getDinaActivity().getBaseContext();
		// Iniciallizamos vista.
		this.inicializaVista();

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
				LogManager.getInstance().logInfo("intent.getAction()");
			}
		};
	}

	// Consulta en BD la ruta/dist del envio, muestra mensaje de envio preasignado.
	public void procesaRutaDistribucion(String vRuta, String vDistribucion) {
		// The route data is shown through muestraMensajeError, so it plays the error sound and
		// clears boAbreCamara. A missing record shows sin_ruta_distribucion instead.
		RutaDistribucion vRutDis = RutaDistribucion.getRutaDistribucion(context, vRuta, vDistribucion);
		String vMsg = "";
		if (vRutDis != null)
			vMsg = String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta), vRutDis.getvCod(), vRutDis.getvDes(), vRutDis.getVDes2());
		else
			vMsg = getResources().getString(R.string.sin_ruta_distribucion);
		muestraMensajeError(vMsg);
	}

	// Inicializar la vista de la aplicacion.
	private void inicializaVista()	{
		// Boolean para abrir o no la camara.
		boAbreCamara = false;
		// Fuentes para todos los textos.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

		// Mensaje error leyendo el envio Preasignado.
		((TextView) findViewById(R.id.tv_mensaje_error)).setText("");
		// Resets boAbreCamara and empties the message and read fields. It ends by reloading the
		// list, which finishes the activity when no pre-assigned shipments are left.
		findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

		// Lectura del codigo de envio.
		((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(tf);
		((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");
		((EditText) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(tf);
		((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
		// The view is reset after every wrong reading: the watcher is registered only once
		((EditText) findViewById(R.id.et_lectura_trazabilidad)).removeTextChangedListener(tw);
		((EditText) findViewById(R.id.et_lectura_trazabilidad)).addTextChangedListener(tw);
		
		// Control de intro
		findViewById(R.id.et_lectura_trazabilidad).setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View view, int keyCode, KeyEvent event) {

						// Enter on key down appends "\n", which afterTextChanged treats as end of
						// input. Returning false leaves the event to default handling.
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
							((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText(((EditText) findViewById(R.id.et_lectura_trazabilidad)).getText().toString().concat("\n"));
						return false;
					}
				});
		// Damos foco al cuadro de texto.
		findViewById(R.id.et_lectura_trazabilidad).requestFocus();
		// Ocultamos teclado.
		Funciones.ocultaTeclado(PreasignadosActivity.this);

		// Icono a la camara para lectura del envio.
		findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Funciones.scan(getDinaActivity());
			}
		});
		
		// Icono de sincronizacion manual.
		findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
			}
		});

		// Cargamos listado de preasignados.
		cargaListEnvPreasignados();
	}

	// Cargamos la lista de envios pre-asignados.
	public void cargaListEnvPreasignados() {
		// Reloaded from the database on every call; an empty result shows a toast and finishes the
		// activity.
		listEnvPreasignados = EnvPreasignados.obtenerEnvPreasignados(context);
		if (listEnvPreasignados.size() > 0) {
			// Definir array para la lista y su contenido.
			final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_preasignados, R.id.text, listEnvPreasignados);
			// Cargamos el listado en pantalla.
			((ListView) findViewById(R.id.lv_preasignados)).setAdapter(adapter);
		} else {
			// Toast.
			FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context),
	 				this.getResources().getString(R.string.sin_env_preasignados));
			// Cerramos/salimos si no hay envios.
			this.finish();
		}
	}

	// Llamada a todo lo necesario para que se lleve a cabo una correcta asignacion.
	public void asignacionCorrecta(String envio, String vInfo) {
		// Sonido de asignacion correcta.
		SoundManager.playSound(1, 1);
		// Borramos de preasignados.
		String cond = "V_COD_AGE_CARGO = '" + envio.substring(0, 6) + "' and V_ALBARAN = '" + envio.substring(6, 16) + "'";
		// Invocamos a funcion de borrado en BD.
		PDACliente.getInstanceDBAdapter(context).open(true);
		// cond matches the first 6 characters of envio as V_COD_AGE_CARGO and characters 6 to 15
		// as V_ALBARAN, so envio needs at least 16 characters. open(true) comes before the delete
		// and close after it.
		PDACliente.getInstanceDBAdapter(getDinaActivity()).delete("ENV_PREASIGNACIONES", cond, null);
		PDACliente.getInstanceDBAdapter(context).close();
		// Recargamos el listado de pre-asignados.
		cargaListEnvPreasignados();
		// Si hay informacion la mostramos, si no reabrimos la camara.
		if (!vInfo.equals(""))
			muestraMensajeInfo(vInfo);
		else if (boAbreCamara && listEnvPreasignados.size() > 0)
			Funciones.scan(getDinaActivity());
	}
	
	// Muestra el mensaje de error en la vista.
	public void muestraMensajeError(String msg){
		// Sonido de error.
		SoundManager.playSound(2, 1);
		// Variables principales de apertura de camara.
		boAbreCamara = false;
		// Mensaje descriptivo de lo sucedido.
		((TextView) findViewById(R.id.tv_mensaje_error)).setText(msg);
		// Alineado del mensaje.
		if (msg.equals(getResources().getString(R.string.envio_no_asignable)))
			((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
		else
			((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
		((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
		// Definimos fondo de error al mensaje.
		findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_error));
		// Mostramos el mensaje.
		findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
	}
	
	// Muestra el mensaje informativo en la vista.
	public void muestraMensajeInfo(String msg){
		// Variables principales de apertura de camara.
		boAbreCamara = false;
		// Mensaje descriptivo de lo sucedido.
		((TextView) findViewById(R.id.tv_mensaje_error)).setText(msg);
		((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
		((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
		// Definimos fondo de aviso al mensaje.
		findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_warning));
		// Mostramos el mensaje.
		findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case Constantes.RESULT_SCAN:
				// Only request code 5 is handled; a cancelled scan changes nothing.
				if (resultCode == Activity.RESULT_OK) {
					// Marks the read as coming from the camera, so asignacionCorrecta reopens the
					// scanner for the next shipment while any remain. Any message shown clears the
					// flag.
					boAbreCamara = true;
					String envio = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");
					// The result is fed to the same watcher with "\n" appended so it counts as
					// complete input. A missing SCAN_RESULT becomes "\n" and only clears the
					// field.
					tw.afterTextChanged(new SpannableStringBuilder(envio.concat("\n")));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sounds are initialised and loaded on every resume and released in onDestroy.
		SoundManager.getInstance();
		SoundManager.initSounds(getBaseContext());
		SoundManager.loadSounds();
	}

	@Override
	protected void onPause() {
		// Unregistered on every pause, before super.onPause.
		LocalBroadcastManager.getInstance(getDinaActivity()).
				unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SoundManager.cleanup();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}

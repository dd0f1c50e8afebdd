/*
 * Runs one automatic synchronization off the UI thread. Before it starts, the progress view is
 * shown on MainActivity or TrazarMenuActivity. The work calls the automatic-sync client with the
 * first parameter and, when that reports a handled document, stores the last sync time. A
 * session-expiry error triggers a reconnect, and other errors are logged and shown as a toast.
 * Afterwards the last-sync label is refreshed and the progress view hidden. Both the work and this
 * final step are skipped if the task is cancelled, the activity is finishing or the cancelado flag
 * is set.
 */
package com.ixmedor.trackdelivery.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.MainActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.TrazarMenuActivity;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.Date;
import java.util.List;

public class SincronizacionAuto extends AsyncTask<String, Void, Void> {

	private final Activity	activity;
	private final Context	context;
	private final Configuracion	cfg;
	/**
	 * Set only in finalize. doInBackground and onPostExecute skip their work while it is true.
	 */
	private boolean cancelado = false;

	public SincronizacionAuto(Activity p_activity, Context p_context) {
		activity = p_activity;
		context = p_context;
		cfg = new Configuracion(context);
	}

	@Override
	protected void onPreExecute() {
		LogManager.getInstance().logDebug("Mostrando la imagen de sincronizando...");
		// Only these two activity types are asked for the pb view. Any other activity gets no
		// progress indicator.
		if (activity != null && (activity instanceof MainActivity || activity instanceof TrazarMenuActivity)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					activity.findViewById(R.id.pb).setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		// Checks task cancellation first, then a finishing activity, then the manual flag. Any of
		// them stops the sync and only writes a log line.
		if (!isCancelled()) {
			if (activity != null && activity.isFinishing()) {
				LogManager.getInstance().logInfo("Está finalizando la actividad...");
			} else {
				if (cancelado) {
					LogManager.getInstance().logInfo("Se ha cancelado la sincronizacion automatica manualmente.");
				} else {
					LogManager.getInstance().logInfo(cfg.getSessionId() + " sincronizando automaticamente...");
					try {
						// params[0] must be supplied to execute. The client's boolean result
						// decides whether the last sync time is updated.
						boolean tratarDoc =
								PDACliente.getInstanceSincronizacionAutomatica(context, activity).execute(params[0]);
						if (tratarDoc) {
							// Stores device time plus the app/server offset, formatted dd/MM/yyyy
							// HH:mm:ss. For example, an offset of 60000 ms stores a time one
							// minute ahead of the device clock.
							cfg.setFechaUltimaSincro(Funciones
									.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()),
											"dd/MM/yyyy HH:mm:ss"));
						}
					} catch (final DinaException e) {
						// Session expiry is recognised only by this exact message text. On a match
						// the session is reconnected, but the sync is not retried in this run.
						if (e.getMessage().equals("La sesion ha expirado.")) {
							try {
								Services.getInstance(context, activity).reConectar();
							} catch (final DinaException e1) {
								if (activity != null) {
									// The toast is built with the activity's inflater, so it is
									// posted to the UI thread rather than shown from the
									// background thread.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LogManager.getInstance()
													.logInfo("No se ha podido realizar la reconexión.");
											FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(),
													new Toast(context),
													"No se ha podido realizar la reconexión. " + e1.getMessage(), Toast.LENGTH_LONG);
										}
									});
								}
							}
						} else {
							LogManager.getInstance()
									.logError("Se ha producido el siguiente error al sincronizar automaticamente: ", e);
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogManager.getInstance().logInfo("No se ha podido sincronizar los datos.");
										FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(),
												new Toast(context),
												"No se ha podido sincronizar los datos. " + e.getMessage(), Toast.LENGTH_LONG);
									}
								});
							}
						}
					} finally {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					}
				}
			}
		} else {
			LogManager.getInstance().logInfo("Se ha cancelado la sincronizacion automatica.");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		LogManager.getInstance()
				.logDebug(
						"Terminamos la sincronizacion automatica mostrando los avisos que hayan. Cancelado = " +
								cancelado);
		// Repeats the background guards, so if the activity starts finishing during the sync, the
		// label and progress view are left untouched.
		if (activity != null && !isCancelled() && !activity.isFinishing() && !cancelado) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (Constantes.AVISA_SINC_PEND) {
						isApplicationBroughtToBackground();
					}
					if (activity instanceof MainActivity || activity instanceof TrazarMenuActivity) {
						/** TextView para mostrar la fecha y hora de la última sincronización. */
						final TextView tv_fechaHoraUltimaSinc = (TextView) activity
								.findViewById(R.id.tv_fecha_hora_ultima_sinc);
						// Reads the date back from Configuracion, so if this run stored nothing
						// the label shows the previous value.
						tv_fechaHoraUltimaSinc.setText(context.getResources()
								.getString(R.string.ultima_sincronizacion) + " " + cfg.getFechaUltimaSincro());

						activity.findViewById(R.id.pb).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Returns true when the top activity of the first running task belongs to another package. An
	 * empty task list gives false.
	 */
	private boolean isApplicationBroughtToBackground() {
		final ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		LogManager.getInstance().logDebug("Finalizamos y cancelamos la sincronizacion automatica manualmente.");
		super.finalize();
		cancelado = true;
	}

}

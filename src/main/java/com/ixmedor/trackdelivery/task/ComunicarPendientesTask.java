/*
 * Calls the ComunicaEnvPendientes service for one strCodRep and reports the outcome. onPreExecute
 * logs the start and shows a progress dialog on the UI thread. doInBackground builds a Servicio
 * from the configured URL and a one-entry parameter list, then sends it through ConexionSw with
 * the stored session id. A DinaException is turned into a message in strError. onPostExecute
 * closes the dialog and then either shows that error or shows a success message and finishes the
 * activity with RESULT_OK.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

public class ComunicarPendientesTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private final String strCodRep;

    /**
     * An empty string means success; only the catch in doInBackground sets it, and onPostExecute
     * reads it after the background step has returned.
     */
    private String strError;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is set before it is used.
     */
    private ProgressDialog pd;

    public ComunicarPendientesTask(Activity activity, String strCodRep) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strError = "";
        this.strCodRep = strCodRep;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO COMUNICACIÓN PENDIENTES Rep:" + strCodRep);

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.comunicando_pendientes));
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            Servicio servicio = new Servicio(activity, (new Configuracion(context)).getUrlConexion(), "ComunicaEnvPendientes", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, (new Configuracion(context)).getSessionId());
            // The reply is discarded, so only a thrown DinaException counts as a failure here.
            conexionSw.execute();

            return null;
        }
        catch (DinaException ex) {
            LogManager.getInstance().logError("Error comunicación pendientes");
            // The message is read from resources while still on the background thread, so
            // onPostExecute only has to display it.
            strError = activity.getResources().getString(R.string.error_servidor);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        pd.dismiss();

        // On error the activity stays open, so the user can retry from the same screen.
        if (!strError.equals("")) {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        }
        else {
            FuncionesAndroid.mostrarMensaje(activity.getLayoutInflater(), new Toast(activity), activity.getResources().getString(R.string.pendientes_comunicados));
            // The result code is set before finish() so the calling activity's onActivityResult
            // receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        LogManager.getInstance().logInfo("FIN COMUNICACIÓN PENDIENTES Rep:" + strCodRep);
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // The only parameter is named strCodRep and holds the code passed to the constructor.
        listaParametros.add(new TipoParametro("strCodRep", strCodRep));

        return listaParametros;
    }

}

/*
 * Closes the current delivery round on the server and records locally that it is closed.
 * doInBackground calls the "CierraReparto" SOAP operation with no parameters and keeps the
 * returned error text. onPostExecute dismisses the progress dialog, then either shows that error
 * as a toast or stores the closed flag in Configuracion and shows a confirmation dialog.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CierreRepartoTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private ProgressDialog pd;
    private String strError;

    public CierreRepartoTask(Activity activity) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        // Starts empty so that an absent error from the server reads as success.
        this.strError = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogManager.getInstance().logInfo("INICIO CIERRE REPARTO");

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.cerrando_reparto));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SoapObject soapObject = new ConexionSw(
                    new Servicio(activity, new Configuracion(context).getUrlConexion(), "CierraReparto", getParametros()),
                            new Configuracion(context).getSessionId()).execute();

            strError = SoapParser.getString(soapObject, "strError");
        }
        catch (DinaException e) {
            LogManager.getInstance().logError("Error cierre del reparto");
            // Any DinaException becomes the generic server-error text, so the closed flag is not
            // set.
            strError = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        pd.dismiss();

        if (!strError.equals(""))
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        else {
            // Set only after the server reported no error, and before the dialog is shown.
            new Configuracion(context).setRepartoCerrado(true);

            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(context.getString(R.string.cierre_reparto))
                    .setMessage(context.getString(R.string.cerrado_reparto))
                    .setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The device vibrates when the user confirms the dialog, not when the
                            // dialog appears.
                            Vibrate.execute();
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }

        LogManager.getInstance().logInfo("FIN CIERRE REPARTO");
    }

    private List<TipoParametro> getParametros() {
        // The operation takes no parameters, so an empty list is sent.
        List<TipoParametro> listaParametros = new ArrayList<>();

        return listaParametros;
    }
}

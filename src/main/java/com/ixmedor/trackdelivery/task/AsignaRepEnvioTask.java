/*
 * Asks the server to assign a courier to a shipment and reports the outcome to whichever screen
 * started the request. doInBackground calls the "AsignaRepEnvio" SOAP operation with the shipment
 * code, the courier code and the associated-pickup flag, and stores the returned error, info and
 * service-type strings. onPostExecute dismisses the progress dialog. It then calls either the
 * error handler or the success handler of AsignaRepActivity or PreasignadosActivity, depending on
 * whether the error string is empty. Any other activity gets no callback.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixmedor.trackdelivery.AsignaRepActivity;
import com.ixmedor.trackdelivery.PreasignadosActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AsignaRepEnvioTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private ProgressDialog pd;
    private final String strCodEnv, strCodRep;
    private final boolean boAsigRecAsoc;
    /**
     * All three start empty, so an unset error means success. strCodTipoServ is passed on only to
     * AsignaRepActivity.
     */
    private String strError, strInfo, strCodTipoServ;

    public AsignaRepEnvioTask(Activity activity, String strCodEnv, String strCodRep, boolean boAsigRecAsoc) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodEnv = strCodEnv;
        this.strCodRep = strCodRep;
        this.boAsigRecAsoc = boAsigRecAsoc;
        this.strError = "";
        this.strInfo = "";
        this.strCodTipoServ = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogManager.getInstance().logInfo("INICIO ASIGNA REPARTIDOR " + strCodRep + " al ENVÍO " + strCodEnv);

        // onPreExecute already runs on the UI thread, so runOnUiThread creates the dialog
        // immediately and pd is set before the background work begins.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.asignado_repartidor));
            }
        });
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SoapObject soapObject = new ConexionSw(
                    new Servicio(activity, new Configuracion(context).getUrlConexion(), "AsignaRepEnvio", getParametros()),
                            new Configuracion(context).getSessionId()).execute();

            strError = SoapParser.getString(soapObject, "strErrorOut");
            strInfo = SoapParser.getString(soapObject, "strInfoOut");
            strCodTipoServ = SoapParser.getString(soapObject, "strCodTipoServOut");
        }
        catch (DinaException e) {
            LogManager.getInstance().logError("Error asignando el repartidor " + strCodRep + " al envío " + strCodEnv + ". Ex:" + e.getMessage());
            // Any error text from the server is replaced by the generic server-error text, so
            // onPostExecute takes the error branch.
            strError = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();

                if (!strError.equals("")){
                    if (activity instanceof AsignaRepActivity) {
                        // On AsignaRepActivity the error is shown only when its error-message
                        // checkbox is ticked; otherwise the failure appears only in the log.
                        if (((AsignaRepActivity) activity).getMostrarMensajeError().isChecked())
                            ((AsignaRepActivity) activity).muestraMensajeError(strError);
                    }
                    else if (activity instanceof PreasignadosActivity)
                        ((PreasignadosActivity) activity).muestraMensajeError(strError);
                }
                else {
                    // AsignaRepActivity also receives the service type, while PreasignadosActivity
                    // gets only the shipment code and the info text.
                    if (activity instanceof AsignaRepActivity)
                        ((AsignaRepActivity) activity).asignacionCorrecta(strCodEnv, strInfo, strCodTipoServ);
                    else if (activity instanceof PreasignadosActivity)
                        ((PreasignadosActivity) activity).asignacionCorrecta(strCodEnv, strInfo);
                }

            }
        });

        LogManager.getInstance().logInfo("FIN ASIGNA REPARTIDOR " + strCodRep + " al ENVÍO " + strCodEnv);
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        listaParametros.add(new TipoParametro("strCodEnv", strCodEnv));
        listaParametros.add(new TipoParametro("strCodRep", strCodRep));
        // Passed as a boolean, unlike the two string parameters.
        listaParametros.add(new TipoParametro("boAsigRecAsoc", boAsigRecAsoc));

        return listaParametros;
    }
}

/*
 * Looks up the guid of a shipment by its code through the SubirComprobante web-service call,
 * before a receipt is uploaded for it. doInBackground stores the returned strGuidEnv and turns an
 * empty guid or a DinaException into strError. onPostExecute then calls back into
 * SubirComprobantesActivity with either the error or the code and guid, so the activity passed in
 * must be of that type.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.SubirComprobantesActivity;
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

public class SubirComprobanteTask extends AsyncTask<Void, Void, Void>
{
    private ProgressDialog pd;

    private final String  strCodEnv;

    private final Activity  activity;
    private final Context   context;

    private String strError;
    /**
     * Set only when the call returns. If a DinaException is thrown it is never assigned, but
     * strError is then non-empty, so the guid is not used.
     */
    private String strGuidEnv;

    /**
     * Consulta el guid del envío
     *
     * @param activity Activity actual
     * @param strCodEnv Código del envío a consultar
     */
    public SubirComprobanteTask(Activity activity, String strCodEnv)
    {
        this.activity  = activity;
        this.context  = activity.getBaseContext();

        this.strCodEnv = strCodEnv;

        this.strError = "";
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO CONSULTA GUID DEL ENVÍO " + this.strCodEnv + "PARA SUBIR COMPROBANTE");

        // onPreExecute already runs on the main thread, where runOnUiThread runs the Runnable at
        // once, so pd is set before doInBackground starts.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.comprobando_envio));
            }
        });
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            final SoapObject strRespuesta = new ConexionSw(new Servicio(this.activity, new Configuracion(this.context).getUrlConexion(), "SubirComprobante", getParametros()), (new Configuracion(this.context).getSessionId())).execute();

            this.strGuidEnv = SoapParser.getString(strRespuesta, "strGuidEnv");

            // An empty guid means the code matched no shipment. It is reported as an error even
            // though the call itself succeeded.
            if(this.strGuidEnv.equals(""))
            {
                this.strError = "No se ha encontrado el envío indicado";
            }
        }
        catch (DinaException e)
        {
            LogManager.getInstance().logError("Error consultando el guid del envío " + this.strCodEnv + " para subir comprobante");
            // Server failures reach the activity through the same error callback as an unknown
            // code, with the localized generic message.
            this.strError = this.activity.getResources().getString(R.string.error_servidor);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused)
    {
        super.onPostExecute(unused);

        // This also runs at once on the main thread, so the activity callback finishes before the
        // closing log line below is written.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pd.dismiss();

                // The outcome goes back to the activity, which decides what to show. Only an empty
                // strError passes on the code with its guid.
                if(!strError.equals(""))
                {
                    ((SubirComprobantesActivity) activity).codigoEnvioIncorrecto(strError);
                } else
                {
                    ((SubirComprobantesActivity) activity).codigoEnvioCorrecto(strCodEnv, strGuidEnv);
                }
            }
        });

        LogManager.getInstance().logInfo("FIN CONSULTA GUID DEL ENVÍO " + this.strCodEnv + "PARA SUBIR COMPROBANTE");
    }

    /**
     * Este Método se usa para devolver la lista de parametros con los que vamos a llamar al servicio web
     * @return <b>params</b>, lista de parametros
     */
    private List<TipoParametro> getParametros()
    {
        final List<TipoParametro> params = new ArrayList<>();
        // The shipment code is the only parameter; the session id travels separately through
        // ConexionSw.
        params.add(new TipoParametro("strCodEnv", this.strCodEnv));

        return params;
    }
}

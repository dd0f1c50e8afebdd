/*
 * Asks the web service to resend a PIN for a delivery and shows the result as a toast. The
 * constructor picks a lower-cased sender or recipient label from strTipo, which feeds both the
 * progress text and the success message. doInBackground calls ReenviaPinRep and stores strErrorOut
 * in strError. onPostExecute then shows the error toast or the confirmation toast, depending on
 * whether strError is empty.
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
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ReenviaPinRepTask extends AsyncTask<Void, Void, Void>
{
    private ProgressDialog pd;

    private final String strGuid;
    private final String strTipo;
    private final String strReceptor;

    private final Activity  activity;
    private final Context   context;

    /**
     * An empty string means success. It is filled from the response, or with the generic server
     * error when a DinaException is thrown.
     */
    private String strError;

    public ReenviaPinRepTask(Activity activity, String _strGuid, String _strTipo)
    {
        this.activity = activity;
        this.context  = activity.getBaseContext();

        this.strGuid = _strGuid;
        this.strTipo = _strTipo;
        this.strError = "";

        // Only "R" selects the sender label; any other value, including lower-case "r", selects
        // the recipient. strTipo must not be null here.
        if(this.strTipo.equals("R"))
            this.strReceptor = this.activity.getString(R.string.remitente).toLowerCase();
        else
            this.strReceptor = this.activity.getString(R.string.destinatario).toLowerCase();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO REENVIA PIN REPARTO");

        pd = Funciones.showProgressDialog(this.activity, String.format(this.activity.getResources().getString(R.string.reenviando_pin), this.strReceptor));
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            final SoapObject strRespuesta = new ConexionSw(new Servicio(this.activity, new Configuracion(this.context).getUrlConexion(), "ReenviaPinRep", getParametros()), (new Configuracion(this.context).getSessionId())).execute();

            this.strError = SoapParser.getString(strRespuesta, "strErrorOut");
        }
        catch (DinaException e)
        {
            LogManager.getInstance().logError("Error reenvia pin reparto");
            // Only a fixed message is logged here, not the exception itself.
            this.strError = this.activity.getResources().getString(R.string.error_servidor);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused)
    {
        super.onPostExecute(unused);

        pd.dismiss();

        // A non-empty error shows through the error toast helper. Otherwise the confirmation names
        // the same receptor label shown while waiting.
        if(!this.strError.equals(""))
        {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(this.context), this.strError, Toast.LENGTH_LONG);
        } else
        {
            FuncionesAndroid.mostrarMensaje(activity.getLayoutInflater(), new Toast(this.context), String.format(this.activity.getString(R.string.pin_reenviado), this.strReceptor), Toast.LENGTH_LONG);
        }

        LogManager.getInstance().logInfo("FIN REENVIA PIN REPARTO");
    }

    /**
     * Este Método se usa para devolver la lista de parametros con los que vamos a llamar al servicio web
     * @return <b>params</b>, lista de parametros
     */
    private List<TipoParametro> getParametros()
    {
        final List<TipoParametro> params = new ArrayList<>();
        // The guid goes through Funciones.reemplazarCadenas with regex-escaped patterns for { and
        // } and an empty replacement, while strTipo is sent as given.
        params.add(new TipoParametro("strGuid", Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", this.strGuid)));
        params.add(new TipoParametro("strTipo", this.strTipo));

        return params;
    }
}

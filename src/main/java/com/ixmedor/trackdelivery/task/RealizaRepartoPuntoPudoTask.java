/*
 * Sends a delivery to a PUDO point in one background web-service call and reports the outcome in a
 * dialog. onPreExecute logs the inputs and shows a progress dialog. doInBackground runs
 * realizaRepartoPuntoPudo, which posts the JSON, codes and TOTP with the stored send coordinates
 * and keeps the server's strErrorOut. onPostExecute reads that same field to choose the error or
 * success dialog. strErrorOut and boReconectar are the only mutable state shared between the
 * background step and the main-thread callbacks.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixmedor.trackdelivery.BePudoActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.serialization.SoapObject;

public class RealizaRepartoPuntoPudoTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task starts.
     */
    private ProgressDialog pd;

    private final Activity          activity;
    private final Context           context;
    private final Configuracion     cfg;

    /**
     * Request values that getParametros sends unchanged; all four are also written into the start
     * log line.
     */
    private final String strJsonRep;
    private final String strTOTP;
    private final String strCodPudo;
    private final String strIdPudo;

    /**
     * Empty means success. Any other text, whether returned by the server or set locally on
     * failure, is shown as the error.
     */
    private       String  strErrorOut;
    /**
     * Starts true and is cleared before the single reconnect attempt, which limits the
     * expired-session retry to one.
     */
    private       boolean boReconectar;

    /**
     * Realiza reparto en PuntoPudo
     *
     * @param activity Activity actual
     */
    public RealizaRepartoPuntoPudoTask(Activity activity, String strJsonRep, String strTOTP, String strCodPudo, String strIdPudo)
    {
        this.activity = activity;
        this.context  = activity.getBaseContext();

        // Used only for the coordinates read in getParametros; the request URL and session id come
        // from fresh Configuracion instances.
        this.cfg = new Configuracion(this.context);

        this.strJsonRep  = strJsonRep;
        this.strTOTP     = strTOTP;
        this.strCodPudo  = strCodPudo;
        this.strIdPudo  = strIdPudo;

        // Starting empty keeps onPostExecute on the success branch unless the background step
        // writes a message.
        this.strErrorOut = "";

        this.boReconectar = true;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO REPARTO A PUNTO PUDO");
        LogManager.getInstance().logInfo(String.format(this.activity.getString(R.string.realiza_reparto_pudo), this.strJsonRep, this.strCodPudo, this.strIdPudo, this.strTOTP));

        pd = Funciones.showProgressDialog(this.activity, this.activity.getString(R.string.realizando_reparto_pudo));
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        realizaRepartoPuntoPudo();

        return null;
    }

    @Override
    protected void onPostExecute(Void unused)
    {
        super.onPostExecute(unused);

        pd.dismiss();

        // A non-empty message shows a warning dialog that cannot be cancelled. Its OK refreshes
        // the service list on the activity, so the activity must be a BePudoActivity for the cast.
        if(!this.strErrorOut.isEmpty()) {

            AlertDialog.Builder builderEnvio = new AlertDialog.Builder(this.activity, R.style.MyDialogTheme);

            builderEnvio.setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.error_reparto)
                    .setMessage(this.activity.getString(R.string.listado_actualizado).concat("\n\n").concat(this.strErrorOut))
                    .setCancelable(false)
                    .setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            ((BePudoActivity) activity).actualizaServiciosRealizar();
                        }
                    })
                    .show();
        } else {

            AlertDialog.Builder builderEnvio = new AlertDialog.Builder(activity, R.style.MyDialogTheme);

            builderEnvio.setIcon(R.drawable.be_pudo)
                    .setTitle(R.string.bepudo)
                    .setMessage("\n".concat(this.activity.getString(R.string.reparto_realizado)))
                    .setCancelable(false)
                    .setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Vibrate.execute();

                            // On success the activity closes and reports RESULT_OK to whoever
                            // started it.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    })
                    .show();
        }

        LogManager.getInstance().logInfo("FIN REPARTO A PUNTO PUDO");
    }

    private void realizaRepartoPuntoPudo()
    {
        try
        {
            // Calls the RealizaRepartoPuntoPudo operation with the current session id. A
            // DinaException thrown here or by sincroniza skips the rest of the try block.
            final SoapObject strRespuesta = new ConexionSw(new Servicio(this.activity, new Configuracion(this.context).getUrlConexion(), "RealizaRepartoPuntoPudo", getParametros()), (new Configuracion(this.context)).getSessionId()).execute();
            this.strErrorOut = SoapParser.getString(strRespuesta, "strErrorOut");

            LogManager.getInstance().logInfo("Servicio realizadaRepartoPuntoPudo: " + this.strErrorOut);

            // Sync runs after any answered call, including one whose strErrorOut is not empty.
            Services.getInstance(this.context, activity).sincroniza();

        }
        catch(DinaException e)
        {
            LogManager.getInstance().logError("Error realizando reparto en punto Pudo", e);

            // Only this exact message counts as an expired session. Any other DinaException
            // becomes the generic server error.
            if(Objects.equals(e.getMessage(), "La sesion ha expirado."))
            {
                // Se reintenta una sola vez tras reconectar
                if(this.boReconectar)
                {
                    try
                    {
                        // Cleared before reconnecting so that a second expired session in the
                        // recursive call takes the else branch instead of retrying again. The
                        // recursive call catches its own DinaException, so e1 can only come from
                        // reConectar.
                        this.boReconectar = false;
                        Services.getInstance(this.context, activity).reConectar();
                        realizaRepartoPuntoPudo();
                    }
                    catch (DinaException e1)
                    {
                        LogManager.getInstance().logInfo("La sessión ha expirado y no se ha podido volver a conectar.");
                        this.strErrorOut = "La sessión ha expirado y no se ha podido volver a conectar.";
                    }
                }
                else
                {
                    this.strErrorOut = "La sessión ha expirado y no se ha podido volver a conectar.";
                }
            }
            else
            {
                // The server text is replaced by a localized generic message, and the exception is
                // logged above.
                this.strErrorOut = this.activity.getResources().getString(R.string.error_servidor);
            }
        }
    }

    private List<TipoParametro> getParametros()
    {
        final List<TipoParametro> params = new ArrayList<>();

        params.add(new TipoParametro("strJsonRep", this.strJsonRep));
        params.add(new TipoParametro("strCodPudo", this.strCodPudo));
        params.add(new TipoParametro("strIdPudo", this.strIdPudo));
        params.add(new TipoParametro("strTOTP",   this.strTOTP));
        params.add(new TipoParametro("strLatitud", this.cfg.getLatitudEnvio()));
        params.add(new TipoParametro("strLongitud", this.cfg.getLongitudEnvio()));

        return params;
    }
}

/*
 * Fetches a summary for one strCodRep from the ConsultaResumenRep service and opens
 * ResumenRepartidorActivity with it. Unlike the reply handling in the other tasks, the background
 * step keeps the whole SoapObject in a field. Reading the individual values happens in
 * onPostExecute on the UI thread. There, nine reply fields are copied by name into Intent extras.
 * The activity is then started with startActivityForResult using
 * Constantes.RESULT_RESUMEN_REPARTIDOR. A DinaException puts a server-error message in strError,
 * and that message is shown instead.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.ResumenRepartidorActivity;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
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

public class ConsultaResumenRepTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private final String strCodRep;

    /**
     * This field shares its name with the Void parameter of onPostExecute. That is why
     * onPostExecute reads it as this.resultado.
     */
    private SoapObject resultado;
    private String strError;
    private ProgressDialog pd;

    public ConsultaResumenRepTask(Activity activity, String strCodRep) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodRep = strCodRep;
        this.strError = "";
    }

    protected void onPreExecute() {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO CONSULTA RESUMEN DEL REPARTIDOR");

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.consultando_resumen_rep));
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            Servicio servicio = new Servicio(activity, (new Configuracion(context)).getUrlConexion(), "ConsultaResumenRep", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, (new Configuracion(context)).getSessionId());
            // Only the raw reply is stored here; no field is checked. The summary is opened even
            // if the reply fields are empty.
            resultado = conexionSw.execute();

            return null;
        }
        catch (DinaException ex) {
            LogManager.getInstance().logError("Error consultando el resumen del repartidor");
            strError = activity.getResources().getString(R.string.error_servidor);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void resultado) {
        // This resultado is the Void returned by doInBackground, always null, not the SOAP reply.
        super.onPostExecute(resultado);

        pd.dismiss();

        // An empty strError means the call returned without a DinaException.
        if (!strError.equals(""))
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
        else {
            // The Intent is built from the base context, but it is launched through the activity
            // so that the result comes back to it.
            Intent intent = new Intent(context, ResumenRepartidorActivity.class);
            // The rep code is passed along so the summary screen knows which rep it shows.
            intent.putExtra("repartidor", strCodRep);
            // Each extra key is the reply field name without its type prefix and Out suffix. Every
            // value, including counts and amounts, is passed as the String returned by
            // SoapParser.getString, so the receiver must parse them.
            intent.putExtra("totalEnviosEntregados", SoapParser.getString(this.resultado, "intTotalEnviosEntregadosOut"));
            intent.putExtra("totalEnviosIncidencia", SoapParser.getString(this.resultado, "intTotalEnviosIncidenciaOut"));
            intent.putExtra("totalEnviosPendientes", SoapParser.getString(this.resultado, "intTotalEnviosPendientesOut"));
            intent.putExtra("totalEnviosEntregadosAcuseRet", SoapParser.getString(this.resultado, "intTotalEnviosEntregadosAcuseRetOut"));
            intent.putExtra("totalRecogidasRealizadas", SoapParser.getString(this.resultado, "intTotalRecogidasRealizadasOut"));
            intent.putExtra("totalRecogidasIncidencia", SoapParser.getString(this.resultado, "intTotalRecogidasIncidenciaOut"));
            intent.putExtra("totalRecogidasPendientes", SoapParser.getString(this.resultado, "intTotalRecogidasPendientesOut"));
            intent.putExtra("importeTotalEconomicoEnviosEntregados", SoapParser.getString(this.resultado,"dImporteTotalEconomicoEnviosEntregadosOut"));
            intent.putExtra("importeTotalAnticipoRecogidasRealizadas", SoapParser.getString(this.resultado,"dImporteTotalAnticipoRecogidasRealizadasOut"));
            // The request code lets the calling activity recognise this screen's return in
            // onActivityResult.
            activity.startActivityForResult(intent, Constantes.RESULT_RESUMEN_REPARTIDOR);
        }

        LogManager.getInstance().logInfo("FIN CONSULTA RESUMEN DEL REPARTIDOR");
    }

    /**
     * The only parameter is named strCodRep and holds the constructor's value.
     */
    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        listaParametros.add(new TipoParametro("strCodRep", strCodRep));

        return listaParametros;
    }

}

/*
 * Asks the ConsultaEstadoEnvio service for the state code and the strTipoBloqueoOut value of one
 * shipment code. It hands both to the host screen. The background step stores the two reply fields
 * and treats an empty state code, or a DinaException, as an error in strError. On the UI thread,
 * errors are shown through the error_consulta_estado format string. On success, procesaEstadoEnvio
 * is called on a ControlAlmacenActivity or TrazabilidadActivity host; other hosts get no callback.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixmedor.trackdelivery.ControlAlmacenActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.TrazabilidadActivity;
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

public class ConsultaEstadoEnvioTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private final String strCodEnv;

    /**
     * Both reply values stay null if the call throws. They are read only when strError is empty.
     */
    private String strCodEstEnv;
    private String strTipoBloqueoEnv;
    private String strError;
    private ProgressDialog pd;

    public ConsultaEstadoEnvioTask(Activity activity, String strCodEnv) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodEnv = strCodEnv;
        this.strError = "";
    }

    protected void onPreExecute() {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO CONSULTA ESTADO DEL ENVÍO " + strCodEnv);

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.consultando_estado_envio));
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            Servicio servicio = new Servicio(activity, (new Configuracion(context)).getUrlConexion(), "ConsultaEstadoEnvio", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, (new Configuracion(context)).getSessionId());
            SoapObject resultado = conexionSw.execute();

            strCodEstEnv = SoapParser.getString(resultado, "strCodEstEnv");
            // The reply field is named strTipoBloqueoOut but is stored as strTipoBloqueoEnv and
            // passed on under that name.
            strTipoBloqueoEnv = SoapParser.getString(resultado, "strTipoBloqueoOut");
            // Only the state code decides success. An empty blocking type with a non-empty state
            // still counts as found.
            if (strCodEstEnv.equals(""))
                strError = "No se ha encontrado el envío indicado";

            return null;
        }
        catch (DinaException ex) {
            LogManager.getInstance().logError("Error consultando el estado del envío " + strCodEnv);
            strError = activity.getResources().getString(R.string.error_servidor);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        pd.dismiss();

        if (!strError.equals(""))
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), String.format(activity.getResources().getString(R.string.error_consulta_estado), strError));
        else {
            // ControlAlmacenActivity is checked first, so a host that is both types gets only that
            // callback.
            if (activity instanceof ControlAlmacenActivity)
                ((ControlAlmacenActivity)activity).procesaEstadoEnvio(strCodEstEnv, strTipoBloqueoEnv);
            else if (activity instanceof TrazabilidadActivity)
                ((TrazabilidadActivity)activity).procesaEstadoEnvio(strCodEstEnv, strTipoBloqueoEnv);
        }

        LogManager.getInstance().logInfo("FIN CONSULTA ESTADO DEL ENVÍO " + strCodEnv);
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // The first 16 characters are sent only when the code length equals
        // Constantes.LONGITUD_CB. A code of any other length sends an empty strCodEnv to the
        // service instead.
        String strCodEnvio = (strCodEnv.length() == Constantes.LONGITUD_CB ? strCodEnv.substring(0, 16) : "");

        listaParametros.add(new TipoParametro("strCodEnv", strCodEnvio));

        return listaParametros;
    }

}

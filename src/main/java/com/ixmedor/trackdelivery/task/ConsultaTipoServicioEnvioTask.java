/*
 * Asks the ConsultaTipoServEnvio service for the strCodTipoServ of one shipment code. The
 * strCodAge and strCpDes supplied by the caller are forwarded unchanged with that result. The flow
 * matches the destination lookup, with strCpDes given and the service type fetched. An empty reply
 * value, or a DinaException, becomes a message in strError. On error, onPostExecute shows the
 * message and clears the et_lectura_trazabilidad field. On success, it calls
 * procesaRutaDistribucion on a DistribucionActivity, PreasignadosActivity or
 * ControlAlmacenActivity host.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmedor.trackdelivery.ControlAlmacenActivity;
import com.ixmedor.trackdelivery.DistribucionActivity;
import com.ixmedor.trackdelivery.PreasignadosActivity;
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

public class ConsultaTipoServicioEnvioTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private final String strCodEnv;
    private final String strCodAge;
    private final String strCpDes;

    /**
     * Starts empty and stays empty if the call throws. It is used only when strError is empty.
     */
    private String strCodTipoServ;
    private String strError;
    private ProgressDialog pd;

    public ConsultaTipoServicioEnvioTask(Activity activity, String strCodEnv, String strCodAge, String strCpDes) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodEnv = strCodEnv;
        this.strCodAge = strCodAge;
        this.strCpDes = strCpDes;
        // Initialising to an empty string keeps the field non-null before the reply arrives.
        this.strCodTipoServ = "";
        this.strError = "";
    }

    protected void onPreExecute() {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO CONSULTA TIPO DE SERVICIO DEL ENVÍO " + strCodEnv);

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.consultando_tipo_servicio_envio));
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            Servicio servicio = new Servicio(activity, (new Configuracion(context)).getUrlConexion(), "ConsultaTipoServEnvio", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, (new Configuracion(context)).getSessionId());
            SoapObject resultado = conexionSw.execute();

            strCodTipoServ = SoapParser.getString(resultado, "strCodTipoServ");
            // An empty service type is reported as the shipment not being found, and no host
            // callback follows.
            if(strCodTipoServ.isEmpty())
                strError = "No se ha encontrado el envío indicado";

            return null;
        }
        catch (DinaException ex) {
            LogManager.getInstance().logError("Error consultando el código de servicio del envío " + strCodEnv);
            strError = activity.getResources().getString(R.string.error_servidor);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        pd.dismiss();

        if (!strError.isEmpty()) {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
            // The error path assumes the host layout has et_lectura_trazabilidad. It is emptied so
            // the user can scan again.
            EditText codigo = activity.findViewById(R.id.et_lectura_trazabilidad);
            codigo.setText("");
        }
        else {
            // Each host type receives a different subset: all four values for
            // DistribucionActivity, strCpDes and strCodTipoServ for PreasignadosActivity, and
            // strCodEnv, strCpDes and strCodTipoServ for ControlAlmacenActivity. Any other host
            // gets no callback.
            if (activity instanceof DistribucionActivity)
                ((DistribucionActivity)activity).procesaRutaDistribucion(strCodEnv, strCodAge, strCpDes, strCodTipoServ);
            else if (activity instanceof PreasignadosActivity)
                ((PreasignadosActivity)activity).procesaRutaDistribucion(strCpDes, strCodTipoServ);
            else if (activity instanceof ControlAlmacenActivity)
                ((ControlAlmacenActivity)activity).procesaRutaDistribucion(strCodEnv, strCpDes, strCodTipoServ);
        }

        LogManager.getInstance().logInfo("FIN CONSULTA TIPO DE SERVICIO DEL ENVÍO " + strCodEnv);
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // strCodEnv must be at least 16 characters long, and only the first 16 are sent. For
        // example, a 20-character code sends characters 0 to 15.
        listaParametros.add(new TipoParametro("strCodEnv", strCodEnv.substring(0, 16)));

        return listaParametros;
    }

}

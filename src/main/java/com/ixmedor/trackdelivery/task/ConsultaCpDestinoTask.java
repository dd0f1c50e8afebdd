/*
 * Asks the ConsultaCpDestino service for the strCpDes value of one shipment code and passes it to
 * whichever screen started the task. The call runs in doInBackground with the configured URL and
 * session id. An empty strCpDes, or a DinaException, leaves a message in strError. onPostExecute
 * closes the progress dialog. On error it shows the message and clears the et_lectura_trazabilidad
 * field. Otherwise it calls procesaRutaDistribucion on the host activity, with a different
 * argument set for each of the three activity types it recognises.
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

public class ConsultaCpDestinoTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final Context context;
    private final String strCodEnv;
    private final String strCodAge;
    private final String strCodTipoServ;

    /**
     * Set only from the service reply; onPostExecute reads it only when strError is still empty.
     */
    private String strCpDes;
    private String strError;
    private ProgressDialog pd;

    public ConsultaCpDestinoTask(Activity activity, String strCodEnv, String strCodAge, String strCodTipoServ) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.strCodEnv = strCodEnv;
        this.strCodAge = strCodAge;
        this.strCodTipoServ = strCodTipoServ;
        this.strError = "";
    }

    protected void onPreExecute() {
        super.onPreExecute();

        LogManager.getInstance().logInfo("INICIO CONSULTA CP DE DESTINO DEL ENVÍO " + strCodEnv);

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.consultando_cp_destino));
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            Servicio servicio = new Servicio(activity, (new Configuracion(context)).getUrlConexion(), "ConsultaCpDestino", getParametros());
            ConexionSw conexionSw = new ConexionSw(servicio, (new Configuracion(context)).getSessionId());
            SoapObject resultado = conexionSw.execute();

            strCpDes = SoapParser.getString(resultado, "strCpDes");
            // An empty strCpDes in the reply is reported with a fixed not-found text, and the host
            // activity is not called.
            if(strCpDes.equals(""))
                strError = "No se ha encontrado el envío indicado";

            return null;
        }
        catch (DinaException ex) {
            LogManager.getInstance().logError("Error consultando el cp de destino del envío " + strCodEnv);
            strError = activity.getResources().getString(R.string.error_servidor);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        pd.dismiss();

        if (!strError.equals("")) {
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), strError);
            // The error path assumes the host layout contains et_lectura_trazabilidad. Clearing it
            // lets the next scan start from an empty field.
            EditText codigo = activity.findViewById(R.id.et_lectura_trazabilidad);
            codigo.setText("");
        }
        else {
            // DistribucionActivity receives all four values and PreasignadosActivity receives only
            // strCpDes and strCodTipoServ. ControlAlmacenActivity receives strCodEnv, strCpDes and
            // strCodTipoServ. With any other activity type, nothing happens after the dialog
            // closes.
            if (activity instanceof DistribucionActivity)
                ((DistribucionActivity)activity).procesaRutaDistribucion(strCodEnv, strCodAge, strCpDes, strCodTipoServ);
            else if (activity instanceof PreasignadosActivity)
                ((PreasignadosActivity)activity).procesaRutaDistribucion(strCpDes, strCodTipoServ);
            else if (activity instanceof ControlAlmacenActivity)
                ((ControlAlmacenActivity)activity).procesaRutaDistribucion(strCodEnv, strCpDes, strCodTipoServ);
        }

        LogManager.getInstance().logInfo("FIN CONSULTA CP DE DESTINO DEL ENVÍO " + strCodEnv);
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // strCodEnv must have at least 16 characters, and only the first 16 are sent. For example,
        // a 20-character scanned code sends characters 0 to 15.
        listaParametros.add(new TipoParametro("strCodEnv", strCodEnv.substring(0, 16)));

        return listaParametros;
    }

}

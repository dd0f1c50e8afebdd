/*
 * Asks the server to assign a pickup identified by a reference, then stores the returned pickup
 * locally. onPreExecute shows a progress dialog. doInBackground sends the reference to the
 * "AsignaRecogidaRef" SOAP operation, using the configured URL and session id, and fills
 * strXmlRecogida and strErrorOut. onPostExecute runs on the UI thread: a non-empty error is shown
 * in a modal dialog; otherwise GrabaRecogida parses and saves the XML and sets the recogida field,
 * which is then handed to the calling AsigRecPorRefActivity.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixmedor.trackdelivery.AsigRecPorRefActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.Entidad;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;
import com.ixmedor.trackdelivery.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AsignaRecogidaRefTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private ProgressDialog pd;
    private final String strRef;
    /**
     * doInBackground writes these and onPostExecute reads them. strErrorOut starts empty so that
     * an absent error reads as success. When the call throws, it is replaced by the generic
     * server-error text.
     */
    private String strXmlRecogida, strErrorOut;
    /**
     * GrabaRecogida sets this from the first row that has values. It stays null when the XML has
     * no such row, and then the activity is not updated.
     */
    private Recogidas.RecogidasRef recogida;

    /**
     * The activity must be an AsigRecPorRefActivity, because onPostExecute casts to it once a
     * pickup is saved. It also supplies the resources, the configuration and the database context.
     */
    public AsignaRecogidaRefTask(Activity activity, String strRef) {
        this.activity = activity;
        this.strRef = strRef;
        strErrorOut = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogManager.getInstance().logInfo("INICIO ASIGNA RECOGIDA REFERENCIA");

        // Kept in pd so that onPostExecute can dismiss it whatever the outcome.
        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.asignado_repartidor));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Two separate Configuracion objects read the URL and the session id. ConexionSw sends
            // the call and either returns the SOAP response or throws DinaException.
            SoapObject soapObject = new ConexionSw(
                    new Servicio(activity, new Configuracion(activity.getBaseContext()).getUrlConexion(), "AsignaRecogidaRef", getParametros()),
                            new Configuracion(activity.getBaseContext()).getSessionId()).execute();

            strXmlRecogida = SoapParser.getString(soapObject, "strXmlRecogida");
            strErrorOut = SoapParser.getString(soapObject, "strErrorOut");
        }
        catch (DinaException e) {
            LogManager.getInstance().logError("Error al realizar la asignación de recogida por ref.");
            // Only DinaException is caught here. Because the error text is checked first in
            // onPostExecute, no XML is processed after a failed call.
            strErrorOut = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        pd.dismiss();

        // The error is checked first: if the server returned both an error and XML, only the error
        // is shown and nothing is saved.
        if (!strErrorOut.isEmpty()) {
            new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.error_asig_rec)
                    .setMessage(strErrorOut)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
        else if (!strXmlRecogida.isEmpty()) {
            // The activity receives the pickup only when no row failed to save and a row with
            // values was found.
            boolean boError = GrabaRecogida(strXmlRecogida);

            if (!boError && recogida != null)
                ((AsigRecPorRefActivity) activity).agregaRecogidas(recogida);
        }

        LogManager.getInstance().logInfo("FIN ASIGNA RECOGIDA REFERENCIA");
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // The reference is the only parameter sent to the service.
        listaParametros.add(new TipoParametro("strRef", strRef));

        return listaParametros;
    }

    /**
     * Returns true only when saving a row threw. A parse failure is logged, shown and returns
     * false. Only the first row with non-null values is inserted, and the loop stops there. An
     * insert result of -1 is only logged, and the pickup is still built from the values.
     */
    private boolean GrabaRecogida(String strXmlRecogida) {
        LogManager.getInstance().logInfo("Parseando xml recogidas...");
        LogManager.getInstance().logInfo("Xml recibido: " + strXmlRecogida);

        boolean boError = false;

        try {
            //Obtenemos el objeto parser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            //Le indicamos el manejador del parser
            XMLHandler xmlHandler = new XMLHandler();
            xr.setContentHandler(xmlHandler);

            //Parseo del xml
            InputStream stream = new ByteArrayInputStream(strXmlRecogida.getBytes("UTF-8"));
            xr.parse(new InputSource(stream));
            // XMLHandler collects one Entidad per parsed record, and each one carries its target
            // table and its column values.
            List<Entidad> registrosPendientesCambios = xmlHandler.getRegistrosPendientesCambios();

            if (registrosPendientesCambios != null && !registrosPendientesCambios.isEmpty()) {
                LogManager.getInstance().logInfo("Hay registros a grabar re recogidas.");

                Configuracion configuracion = new Configuracion(activity);
                Entidad entidad;
                // The database name comes from configuration, and one adapter serves every row in
                // the loop.
                DBAdapter dbAdapter = new DBAdapter(activity, configuracion.getNombreBd());
                ContentValues values;
                long result;

                for (int i = 0; i < registrosPendientesCambios.size(); i++) {
                    try {
                        // Opened once per row tried and closed after every row.
                        dbAdapter.openForThread(true);

                        entidad = registrosPendientesCambios.get(i);
                        values = entidad.getValues();

                        if (values != null) {
                            // Trace with rows [A with null values, B with values]: A only opens
                            // and closes the adapter; B is inserted and built into recogida; the
                            // break then leaves any later rows unsaved.
                            result = dbAdapter.insert(entidad.getTable(), null, values);

                            if (result == -1) {
                                LogManager.getInstance().logError("No se ha grabado la recogida: " + values.getAsString(Recogidas.U_GUID) + "(V_COD)");
                            }

                            // V_COD, F_PESO, I_BUL and F_ANTICIPO are read from the row by name.
                            // Weight and advance are converted with stringToFloat and the package
                            // count with stringToInt. The boolean argument is always true here.
                            recogida = new Recogidas.RecogidasRef(values.getAsString(Recogidas.U_GUID), values.getAsString("V_COD"), strRef,
                                    Funciones.stringToFloat(values.getAsString("F_PESO")), Funciones.stringToInt(values.getAsString("I_BUL")),
                                    true, Funciones.stringToFloat(values.getAsString("F_ANTICIPO")));

                            break;
                        }
                    }
                    catch (Exception e) {
                        LogManager.getInstance().logError("Se ha producido un error al grabar la recogida.");
                        // After a failure the loop moves on to the next row, and the finally block
                        // still closes the adapter.
                        boError = true;
                    }
                    finally {
                        dbAdapter.close();
                    }
                }
            }
            else
                LogManager.getInstance().logInfo("No hay recogidas para grabar.");

            if (boError)
                throw new DinaException("Se ha producido un error al grabar la recogida");
        }
        catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido parsear el xml.");
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity.getBaseContext()), activity.getResources().getString(R.string.error_servidor), 1);
        }

        return boError;
    }
}

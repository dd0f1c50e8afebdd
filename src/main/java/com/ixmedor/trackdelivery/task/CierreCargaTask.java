/*
 * Closes the load for a list of agencies. It sends their codes to the server, stores the
 * successful closings locally and tells the user which agencies closed and which failed.
 * doInBackground builds the agency XML through getParametros and crearXmlAgencias and calls the
 * "CierreCarga" SOAP operation. onPostExecute runs on the UI thread and shows a toast if the call
 * failed. Otherwise procesaXmlCierreCargas splits the returned records into arrListCierreCarga and
 * arrListError, a dialog is shown for each non-empty list, and CierreCargaActivity is told to
 * reload its completed closings.
 */
package com.ixmedor.trackdelivery.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixmedor.trackdelivery.CierreCargaActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.CierreCarga;
import com.ixmedor.trackdelivery.entidades.Entidad;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CierreCargaTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private ProgressDialog pd;
    /**
     * Used both to build the request and to look up agency names for the dialogs.
     */
    private final ArrayList<Agencia> arrListAgencias;
    private String strError;
    private String strXmlCierreCarga;
    /**
     * Filled only by procesaXmlCierreCargas: records with an empty error go to arrListCierreCarga
     * and all others go to arrListError.
     */
    private final ArrayList<CierreCarga> arrListCierreCarga;
    private final ArrayList<CierreCarga> arrListError;

    public CierreCargaTask(Activity activity, ArrayList<Agencia> arrListAgencias) {
        this.activity = activity;
        this.arrListAgencias = arrListAgencias;
        this.strError = "";
        this.strXmlCierreCarga = "";
        this.arrListCierreCarga = new ArrayList<>();
        this.arrListError = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogManager.getInstance().logInfo("INICIO CIERRE DE CARGA");
        LogManager.getInstance().logInfo("Agencias: " + arrListAgencias.toString());

        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(R.string.inicio_cierre_carga));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SoapObject soapObject = new ConexionSw(
                    new Servicio(activity, new Configuracion(activity.getBaseContext()).getUrlConexion(), "CierreCarga", getParametros()),
                            new Configuracion(activity.getBaseContext()).getSessionId()).execute();

            strXmlCierreCarga = SoapParser.getString(soapObject, "strXmlCierreCargaOut");
        }
        catch (DinaException e) {
            LogManager.getInstance().logError("Error al realizar el cierre de carga.");
            // A non-empty strError makes onPostExecute show only a toast and skip both the parsing
            // and the activity refresh.
            strError = activity.getResources().getString(R.string.error_servidor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        pd.dismiss();

        if (!strError.isEmpty())
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity.getBaseContext()), strError, 1);
        else {
            // Parsing and the database inserts both happen here, on the UI thread.
            procesaXmlCierreCargas(strXmlCierreCarga);

            if (!arrListCierreCarga.isEmpty()) {
                StringBuilder strAgens = new StringBuilder();

                // For each closed agency, the name is found by matching codes in arrListAgencias,
                // and an unmatched code gets an empty name. Example: code A1 named Norte adds "A1
                // - Norte" followed by a blank line.
                for (CierreCarga cierreCarga: arrListCierreCarga) {
                    String vNom = "";

                    for (Agencia agencia: arrListAgencias) {
                        if (agencia.getvCod().equals(cierreCarga.getvCodAge())) {
                            vNom = agencia.getvNom();
                            break;
                        }
                    }

                    strAgens.append(cierreCarga.getvCodAge().concat(" - ").concat(vNom).concat("\n\n"));
                }

                // Both dialogs can appear one after the other when some agencies succeed and
                // others fail. Each is modal, and its OK button only closes it.
                new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setIcon(R.drawable.ic_cierre_carga)
                        .setTitle(R.string.cierre_carga)
                        .setMessage(String.format(activity.getString(R.string.msg_cierre_carga), strAgens))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.button_ok), null)
                        .show();
            }

            if (!arrListError.isEmpty()) {
                StringBuilder strAgens = new StringBuilder();

                for (CierreCarga cierreCarga: arrListError) {
                    String vNom = "";

                    for (Agencia agencia: arrListAgencias) {
                        if (agencia.getvCod().equals(cierreCarga.getvCodAge())) {
                            vNom = agencia.getvNom();
                            break;
                        }
                    }

                    // For failed entries, the server's error text goes on its own line under the
                    // code and name.
                    strAgens.append(cierreCarga.getvCodAge().concat(" - ").concat(vNom).concat("\n").concat(cierreCarga.getvError()).concat("\n\n"));
                }

                new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(R.string.cierre_carga)
                        .setMessage(String.format(activity.getString(R.string.msg_error_cierre_carga), strAgens))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.button_ok), null)
                        .show();
            }

            ((CierreCargaActivity) activity).cargaCierreCargaRealizados();
        }

        LogManager.getInstance().logInfo("FIN CIERRE DE CARGA");
    }

    private List<TipoParametro> getParametros() {
        List<TipoParametro> listaParametros = new ArrayList<>();

        // The whole agency list travels as one XML string in a single parameter.
        listaParametros.add(new TipoParametro("strXmlAgencias", crearXmlAgencias()));

        return listaParametros;
    }

    private String crearXmlAgencias() {
        LogManager.getInstance().logInfo("Creando xml de agencias...");

        StringBuilder strAgencias = new StringBuilder("<AGENCIAS>");

        for (Agencia agencia: arrListAgencias) {
            // Example: agencies with codes A1 and B2 produce <AGENCIAS><AGENCIA V_COD='A1'
            // /><AGENCIA V_COD='B2' /></AGENCIAS>. An empty list produces only the opening and
            // closing AGENCIAS tags.
            strAgencias.append("<AGENCIA V_COD='");
            strAgencias.append(agencia.getvCod());
            strAgencias.append("' />");
        }

        strAgencias.append("</AGENCIAS>");

        LogManager.getInstance().logInfo("Xml agencias: " + strAgencias);

        return strAgencias.toString();
    }

    private void procesaXmlCierreCargas(String strXmlCierreCarga) {
        LogManager.getInstance().logInfo("Parseando xml cierre de carga...");
        LogManager.getInstance().logInfo("Xml recibido: " + strXmlCierreCarga);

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
            InputStream stream = new ByteArrayInputStream(strXmlCierreCarga.getBytes(StandardCharsets.UTF_8));
            xr.parse(new InputSource(stream));
            // Each record is cast to CierreCarga below. A record of another type throws inside the
            // per-row try and is only logged.
            List<Entidad> registrosPendientesCambios = xmlHandler.getRegistrosPendientesCambios();

            if (registrosPendientesCambios != null && !registrosPendientesCambios.isEmpty()) {
                LogManager.getInstance().logInfo("Hay registros a grabar del cierre de carga. Count:" + registrosPendientesCambios.size());

                Configuracion configuracion = new Configuracion(activity);
                Entidad entidad;
                DBAdapter dbAdapter = new DBAdapter(activity, configuracion.getNombreBd());
                ContentValues values;
                long result;

                for (int i = 0; i < registrosPendientesCambios.size(); i++) {
                    try {
                        entidad = registrosPendientesCambios.get(i);

                        if (((CierreCarga) entidad).getvError().isEmpty()) {
                            // The record joins the success list before the insert, so it appears
                            // in the success dialog even if the insert returns -1 or throws.
                            arrListCierreCarga.add((CierreCarga) entidad);

                            // The adapter is opened and closed for each successful record, and
                            // records with an error are never written.
                            dbAdapter.openForThread(true);

                            values = entidad.getValues();

                            if (values != null) {
                                result = dbAdapter.insert(entidad.getTable(), null, values);

                                if (result == -1)
                                    LogManager.getInstance().logError("No se ha grabado el cierre de carga: " + values.getAsString("U_GUID") + "(V_COD_AGE)");
                            }
                            dbAdapter.close();
                        }
                        else
                            arrListError.add((CierreCarga) entidad);
                    }
                    catch (Exception e) {
                        LogManager.getInstance().logError("Se ha producido un error al grabar el cierre de carga.");
                    }
                }
            }
            else
                LogManager.getInstance().logInfo("No hay cierre de carga para grabar.");
        }
        catch (Exception e) {
            // This catch is reached only by failures before the loop, so both lists stay empty. No
            // dialog is shown, but onPostExecute still refreshes the activity.
            LogManager.getInstance().logError("No se ha podido parsear el xml.");
            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity.getBaseContext()), activity.getResources().getString(R.string.error_servidor), 1);
        }
    }
}

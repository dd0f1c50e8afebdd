package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.entidades.Entidad;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Lo que comparten las pantallas de detalle de un envío, una recogida o un servicio urbano: la
 * lectura de sus datos, sus botones de acción y las filas pendientes de sincronizar que guardan.
 */
public abstract class DetalleRepartoActivity extends DinaActivity {

    /**
     * Si la acción abierta (entrega, incidencia...) ha terminado bien, el reparto ha cambiado: se
     * devuelve RESULT_OK para que la lista o el informe se recarguen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Muestra u oculta el botón (la imagen y su texto) y le asigna su acción.
     */
    protected void muestraAccion(int idAccion, boolean boVisible, View.OnClickListener listener) {
        View accion = findViewById(idAccion);
        accion.setOnClickListener(listener);
        ((View) accion.getParent()).setVisibility(boVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inserta una fila pendiente de sincronizar; false si no se ha podido.
     */
    protected boolean inserta(String strTabla, ContentValues valores) {
        long resultado = -1;
        try {
            PDACliente.getInstanceDBAdapter(this).open(true);
            resultado = PDACliente.getInstanceDBAdapter(this).insert(strTabla, null, valores);
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido insertar en " + strTabla + ".", e);
        } finally {
            PDACliente.getInstanceDBAdapter(this).close();
        }
        return resultado != -1;
    }

    /**
     * Texto de la columna, "" si es nula.
     */
    protected static String texto(Cursor c, String strColumna) {
        return Funciones.isNull(c.getString(c.getColumnIndex(strColumna)), "");
    }

    protected static boolean booleano(Cursor c, String strColumna) {
        return Funciones.stringToBoolean(c.getString(c.getColumnIndex(strColumna)));
    }

    protected void setTexto(int idTexto, String strTexto, Typeface font) {
        TextView tv = findViewById(idTexto);
        tv.setTypeface(font);
        tv.setText(strTexto);
    }

    /**
     * Cambia entre el detalle y el detalle ampliado.
     */
    protected void alternaDetalleAmpliado(int idAmpliado, int idDetalle) {
        Vibrate.execute();

        View vDetalleAmpliado = findViewById(idAmpliado);
        boolean boVerAmpliado = vDetalleAmpliado.getVisibility() != View.VISIBLE;

        vDetalleAmpliado.setVisibility(boVerAmpliado ? View.VISIBLE : View.GONE);
        findViewById(idDetalle).setVisibility(boVerAmpliado ? View.GONE : View.VISIBLE);
    }

    /**
     * Fotos de las incidencias del envío o la recogida (strTipo: su tabla).
     */
    protected void abreFotosIncidencias(String strGuid, String strTipo) {
        Vibrate.execute();

        Intent intent = new Intent(this, FotosIncidenciasActivity.class);
        intent.putExtra("guidEnvRec", strGuid);
        intent.putExtra("tipo", strTipo);

        startActivity(intent);
    }

    /**
     * Vuelve a poner en reparto, tras confirmarlo, un envío o una recogida incidentado
     * (strServicio: "el envío", "la recogida"): se guarda en strTabla (SINC_ENVIOS_REPARTO o
     * SINC_RECOGIDAS_REPARTO, con su GUID en strColumnaGuid), con la fecha en el mismo formato que
     * las incidencias porque los informes comparan las dos.
     */
    protected void confirmaVolverReparto(final String strServicio, final String strCodigo, final String strTabla,
                                         final String strColumnaGuid, final String strGuid) {
        Vibrate.execute();

        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setIcon(R.drawable.ic_warning)
                .setTitle("Volver a reparto")
                .setMessage("¿Desea volver a poner " + strServicio + " " + strCodigo + " en reparto?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Vibrate.execute();
                        volverReparto(strServicio, strCodigo, strTabla, strColumnaGuid, strGuid);
                    }
                })
                .setNegativeButton("NO", null)
                .show();
    }

    private void volverReparto(String strServicio, String strCodigo, String strTabla, String strColumnaGuid, String strGuid) {
        LogManager.getInstance().logInfo("Volviendo a poner en reparto " + strServicio + " " + strCodigo + " - " + strGuid + "...");

        ContentValues valores = new ContentValues();
        valores.put(Entidad.U_GUID, UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
        valores.put(strColumnaGuid, strGuid);
        valores.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + getConfiguracion().getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));

        if (inserta(strTabla, valores)) {
            LogManager.getInstance().logInfo("Hecho, " + strServicio + " " + strCodigo + " vuelve a estar en reparto.");
            terminaAccion();
        } else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido volver a poner " + strServicio + " en reparto");
        }
    }

    /**
     * Acción guardada: hay datos pendientes de sincronizar y quien abrió la pantalla recarga.
     */
    protected void terminaAccion() {
        Constantes.AVISA_SINC_PEND = true;
        setResult(RESULT_OK);
        finish();
    }
}

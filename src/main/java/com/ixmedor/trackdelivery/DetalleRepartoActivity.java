package com.ixmedor.trackdelivery;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.LogManager;

/**
 * Lo que comparten las pantallas de detalle de un envío, una recogida o un servicio urbano: sus
 * botones de acción y las filas pendientes de sincronizar que guardan.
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
     * Acción guardada: hay datos pendientes de sincronizar y quien abrió la pantalla recarga.
     */
    protected void terminaAccion() {
        Constantes.AVISA_SINC_PEND = true;
        setResult(RESULT_OK);
        finish();
    }
}

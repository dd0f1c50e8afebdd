/*
 * Tests the warehouse control screen, opened from the main menu after logging in with "carga" and
 * "usu2". A route code is read first, then shipment labels. Accepted shipments are queried with
 * ConsultaEstadoEnvio. Each shipment's state sets the message shown. Every accepted reading is
 * stored in SINC_GRABA_TRAZA_ENVIO with the route's reading point, and the next sync sends those
 * rows. The second test covers readings that are refused: an unknown route, a shipment of another
 * route, a reading point the device lacks, and postcodes or shipments nobody knows. None of these
 * is traced or queried.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Warehouse control (ControlAlmacenActivity): a distribution route, then its shipments and their state. */
public class ControlAlmacenTest extends PruebaConServidor {

    /**
     * A 24-character label. The assertion on strCodEnv shows that the server is sent its first 16
     * characters.
     */
    private static final String ETIQUETA_11 = "000001000000001100128010";

    private ControlAlmacenActivity abreControlAlmacen() {
        MainActivity main = entra(true, "", "carga", "usu2");
        main.findViewById(R.id.ll_menu_control_almacen).performClick();
        // The menu starts the screen for a result. The test builds the activity itself from the
        // recorded intent, because Robolectric does not launch it.
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_CONTROL_ALMACEN, abierta.requestCode);
        return Robolectric.buildActivity(ControlAlmacenActivity.class, abierta.intent).setup().get();
    }

    @Test
    public void losEnviosDeLaRutaSeTrazanYSeAvisaSegunSuEstado() {
        ControlAlmacenActivity almacen = abreControlAlmacen();
        assertEquals("Lea la ruta de distribución", texto(almacen, R.id.tv_ruta_dis));

        lee(almacen, "R0001");
        assertEquals("Ruta de distribución: R0001", texto(almacen, R.id.tv_ruta_dis));
        assertEquals(View.VISIBLE, almacen.findViewById(R.id.tv_cambio_ruta).getVisibility());

        // An accepted shipment from the camera: no message, and the scanner opens again
        leeConCamara(almacen, ETIQUETA_11);
        // The camera reading is handled outside this call. The test waits until the one query has
        // been made and the progress dialog is hidden.
        esperaHasta(() -> servidor.calls("ConsultaEstadoEnvio").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0000010000000011", servidor.calls("ConsultaEstadoEnvio").get(0).get("strCodEnv"));
        assertEquals(ETIQUETA_11, texto(almacen, R.id.tv_lectura_trazabilidad));
        assertEquals("", mensaje(almacen));
        // After an accepted camera reading the screen starts the scanner again with RESULT_SCAN,
        // ready for the next label.
        assertEquals(Constantes.RESULT_SCAN, shadowOf(almacen).getNextStartedActivityForResult().requestCode);

        // State and lock of each shipment (datos.xml)
        lee(almacen, "000001000000001200128002");
        assertEquals("NO ENTREGAR", mensaje(almacen));
        lee(almacen, "000001000000001300128003");
        assertEquals("PENDIENTE DE DEVOLUCIÓN", mensaje(almacen));
        lee(almacen, "000001000000001400128004");
        assertEquals("ENVÍO DEVUELTO", mensaje(almacen));
        lee(almacen, "000001000000001600128006");
        assertEquals("CONSULTE CON EL DEPARTAMENTO DE TRÁFICO", mensaje(almacen));
        lee(almacen, "000001000000001500128005");
        assertEquals("", mensaje(almacen));

        // Every one is traced at the route's reading point, and the next sync sends them
        assertEquals(6, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0006'"));
        almacen.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        // The sync sends all six pending trace rows to the server.
        assertEquals(6, servidor.received("SINC_GRABA_TRAZA_ENVIO").size());
    }

    @Test
    public void soloSeTrazanLosEnviosDeLaRutaLeida() {
        // Adds route R0002 for postcodes 41000 to 41999, with reading point PL0099. A shipment to
        // that range finds a route whose point the device does not hold.
        fila("RUTAS_DISTRIBUCION", "V_COD", "R0002", "V_DES", "Ruta Sur", "V_DES_2", "Sevilla", "V_COD_PUN_LEC", "PL0099");
        fila("RUTAS_DIS_CP", "V_COD_RUT_DIS", "R0002", "V_CP_INI", "41000", "V_CP_FIN", "41999");
        ControlAlmacenActivity almacen = abreControlAlmacen();

        // An unknown route gives a toast and leaves the screen waiting for a route.
        lee(almacen, "R9999");
        assertEquals("Ruta distribución no válida", ultimoToast());
        assertEquals("Lea la ruta de distribución", texto(almacen, R.id.tv_ruta_dis));
        lee(almacen, "R0002");

        // A shipment of another route shows that route
        lee(almacen, ETIQUETA_11);
        assertEquals("Ruta R0001: Ruta Centro Madrid centro", mensaje(almacen));
        // The route's reading point is not one of the device's
        lee(almacen, "000001000000001400141004");
        assertEquals("Punto de lectura de la ruta no válido", mensaje(almacen));
        // No route takes that postcode
        lee(almacen, "000001000000001400150001");
        assertEquals("No se ha encontrado la ruta de distribución", mensaje(almacen));
        // Unknown to the server
        lee(almacen, "000001000000009900141004");
        assertEquals("No se ha encontrado el envío indicado", ultimoToast());

        // None of the refused readings left a trace or reached ConsultaEstadoEnvio.
        assertEquals(0, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO"));
        assertEquals(0, servidor.calls("ConsultaEstadoEnvio").size());

        // Tapping the route goes back to reading a route
        almacen.findViewById(R.id.tv_ruta_dis).performClick();
        assertEquals("Lea la ruta de distribución", texto(almacen, R.id.tv_ruta_dis));
        // With no route read, the link for changing route is hidden again.
        assertEquals(View.GONE, almacen.findViewById(R.id.tv_cambio_ruta).getVisibility());
    }
}

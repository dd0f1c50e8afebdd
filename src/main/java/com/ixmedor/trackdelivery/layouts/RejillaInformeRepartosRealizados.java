/*
 * Builds a scrollable report of finished services: deliveries, pickups and urban services, each
 * read from the local SQLite database. cargarDatos runs one SQL statement, turns each cursor row
 * into a Repartos object and then calls crearLayout, which inflates one row view per object and
 * sums the amount to collect. getQuery combines up to three SELECTs, one per service type, each
 * with the same column list, and getQueryUsu is used instead when the login is a user login.
 * Filtering, sorting and the option menu are driven by the Rejilla parent through cargarOpciones,
 * getCampo, filtrar, ordenar and cambiarOrden, and each of these ends in a full reload.
 */
package com.ixmedor.trackdelivery.layouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmedor.trackdelivery.DetalleEnvioActivity;
import com.ixmedor.trackdelivery.DetalleRecogidaActivity;
import com.ixmedor.trackdelivery.DetalleServicioUrbanoActivity;
import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.InformeRepartosRealizadosActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.EnviosUsu;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosUsu;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid for the report of completed deliveries, pickups and urban services. The report is
 * read-only, so every detail screen it opens has its action buttons switched off.
 */
public class RejillaInformeRepartosRealizados extends Rejilla {
    /**
     * Rows from the last load, in cursor order. A new list replaces it on each cargarDatos call,
     * and crearLayout reads it to build the views.
     */
    private List<Repartos> repartos;
    /**
     * The three type flags decide which SELECT blocks getQuery includes. They are only read when
     * the query is built, so a change needs a reload to show.
     */
    private boolean        boMostrarEnvios;
    private boolean        boMostrarRecogidas;
    private boolean        boMostrarUrbanos;
    /**
     * Running total of F_COBRO over the rows shown. crearLayout resets it to 0 and adds each row
     * again, so it always matches the last layout built.
     */
    private float          fTotalReembolsos;

    /**
     * Menu labels for filtering and sorting. cargarOpciones adds them to the menu and getCampo
     * maps each one back to a SQL column alias, so a label changed here must be changed the same
     * way in both places.
     */
    private final static String V_COD_SERVICIO = "Servicio";
    private final static String V_NOMBRE = "Nombre";
    private final static String V_POBLACION = "Población";
    private final static String V_C_POSTAL = "C.Postal";
    private final static String V_COD_TIPO_SERV = "Tipo de servicio";
    private final static String V_DIRECCION = "Dirección";
    private final static String I_BULTOS = "Bultos";
    private final static String D_FECHA_HORA_ASIG = "Fecha/Hora de Alta";
    private final static String V_DES_INCI = "Incidencia";

    /**
     * The order of steps matters here. Saved filter preferences are loaded before the views are
     * added, a default sort is set if the parent left none, and all three type flags are set to
     * true before ver() builds the first query.
     */
    public RejillaInformeRepartosRealizados(Context context, AttributeSet attrs) {
        super (context, attrs);

        //Carga las preferencias de filtrado
        cargaPreferenciasFiltrado ();

        //Añade los controles
        addView (getContenedor());

        //Configura el orden por defecto
        if (strCampoOrderBy == null || strCampoOrderBy.equals ("")) {
            // Sorts by result columns 1 and 2, which are I_TIPO and I_NUM_REG in every SELECT.
            // Deliveries (0) come first, then pickups (1), then urban services (2), and urban
            // services are in their record order.
            strCampoOrderBy = "1, 2";
            strDireccionOrderBy = "ASC";
        }

        //Por defecto se muestran todos los tipos
        boMostrarEnvios = true;
        // All three flags must be set before ver() below, because getQuery reads them when it
        // builds the SQL.
        boMostrarRecogidas = true;
        boMostrarUrbanos = true;
        fTotalReembolsos = 0;

        //Carga y muestra los datos
        ver ();

        // The empty-result label is styled after ver(), so it gets this font and text whether or
        // not the first load found rows.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/saira-extra-light.ttf");
        ((TextView) findViewById (R.id.tv_sin_resultado)).setTypeface(tf);
        ((TextView) findViewById (R.id.tv_sin_resultado)).setText (R.string.no_hay_repartos_realizados);
    }

    /**
     * Rebuilds the row views from repartos and adds each one to the parent's grid and to
     * llRegistros. It also recomputes fTotalReembolsos. It does not clear the grid itself; ver()
     * removes the old children before each load.
     */
    private void crearLayout () {
        ImageView ivTipo;
        Typeface tf;
        float fPesosDetalle;
        ViewGroup.LayoutParams layoutParams;

        //Crea la lista
        llRegistros = new ArrayList<View> ();
        // Reset before the loop so the total covers only this build. For example, two deliveries
        // with 12.50 and 3.25 give 15.75.
        fTotalReembolsos = 0;

        //Creamos la fuente
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/saira-extra-light.ttf");

        // A null or empty list skips the loop and shows the no-results message instead.
        if (repartos != null && !repartos.isEmpty()) {
            //Recorremos el array repartos
            for (int i = 0; i < repartos.size(); i++) {
                //Obtenemos el reparto i
                final Repartos reparto = repartos.get(i);

                //Copiamos el layout para el envio i
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                // Each row is inflated with a null parent and added to the grid later, so the XML
                // root layout params are not applied at inflate time.
                final View vRepartosEnTransito = mInflater.inflate (R.layout.list_item_reparto, null);

                //Establecemos los textos y colores
                vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env).setVisibility (View.GONE);
                // Both linked-shipment code views start hidden. Only the pickup branch below may
                // show the first one, and the second is never shown here.
                vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env_ori).setVisibility (View.GONE);

                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_cod_serv)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_franja_horaria)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_bultos)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_destinatario)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_direccion)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_poblacion)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_remitente)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_pers_contacto)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env)).setTypeface(tf);
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env_ori)).setTypeface(tf);

                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo)).setText (reparto.getCodigo());
                // Tapping the code copies it to the clipboard. For deliveries the code is the
                // agency prefix plus the delivery note number, as built in cargarDatos.
                vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo).setOnClickListener (Funciones.copiaCodigoToClipBoard (getContext(), reparto.getCodigo()));

                // Only pickups (type 1) can carry a linked shipment code. V_COD_ENV_ASOC comes
                // through Funciones.isNull, so it is never null here, and an empty value leaves
                // the view hidden.
                if (reparto.getTipo () == 1) {
                    // The linked code is wrapped in asterisks before it is passed to
                    // convierteTextoNegrita. It gets its own copy-to-clipboard listener.
                    if (!reparto.getvCodEnv ().isEmpty ()) {
                        vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env).setOnClickListener (Funciones.copiaCodigoToClipBoard (getContext(), reparto.getvCodEnv()));

                        ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env)).setText (Funciones.convierteTextoNegrita ("*".concat (reparto.getvCodEnv ()).concat ("*")));
                        vRepartosEnTransito.findViewById (R.id.tv_list_reparto_codigo_env).setVisibility (View.VISIBLE);
                    }
                }
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_cod_serv)).setText (reparto.getCodTipoServicio ());
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_franja_horaria)).setText (reparto.getvFranjaHoraria());
                // Shows the count of read parcels, not the declared count. It uses the singular
                // resource for exactly 1 and the plural one for any other value, so 0 reads "0
                // bultos" and 3 reads "3 bultos".
                if (reparto.getiBultosLeidos() == 1) {
                    ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_bultos)).setText (String.valueOf (reparto.getiBultosLeidos()).concat ( " ").concat (getContext().getResources ().getString (R.string.bulto)));
                } else {
                    ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_bultos)).setText (String.valueOf (reparto.getiBultosLeidos()).concat (" ").concat (getContext().getResources ().getString (R.string.bultos)));
                }
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_destinatario)).setText (reparto.getNombre ());
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_direccion)).setText (reparto.getDireccion ());
                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_poblacion)).setText (reparto.getPoblacion ().concat (", ".concat (reparto.getcPostal())));

                ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_remitente)).setText (reparto.getRemitente ());

                // A null or empty contact person hides its view and takes 1 off the weightSum of
                // ll_2, so the other children share the freed space. For example, a sum of 4
                // becomes 3.
                if (!(reparto.getvPersContacto () == null || reparto.getvPersContacto ().isEmpty ())) {
                    ((TextView) vRepartosEnTransito.findViewById (R.id.tv_list_reparto_pers_contacto)).setText (reparto.getvPersContacto ());
                    vRepartosEnTransito.findViewById (R.id.tv_list_reparto_pers_contacto).setVisibility (View.VISIBLE);
                } else {
                    // This reads the current weightSum from the freshly inflated view, so the
                    // subtraction happens only once per row.
                    fPesosDetalle = ((LinearLayout) vRepartosEnTransito.findViewById (R.id.ll_2)).getWeightSum ();
                    ((LinearLayout) vRepartosEnTransito.findViewById (R.id.ll_2)).setWeightSum (fPesosDetalle - 1);
                    vRepartosEnTransito.findViewById (R.id.tv_list_reparto_pers_contacto).setVisibility (View.GONE);
                }

                //Cargar tipo de envio
                ivTipo = vRepartosEnTransito.findViewById (R.id.iv_list_reparto_tipo);

                //Forzamos el alto de los detalles al de su contenedor
                layoutParams = vRepartosEnTransito.findViewById (R.id.ll_detalles).getLayoutParams ();
                // Forces ll_detalles to fill its container's height, whatever height the XML gives
                // it.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                vRepartosEnTransito.findViewById (R.id.ll_detalles).setLayoutParams (layoutParams);

                // I_TIPO selects the icon and the detail screen: 0 is a delivery, 1 a pickup, and
                // any other value is treated as an urban service.
                if (reparto.getTipo() == 0) {
                    ivTipo.setImageDrawable (getContext().getResources ().getDrawable (R.drawable.ic_envio));

                    //Establecer onclick
                    vRepartosEnTransito.findViewById (R.id.ll_1).setOnClickListener (creaOnClickListenerVerDetalleEnvio (reparto.getCodigo()));
                    vRepartosEnTransito.findViewById (R.id.ll_2).setOnClickListener (creaOnClickListenerVerDetalleEnvio (reparto.getCodigo()));
                } else if (reparto.getTipo() == 1) {
                    // Both ll_1 and ll_2 get the same listener, so tapping anywhere in the row
                    // body opens the detail. Pickups are opened by their code.
                    ivTipo.setImageDrawable (getContext().getResources ().getDrawable (R.drawable.ic_recogida));

                    //Establecer onclick
                    vRepartosEnTransito.findViewById (R.id.ll_1).setOnClickListener (creaOnClickListenerVerDetalleRecogida (reparto.getCodigo()));
                    vRepartosEnTransito.findViewById (R.id.ll_2).setOnClickListener (creaOnClickListenerVerDetalleRecogida (reparto.getCodigo()));
                } else {
                    // Urban services are opened by GUID, with a label made of the code, a dash,
                    // and the record number and total, each passed through completarCerosIzq with
                    // width 2 and joined by a slash.
                    ivTipo.setImageDrawable (getContext().getResources ().getDrawable (R.drawable.ic_local));

                    //Servicio
                    String strServicio = reparto.getCodigo() + "-" +
                            Funciones.completarCerosIzq (2, reparto.getNumReg ()) + "/" +
                            Funciones.completarCerosIzq (2, reparto.getTotalReg ());

                    //Establecer onclick
                    vRepartosEnTransito.findViewById (R.id.ll_1).setOnClickListener (creaOnClickListenerVerDetalleLocal (reparto.getGuid(), strServicio));
                    // Like the other types, both row areas share one listener. Here the service is
                    // identified by GUID, not by the code alone.
                    vRepartosEnTransito.findViewById (R.id.ll_2).setOnClickListener (creaOnClickListenerVerDetalleLocal (reparto.getGuid(), strServicio));
                }

                //Ocultamos el check de selección
                vRepartosEnTransito.findViewById (R.id.ch_reparto).setVisibility (View.GONE);

                //Carga iconos observaciones
                if (!reparto.getObs ().replaceAll (" ", "").isEmpty ()) {
                    // The observation icon is shown only when V_OBS still has text after all
                    // spaces are removed. A value made only of spaces counts as empty.
                    vRepartosEnTransito.findViewById (R.id.iv_list_reparto_obs).setVisibility (View.VISIBLE);

                    // Tapping the icon shows the full observation in a long Snackbar anchored to
                    // this row. The font and text colour are set on the Snackbar's own text view.
                    vRepartosEnTransito.findViewById (R.id.iv_list_reparto_obs).setOnClickListener (new View.OnClickListener () {
                        @Override
                        public void onClick (View view) {

                            //Crear snackbar y añadir observación
                            Snackbar snackbarObs = Snackbar.make (vRepartosEnTransito, reparto.getObs (), Snackbar.LENGTH_LONG)
                                    .setActionTextColor (getContext().getResources ().getColor (R.color.blanco));

                            //Establecer el texto del botón
                            snackbarObs.setAction (getContext().getResources ().getString (R.string.button_ok), new View.OnClickListener () {
                                // The action has an empty handler. Clicking a Snackbar action
                                // dismisses it, so the OK button only closes the message.
                                @Override
                                public void onClick (View view) {
                                }
                            });

                            //Controlamos el layout
                            TextView tvAux = (TextView) snackbarObs.getView ().findViewById (R.id.snackbar_text);
                            // The text view is found by the Material library's snackbar_text id,
                            // and it gets the same font used by the rows.
                            tvAux.setTextColor (getContext().getResources ().getColor (R.color.secondary_text));
                            tvAux.setTypeface (tf);

                            //Mostrar snackbar
                            snackbarObs.show ();
                        }
                    });
                } else {
                    // Rows without observations hide the icon, so no listener is needed.
                    vRepartosEnTransito.findViewById (R.id.iv_list_reparto_obs).setVisibility (View.GONE);
                }

                //Onclick ir a la dirección del envío en el mapa
                vRepartosEnTransito.findViewById (R.id.iv_list_reparto_llegar).setOnClickListener (new View.OnClickListener () {
                    // Copies the row's address into the entity type that Funciones.abrirMapa
                    // expects for this service type. The context must be a DinaActivity, or the
                    // cast throws.
                    @Override
                    public void onClick (View view) {
                        //Vibrador
                        Vibrate.execute ();

                        // A delivery uses the destination fields, including the coordinates. These
                        // are '0' when the column was null, because of the ifNull in the query.
                        if (reparto.getTipo() == 0) {
                            final Envios e = new Envios ();
                            e.setvDirDes (reparto.getDireccion());
                            e.setvPobDes (reparto.getPoblacion());
                            e.setvCpDes (reparto.getcPostal());
                            e.setvNumDes (reparto.getNumDir ());
                            e.setvPisoDes (reparto.getPiso());
                            e.setvTipoViaDes (reparto.getTipoVia());
                            e.setvCodTipoEst (reparto.getCodTipoEst());
                            e.setvLatitudDirDes (reparto.getvLatitud());
                            e.setvLongitudDirDes (reparto.getvLongitud());

                            //Se abre el mapa con la dirección de destino como parametro
                            Funciones.abrirMapa (((DinaActivity) RejillaInformeRepartosRealizados.this.getContext()), e);
                        } else if (reparto.getTipo() == 1) {
                            // A pickup goes to its origin address, so the same row values are set
                            // into the Ori fields.
                            final Recogidas r = new Recogidas ();
                            r.setvDirOri (reparto.getDireccion());
                            r.setvPobOri (reparto.getPoblacion());
                            r.setvCpOri (reparto.getcPostal());
                            r.setvNumOri (reparto.getNumDir ());
                            r.setvPisoOri (reparto.getPiso());
                            r.setvTipoViaOri (reparto.getTipoVia());
                            r.setvCodTipoEst (reparto.getCodTipoEst());
                            r.setvLatitudDirOri (reparto.getvLatitud());
                            r.setvLongitudDirOri(reparto.getvLongitud());

                            //Se abre el mapa con la dirección de origen como parametro
                            Funciones.abrirMapa (((DinaActivity) RejillaInformeRepartosRealizados.this.getContext()), r);
                        } else if (reparto.getTipo() == 2) {
                            //Obtenemos valores necesarios
                            final ServUrbanos su = new ServUrbanos ();
                            // An urban service gets no coordinates, and its state is set to the
                            // fixed text "EN REPARTO" before the map is opened.
                            su.setvDir (reparto.getDireccion());
                            su.setvPob (reparto.getPoblacion());
                            su.setvCp (reparto.getcPostal());
                            su.setvNum (reparto.getNumDir ());
                            su.setvPiso (reparto.getPiso());
                            su.setvTipoVia (reparto.getTipoVia());
                            // Any I_TIPO other than 0, 1 or 2 matches no branch, so the tap does
                            // nothing.
                            su.setvEstado ("EN REPARTO");

                            //Se abre el mapa con la dirección del servicio como parametro
                            Funciones.abrirMapa (((DinaActivity) RejillaInformeRepartosRealizados.this.getContext()), su);
                        }
                    }
                });

                //Onclick llamar
                vRepartosEnTransito.findViewById (R.id.iv_list_reparto_llamar).setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        // Calls happen only when the configuration allows them. Otherwise the tap
                        // is ignored without any message. The row type is passed along with the
                        // phone number.
                        if (cfg.isPermitidoHacerLlamadas()) {
                            //Se hace la llamada al teléfono del reparto
                            Funciones.hacerLlamada ((DinaActivity) RejillaInformeRepartosRealizados.this.getContext(),
                                    reparto.getTlf(),
                                    reparto.getTipo());
                        }
                    }
                });

                //Sumamos el importe de cobro de cada reparto
                fTotalReembolsos += reparto.getCobro();

                //Añade la vista al contenedor
                getGrid ().addView (vRepartosEnTransito);

                //Añade a la lista
                llRegistros.add (vRepartosEnTransito);
            }

            //Ocultar mensaje sin resultados
            findViewById (R.id.ll_sin_resultado).setVisibility (View.GONE);
            // The message is hidden only after every row has been added, so a non-empty result
            // never shows both the rows and the message.
            findViewById (R.id.tv_sin_resultado).setVisibility (View.GONE);
        } else {
            //Mostrar mensaje sin resultados
            findViewById (R.id.ll_sin_resultado).setVisibility (View.VISIBLE);
            // The empty case shows both the container and the text view styled in the constructor.
            findViewById (R.id.tv_sin_resultado).setVisibility (View.VISIBLE);
        }
    }

    //Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escaparComillas (String strValor) {
        // Makes a value safe to put inside a quoted SQL LIKE literal by doubling each single
        // quote. For example, a'b becomes a''b. Null is returned as null.
        return strValor == null ? null : strValor.replace ("'", "''");
    }

    /**
     * Joins the enabled blocks into one compound SELECT. Every block must list the same columns in
     * the same order, because cargarDatos reads them by alias and UNION matches them by position.
     * The parent's strWhere or the saved preference filter is added to each block, and a single
     * ORDER BY is added at the end.
     */
    private String getQuery () {
        String strSelectEnv = "";
        String strSelectRec = "";
        String strSelectSrv = "";

        //Para envíos
        if (boMostrarEnvios) {
            // Delivery rows are those whose state is one of the VAR_GEN values named in the IN
            // list, or that have a pending sync row in SINC_ENTREGA_ENVIOS or
            // SINC_ENTREGA_ENVIOS_PARCIAL. F_PEND_COBRAR adds three rounded amounts, for example
            // 10 + 2.5 + 0 = 12.5, while F_COBRO is the reimbursement alone.
            strSelectEnv = "Select 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, " +
                    "V_COD_AGE_CARGO, " +
                    "V_COD_AGE_ORI, " +
                    "V_ALBARAN AS V_COD_SERVICIO, " +
                    "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "V_DES_TIPO_SERV AS V_DES_TIPO_SERV, " +
                    "V_NOM_ORI AS V_REMITENTE, " +
                    "V_HORARIO AS V_HORARIO, " +
                    "V_NOM_DES AS V_NOMBRE, " +
                    "V_DIR_DES AS V_DIRECCION, " +
                    "V_NUM_DES AS V_NUM_DIR, " +
                    "V_POB_DES AS V_POBLACION, " +
                    "V_CP_DES AS V_C_POSTAL, " +
                    "V_PISO_DES AS V_PISO, " +
                    "V_TIPO_VIA_DES AS V_TIPO_VIA, " +
                    "V_COD_TIPO_EST AS V_COD_TIPO_EST, " +
                    " round(F_REEMBOLSO, 2) AS F_COBRO, " +
                    " round(F_COB_CLI, 2) +" +
                    "  round(F_PORTE_DEB, 2) +" +
                    "  round(F_REEMBOLSO, 2) AS F_PEND_COBRAR, " +
                    "B_DNI_OBLIG AS B_DNI_OBLIG, " +
                    "B_FIRMA_OBLIG AS B_FIRMA_OBLIG, " +
                    "I_BUL AS I_BULTOS, " +
                    " 1 AS I_NUM_DES, " +
                    "D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, " +
                    "E." + Envios.U_GUID + " AS U_GUID, " +
                    "B_RETORNO AS B_RETORNO, " +
                    "B_ACUSE AS B_ACUSE, " +
                    "B_GEST_DES AS B_GEST_DES, " +
                    "B_VALIDA_DNI AS B_VALIDA_DNI, " +
                    "B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, " +
                    "ifNull(E.V_LATITUD, '0') as V_LATITUD, " +
                    "ifNull(E.V_LONGITUD, '0') as V_LONGITUD, " +
                    "RPR.D_FEC_HORA_INI AS V_PREVISION, " +
                    "F_PESO AS F_PESO, " +
                    "V_TLF_DES AS V_TLF, " +
                    "V_OBS AS V_OBS, " +
                    "V_FRANJA_HORARIA AS V_FRANJA_HORARIA, " +
                    "'' AS V_COD_ENV_ASOC, " +
                    "'' AS V_COD_ENV_ORI, " +
                    "E.B_TODOS_BULTOS_LEIDOS AS B_TODOS_BULTOS_LEIDOS, " +
                    "E.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, " +
                    "E.V_PERS_CONTACTO AS V_PERS_CONTACTO, " +
                    "E.V_COD_PUDO AS V_COD_PUDO, " +
                    "E.V_ID_PUDO AS V_ID_PUDO, " +
                    "E.B_PIN_OBLIG AS B_PIN_OBLIG, " +
                    "E.B_NOM_OBLIG AS B_NOM_OBLIG, " +
                    "E.B_NOM_PIN_OBLIG AS B_NOM_PIN_OBLIG, " +
                    "E.B_DNI_PIN_OBLIG AS B_DNI_PIN_OBLIG, " +
                    "ifNull(TI.V_DES, '') AS V_DES_INCI " +
                    "from ENVIOS E " +
                    "left join TIPO_INCIDENCIAS TI on E.V_COD_TIPO_INC = TI.V_COD " +
                    "left join REP_PLAN_RUTA RPR on E." + Envios.U_GUID + " = RPR.U_GUID_SERV " +
                    "where (E.V_COD_TIPO_EST in (Select V_VALOR from VAR_GEN where V_NOM in (" +
                    "'EstEntrRep', " +
                    "'EstEntrRepPar', " +
                    "'EstEntrRepPudo', " +
                    "'EstDisEnPudo'" +
                    ")) " +
                    "or exists (" +
                    "select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE " +
                    "where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID + ")" +
                    "or exists(select SEEP." + SincEntregaEnviosParcial.U_GUID + " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP " +
                    "where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + ")" +
                    ") ";

            //Filtrado
            if (boFiltrado) {
                // An active interactive filter replaces the saved preference. The two are never
                // applied together.
                strSelectEnv += strWhere;
            } else {
                if (boHayPreferenciasFiltrado) {
                    // With no active filter, the saved preference adds a substring match on the
                    // mapped alias. The value has its quotes doubled, so %value% stays one
                    // literal.
                    strSelectEnv += " and "+ getCampo(prefFiltradoCampo) + " like '%" + escaparComillas(prefFiltradoValor) + "%' ";
                }
            }
        }

        //Mostrar ambos
        if (boMostrarEnvios && boMostrarRecogidas) {
            // UNION between deliveries and pickups removes any rows that are exact duplicates
            // across the two blocks.
            strSelectRec = " union ";
        }

        //Para recogidas
        if (boMostrarRecogidas) {
            // Pickup rows use origin address fields as the row address and destination name as the
            // sender. Money and most flags are 0. The linked-code CASE keeps characters 1 to 6 and
            // 13 to 22, so a 22-character code keeps its first 6 and last 10 characters. An empty
            // or null code passes through unchanged.
            strSelectRec += "Select 1 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, " +
                    "'' AS V_COD_AGE_CARGO, " +
                    "'' AS V_COD_AGE_ORI, " +
                    "R.V_COD AS V_COD_SERVICIO, " +
                    "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "V_DES_TIPO_SERV AS V_DES_TIPO_SERV, " +
                    "V_NOM_DES AS V_REMITENTE, " +
                    "V_HORARIO AS V_HORARIO, " +
                    "V_NOM_ORI AS V_NOMBRE, " +
                    "V_DIR_ORI AS V_DIRECCION, " +
                    "V_NUM_ORI AS V_NUM_DIR, " +
                    "V_POB_ORI AS V_POBLACION, " +
                    "V_CP_ORI AS V_C_POSTAL, " +
                    "V_PISO_ORI AS V_PISO, " +
                    "V_TIPO_VIA_ORI AS V_TIPO_VIA, " +
                    "V_COD_TIPO_EST AS V_COD_TIPO_EST, " +
                    "0 AS F_COBRO, " +
                    "0 AS F_PEND_COBRAR, " +
                    "0 AS B_DNI_OBLIG, " +
                    "0 AS B_FIRMA_OBLIG, " +
                    "I_BUL AS I_BULTOS, " +
                    "I_NUM_DES AS I_NUM_DES, " +
                    "'' AS D_FECHA_HORA_ASIG, " +
                    "R." + Recogidas.U_GUID + " AS U_GUID, " +
                    "0 AS B_RETORNO, " +
                    "0 AS B_ACUSE, " +
                    "0 AS B_GEST_DES, " +
                    "0 AS B_VALIDA_DNI, " +
                    "0 AS B_DIR_DES_MOD_DES, " +
                    "ifNull(R.V_LATITUD, '0') as V_LATITUD, " +
                    "ifNull(R.V_LONGITUD, '0') as V_LONGITUD, " +
                    "RPR.D_FEC_HORA_INI AS V_PREVISION, " +
                    "F_PESO AS F_PESO, " +
                    "V_TLF_ORI AS V_TLF, " +
                    "V_OBS AS V_OBS, " +
                    "'' AS V_FRANJA_HORARIA, " +
                    "case when ifNull(R.V_COD_ENV,'')  <> '' then (substr(R.V_COD_ENV, 1, 6) || substr(R.V_COD_ENV, 13, 10)) " +
                    "when ifNull(R.V_COD_ENV,'')  = '' then R.V_COD_ENV end as V_COD_ENV_ASOC, " +
                    "case when ifNull(R.V_COD_ENV_ORI,'')  <> '' then (substr(R.V_COD_ENV_ORI, 1, 6) || substr(R.V_COD_ENV_ORI, 13, 10)) " +
                    "when ifNull(R.V_COD_ENV_ORI,'')  = '' then R.V_COD_ENV_ORI end as V_COD_ENV_ORI, " +
                    "0 AS B_TODOS_BULTOS_LEIDOS, " +
                    "R.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, " +
                    "R.V_PERS_CONTACTO AS V_PERS_CONTACTO, " +
                    "R.V_COD_PUDO AS V_COD_PUDO, " +
                    "R.V_ID_PUDO AS V_ID_PUDO, " +
                    "0 AS B_PIN_OBLIG, " +
                    "0 AS B_NOM_OBLIG, " +
                    "0 AS B_NOM_PIN_OBLIG, " +
                    "0 AS B_DNI_PIN_OBLIG, " +
                    "ifNull(TI.V_DES, '') AS V_DES_INCI " +
                    "from RECOGIDAS R " +
                    "left join TIPO_INCIDENCIAS TI on R.V_COD_TIPO_INC = TI.V_COD " +
                    "left join REP_PLAN_RUTA RPR on R." + Recogidas.U_GUID + " = RPR.U_GUID_SERV " +
                    "where (R.V_COD_TIPO_EST in (Select V_VALOR from VAR_GEN where V_NOM in ('EstReaRep','EstReaRepPudo')) " +
                    " or exists(" +
                    "select SRR." + SincRecogidasRealizadas.U_GUID + " from SINC_RECOGIDAS_REALIZADAS SRR " +
                    "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ")" +
                    ")";

            //Filtrado
            if (boFiltrado) {
                // The same filter rule as the delivery block is applied here, so each block is
                // filtered on its own before they are combined.
                strSelectRec += strWhere;
            } else {
                if (boHayPreferenciasFiltrado) {
                    strSelectRec += " and " + getCampo(prefFiltradoCampo) +" like '%" + escaparComillas(prefFiltradoValor) +"%'";
                }
            }
        }

        //Se mezclan si hay que mostrar ambos
        if ((boMostrarRecogidas && boMostrarUrbanos) || (boMostrarEnvios && boMostrarUrbanos)) {
            // The urban block needs a "union all" prefix only when some earlier block exists. If
            // only urban services are enabled, the prefix stays empty. UNION ALL keeps duplicate
            // rows.
            strSelectSrv = "union all ";
        }

        // Urban services have no state filter. Any row with a non-empty V_NOM_ENTR is included,
        // and I_ID and I_TOTAL supply the record number and total shown in the row label.
        if (boMostrarUrbanos) {
            //Para servicios urbanos
            strSelectSrv += "Select 2 AS I_TIPO, " +
                    "I_ID AS I_NUM_REG, " +
                    "I_TOTAL AS I_TOTAL_REG, " +
                    "'' AS V_COD_AGE_CARGO, " +
                    "'' AS V_COD_AGE_ORI, " +
                    "V_COD_SERV AS V_COD_SERVICIO, " +
                    "V_COD_PRIOR AS V_COD_TIPO_SERV, " +
                    "V_DES_PRIOR AS V_DES_TIPO_SERV, " +
                    "V_NOM_ENTR AS V_REMITENTE, " +
                    "'' AS V_HORARIO, " +
                    "V_EMPRESA AS V_NOMBRE, " +
                    "V_DIR AS V_DIRECCION, " +
                    "V_NUM AS V_NUM_DIR, " +
                    "V_POB AS V_POBLACION, " +
                    "V_CP AS V_C_POSTAL, " +
                    "V_PISO AS V_PISO, " +
                    "V_TIPO_VIA AS V_TIPO_VIA, " +
                    "'' AS V_COD_TIPO_EST, " +
                    "0 AS F_COBRO, " +
                    "0 AS F_PEND_COBRAR, " +
                    "0 AS B_DNI_OBLIG, " +
                    "0 AS B_FIRMA_OBLIG, " +
                    "1 AS I_BULTOS, " +
                    "1 AS I_NUM_DES, " +
                    "'' AS D_FECHA_HORA_ASIG, " +
                    "SU." + ServUrbanos.U_GUID + " AS U_GUID, " +
                    "0 AS B_RETORNO, " +
                    "0 AS B_ACUSE, " +
                    "0 AS B_GEST_DES, " +
                    "0 AS B_VALIDA_DNI, " +
                    "0 AS B_DIR_DES_MOD_DES, " +
                    "'0' AS V_LATITUD, " +
                    "'0' AS V_LONGITUD, " +
                    "'' AS V_PREVISION, " +
                    "0 AS F_PESO, " +
                    "V_TLF AS V_TLF, " +
                    "V_OBS AS V_OBS, " +
                    "'' AS V_FRANJA_HORARIA, " +
                    "'' AS V_COD_ENV_ASOC, " +
                    "'' AS V_COD_ENV_ORI, " +
                    "0 AS B_TODOS_BULTOS_LEIDOS, " +
                    "0 AS B_NOM_DNI_OBLIG, " +
                    "V_PERS_CONTACTO AS V_PERS_CONTACTO, " +
                    "'' AS V_COD_PUDO, " +
                    "'' AS V_ID_PUDO, " +
                    "0 AS B_PIN_OBLIG, " +
                    "0 AS B_NOM_OBLIG, " +
                    "0 AS B_NOM_PIN_OBLIG, " +
                    "0 AS B_DNI_PIN_OBLIG, " +
                    "'' AS V_DES_INCI " +
                    "from SERV_URB SU " +
                    "where V_NOM_ENTR <> '' ";

            //Filtrado
            if (boFiltrado) {
                // The filter is added after the "where V_NOM_ENTR <> ''" clause, so it narrows
                // that condition.
                strSelectSrv += strWhere;
            } else {
                if (boHayPreferenciasFiltrado) {
                    strSelectSrv += " and "+ getCampo(prefFiltradoCampo) + " like '%" + escaparComillas(prefFiltradoValor) + "%'";
                }
            }
        }

        //Ordenación
        strSelectSrv += " ORDER BY " + strCampoOrderBy + " " + strDireccionOrderBy;

        // Blocks are concatenated directly. Each prefix (" union ", "union all ") already supplies
        // the spacing between them.
        return strSelectEnv + "" + strSelectRec + "" + strSelectSrv;
    }

    /**
     * Query used for a user login. It reads only ENVIOS_USU and ignores the pickup and urban
     * flags. It keeps rows in the delivered state whose state was set by the current user code,
     * plus rows with a pending sync in SINC_ENTREGA_ENVIOS_USU.
     */
    private String getQueryUsu() {
        String strSelectEnv = "";

        //Para envíos
        if (boMostrarEnvios) {
            // The column list matches getQuery's delivery block, so cargarDatos can read either
            // result the same way. V_DES_INCI is always empty because no incident table is joined.
            strSelectEnv = "Select 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, " +
                    "V_COD_AGE_CARGO, " +
                    "V_COD_AGE_ORI, " +
                    "V_ALBARAN AS V_COD_SERVICIO, " +
                    "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "V_DES_TIPO_SERV AS V_DES_TIPO_SERV, " +
                    "V_NOM_ORI AS V_REMITENTE, " +
                    "V_HORARIO AS V_HORARIO, " +
                    "V_NOM_DES AS V_NOMBRE, " +
                    "V_DIR_DES AS V_DIRECCION, " +
                    "V_NUM_DES AS V_NUM_DIR, " +
                    "V_POB_DES AS V_POBLACION, " +
                    "V_CP_DES AS V_C_POSTAL, " +
                    "V_PISO_DES AS V_PISO, " +
                    "V_TIPO_VIA_DES AS V_TIPO_VIA, " +
                    "V_COD_TIPO_EST AS V_COD_TIPO_EST, " +
                    " round(F_REEMBOLSO, 2) AS F_COBRO, " +
                    " round(F_COB_CLI, 2) +" +
                    "  round(F_PORTE_DEB, 2) +" +
                    "  round(F_REEMBOLSO, 2) AS F_PEND_COBRAR, " +
                    "B_DNI_OBLIG AS B_DNI_OBLIG, " +
                    "B_FIRMA_OBLIG AS B_FIRMA_OBLIG, " +
                    "I_BUL AS I_BULTOS, " +
                    " 1 AS I_NUM_DES, " +
                    "D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, " +
                    "E." + Envios.U_GUID + " AS U_GUID, " +
                    "B_RETORNO AS B_RETORNO, " +
                    "B_ACUSE AS B_ACUSE, " +
                    "B_GEST_DES AS B_GEST_DES, " +
                    "B_VALIDA_DNI AS B_VALIDA_DNI, " +
                    "B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, " +
                    "ifNull(E.V_LATITUD, '0') as V_LATITUD, " +
                    "ifNull(E.V_LONGITUD, '0') as V_LONGITUD, " +
                    "RPR.D_FEC_HORA_INI AS V_PREVISION, " +
                    "F_PESO AS F_PESO, " +
                    "V_TLF_DES AS V_TLF, " +
                    "V_OBS AS V_OBS, " +
                    "V_FRANJA_HORARIA AS V_FRANJA_HORARIA, " +
                    "'' AS V_COD_ENV_ASOC, " +
                    "'' AS V_COD_ENV_ORI, " +
                    "E.B_TODOS_BULTOS_LEIDOS AS B_TODOS_BULTOS_LEIDOS, " +
                    "E.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, " +
                    "E.V_PERS_CONTACTO AS V_PERS_CONTACTO, " +
                    "E.V_COD_PUDO AS V_COD_PUDO, " +
                    "E.V_ID_PUDO AS V_ID_PUDO, " +
                    "E.B_PIN_OBLIG AS B_PIN_OBLIG, " +
                    "E.B_NOM_OBLIG AS B_NOM_OBLIG, " +
                    "E.B_NOM_PIN_OBLIG AS B_NOM_PIN_OBLIG, " +
                    "E.B_DNI_PIN_OBLIG AS B_DNI_PIN_OBLIG, " +
                    "'' AS V_DES_INCI " +
                    "from ENVIOS_USU E " +
                    "left join REP_PLAN_RUTA RPR on E." + EnviosUsu.U_GUID + " = RPR.U_GUID_SERV " +
                    "where ((E.V_COD_TIPO_EST in (Select V_VALOR from VAR_GEN where V_NOM in (" +
                    "'EstEntregado'" +
                    ")) " +
                    "and  E.V_COD_USU_ALTA_EST = '" + cfg.getCodUsu() + "')or exists " +
                    "(select SEE." + SincEntregaEnviosUsu.U_GUID + " from SINC_ENTREGA_ENVIOS_USU SEE " +
                    "where SEE." + SincEntregaEnviosUsu.U_GUID + " = E." + EnviosUsu.U_GUID + ")) " ;


            //Filtrado
            if (boFiltrado) {
                // This uses the same filter choice as getQuery, added after the closing bracket of
                // the WHERE clause.
                strSelectEnv += strWhere;
            } else {
                if (boHayPreferenciasFiltrado) {
                    // The saved preference uses getCampo and escaparComillas, as in getQuery.
                    strSelectEnv += " and " + getCampo(prefFiltradoCampo) + " like '%" + escaparComillas(prefFiltradoValor) + "%' ";
                }
            }
        }

        //Ordenación
        strSelectEnv += " ORDER BY " + strCampoOrderBy + " " + strDireccionOrderBy;

        // If boMostrarEnvios is false, only the ORDER BY text is returned.
        return strSelectEnv;
    }

    /**
     * Clears the parent's filter, then empties the two report-specific configuration values that
     * cargaPreferenciasFiltrado reads on the next start.
     */
    @Override
    public void borrarPrefFiltrado() {
        //Borrar filtrado por defecto
        super.borrarPrefFiltrado();

        //Borramos la configuración
        cfg.setValorPrefFiltrosInformes("");
        // The field name and its value are cleared together, so no saved value is left without a
        // field.
        cfg.setPrefFiltrosInformes("");
    }

    /**
     * Persists the current filter only when the filter box holds non-blank text. A blank box
     * leaves any earlier saved preference as it was.
     */
    @Override
    public void guardarPrefFiltrado() {
        //Guardar preferencia por defecto
        super.guardarPrefFiltrado();

        //Guardamos la configuración si hay texto de filtro
        if (et_filtro != null && !et_filtro.getText().toString().trim().equals("")) {
            // The value and field are saved as a pair. cargaPreferenciasFiltrado reads them back
            // into prefFiltradoValor and prefFiltradoCampo.
            cfg.setValorPrefFiltrosInformes(prefFiltradoValor);
            cfg.setPrefFiltrosInformes(strCampoFiltrado);
        }
    }

    /**
     * Removes the old rows before reloading, because crearLayout only adds views. Without this
     * step, each refresh would add the rows a second time.
     */
    @Override
    public void ver () {
        //Borra todos los hijos del contenedor
        getGrid().removeAllViews();

        //Cargamos los datos
        cargarDatos();

        //Invocamos a la clase padre
        super.ver ();
    }

    /**
     * The listener captures the delivery code at build time. The context must be an
     * InformeRepartosRealizadosActivity, because the detail screen is started for a result with
     * RESULT_INFORMES_REALIZADOS.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleEnvio (final String strId) {
        return new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                //Vibrador
                Vibrate.execute ();

                //Abre el activity del detalle del envio
                Intent i = new Intent (getContext(), DetalleEnvioActivity.class);
                // Extra keys must match, spelling included, the names the detail activity reads.
                // Every action button is off here except the extended-data button.
                i.putExtra ("envio", strId);

                //Siempre ocultamos el botón entregar
                i.putExtra ("verBtnEntregar", false);

                //Siempre ocultamos el botón de crear incidencia
                i.putExtra ("verBtnCrearIncidencia", false);

                //Siempre mostramos el botón de datos ampliados
                i.putExtra ("verBtnDetalleAmp", true);

                //Siempre ocultamos el botón de capturar sello
                i.putExtra ("verBtnCapturarSello", false);

                //Ocultar ver fotos de incidencias
                i.putExtra ("verBtnVerFotosIncidencias", false);

                //Ocultar el botón de volver a reparto por incidencia
                i.putExtra ("verBtnPermiteIncidenciaVolverAReparto", false);

                //Siempre ocultamos el botón de firmar
                i.putExtra ("verBtnFirmar", false);

                //Arrancamos el activity
                ((InformeRepartosRealizadosActivity) getContext()).startActivityForResult (i, Constantes.RESULT_INFORMES_REALIZADOS);
            }
        };
    }

    /**
     * Same pattern for pickups. It passes the code under "recogida" and also turns on the
     * destinations button.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleRecogida (final String strId) {
        return new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                //Vibrador
                Vibrate.execute ();

                //Abre el activity del detalle de la recogida
                Intent i = new Intent (getContext(), DetalleRecogidaActivity.class);
                // The flags mirror the delivery listener, except that the read button replaces the
                // stamp and signature flags.
                i.putExtra ("recogida", strId);

                //Siempre ocultamos el botón entregar
                i.putExtra ("verBtnEntregar", false);

                //Siempre ocultamos el botón de crear incidencia
                i.putExtra ("verBtnCrearIncidencia", false);

                //Siempre mostramos el botón de datos ampliados
                i.putExtra ("verBtnDetalleAmp", true);

                //Ocultar el botón de leer
                i.putExtra ("verBtnLeer", false);

                //Ocultar ver fotos de incidencias
                i.putExtra ("verBtnVerFotosIncidencias", false);

                //Ocultar el botón de volver a reparto por incidencia
                i.putExtra ("verBtnPermiteIncidenciaVolverAReparto", false);

                //Se muestra el botón de ver destinos
                i.putExtra ("verbtnVerDestinos", true);

                //Arrancamos el activity
                ((InformeRepartosRealizadosActivity) getContext()).startActivityForResult (i, Constantes.RESULT_INFORMES_REALIZADOS);
            }
        };
    }

    /**
     * Urban services are identified by GUID plus the label built in crearLayout. Of the action
     * flags, only the receipt button is on.
     */
    private View.OnClickListener creaOnClickListenerVerDetalleLocal (final String strGuid, final String strCodigo) {
        return new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                //Vibrador
                Vibrate.execute ();

                //Abre el activity del detalle del servicio urbano
                Intent i = new Intent (getContext(), DetalleServicioUrbanoActivity.class);
                // Both extras are needed: the GUID selects the record and the label is passed for
                // display.
                i.putExtra ("guid", strGuid);
                i.putExtra ("servicio", strCodigo);

                //Se oculta el boton entregar
                i.putExtra ("verBtnEntregar", false);

                //Se oculta el botón de crear incidencia
                i.putExtra ("verBtnCrearIncidencia", false);

                //Siempre se oculta el botón aceptar
                i.putExtra ("verBtnAceptar", false);

                //Siempre se oculta el botón reasignar repartidor
                i.putExtra ("verBtnReasignarRepartidor", false);

                //Se muestra siempre el botón de comprobante
                i.putExtra ("verBtnComprobante", true);


                //Arrancamos el activity
                ((InformeRepartosRealizadosActivity) getContext()).startActivityForResult (i, Constantes.RESULT_INFORMES_REALIZADOS);
            }
        };
    }

    /**
     * Adds one menu group after the parent's options, with nine children, one per label. Each
     * child is a list holding a single label.
     */
    @Override
    public void cargarOpciones () {
        super.cargarOpciones ();

        //Primer grupo de opciones
        int iPosGroupPosition = 0;
        // The group list must exist before any children are added. iPosGroupPosition 0 is its
        // index inside this class's additions.
        submenus.add (new ArrayList<ArrayList<String>> ());

        //Servicio
        int iPosChildPosition = 0;
        // Each child gets its own list before its label is added. The position counter goes up by
        // one per entry, from 0 for Servicio to 8 for Incidencia.
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_COD_SERVICIO);

        //Nombre
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_NOMBRE);

        //Población
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_POBLACION);

        //Código postal
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_C_POSTAL);

        //Tipo de servicio
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_COD_TIPO_SERV);

        //Dirección
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_DIRECCION);

        //Bultos
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (I_BULTOS);

        //Fecha/Hora de alta
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (D_FECHA_HORA_ASIG);

        //Incidencia
        iPosChildPosition++;
        submenus.get (iPosGroupPosition).add (new ArrayList<String>());
        submenus.get (iPosGroupPosition).get (iPosChildPosition).add (V_DES_INCI);
    }

    /**
     * Maps a menu label to the SQL alias shared by every SELECT block. This lets a single filter
     * or sort text work on the combined query.
     */
    @Override
    public String getCampo (String strNombre) {
        // Labels are compared with equals, so a label that is cased or spelled differently from
        // the constants falls through.
        if (strNombre.equals (V_COD_SERVICIO)) {
            return "V_COD_SERVICIO";
        } else if (strNombre.equals (V_NOMBRE)) {
            return "V_NOMBRE";
        } else if (strNombre.equals (V_POBLACION)) {
            return "V_POBLACION";
        } else if (strNombre.equals (V_C_POSTAL)) {
            return "V_C_POSTAL";
        } else if (strNombre.equals (V_COD_TIPO_SERV)) {
            return "V_COD_TIPO_SERV";
        } else if (strNombre.equals (V_DIRECCION)) {
            return "V_DIRECCION";
        } else if (strNombre.equals (I_BULTOS)) {
            return "I_BULTOS";
        } else if (strNombre.equals (D_FECHA_HORA_ASIG)) {
            return "D_FECHA_HORA_ASIG";
        } else if (strNombre.equals (V_DES_INCI)) {
            return "V_DES_INCI";
        }
        // An unknown label gives an empty string.
        return "";
    }

    /**
     * Lets the parent apply the chosen filter first, then reloads the rows with the updated state.
     */
    @Override
    public void filtrar (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        super.filtrar (parent, v, groupPosition, childPosition, id);

        //Cargamos los datos
        cargarDatos ();
    }

    /**
     * Opens the shared database adapter, runs the query for the current login type, and builds one
     * Repartos per row, using the row index as its id. It then closes the cursor and adapter and
     * rebuilds the layout.
     */
    @Override
    public void cargarDatos() {
        Cursor c;
        String strQuery;

        //Inicializo el listado
        repartos = new ArrayList<Repartos>();

        //Abre la conexión con la bbdd para obtener todos los repartos y procesa el query
        PDACliente.getInstanceDBAdapter(getContext()).open(false);

        //Ejecuta el query
        strQuery = getQuery ();

        // A user login uses getQueryUsu. Otherwise the full three-type query is used.
        if (cfg.isLoginUsuario()) {
            c = PDACliente.getInstanceDBAdapter(getContext()).query(getQueryUsu ());
        } else {
            c = PDACliente.getInstanceDBAdapter(getContext()).query(strQuery);
        }

        //Recorre los resultados
        c.moveToFirst();
        // i counts rows from 0 and becomes each Repartos's id, so ids follow the sort order of
        // this load.
        int i = 0;
        while (!c.isAfterLast ()) {
            //Creamos el objeto con los valores del registro
            final Repartos reparto = new Repartos(i, c.getInt(c.getColumnIndex("I_TIPO")),
                    c.getInt(c.getColumnIndex("I_NUM_REG")),
                    c.getInt(c.getColumnIndex("I_TOTAL_REG")),
                    c.getString(c.getColumnIndex("V_COD_AGE_CARGO")) +
                            c.getString(c.getColumnIndex("V_COD_SERVICIO")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                    c.getString(c.getColumnIndex("V_DES_TIPO_SERV")),
                    c.getString(c.getColumnIndex("V_REMITENTE")),
                    c.getString(c.getColumnIndex("V_NOMBRE")),
                    c.getString(c.getColumnIndex("V_DIRECCION")),
                    c.getString(c.getColumnIndex("V_NUM_DIR")),
                    c.getString(c.getColumnIndex("V_POBLACION")),
                    c.getString(c.getColumnIndex("V_C_POSTAL")),
                    c.getString(c.getColumnIndex("V_PISO")),
                    c.getString(c.getColumnIndex("V_TIPO_VIA")),
                    c.getString(c.getColumnIndex("V_COD_TIPO_EST")),
                    c.getInt(c.getColumnIndex("I_BULTOS")),
                    c.getString(c.getColumnIndex("D_FECHA_HORA_ASIG")),
                    c.getString(c.getColumnIndex("V_HORARIO")),
                    c.getFloat(c.getColumnIndex("F_COBRO")),
                    c.getInt(c.getColumnIndex("I_NUM_DES")),
                    c.getString(c.getColumnIndex("U_GUID")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_OBLIG"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_FIRMA_OBLIG"))),
                    c.getFloat(c.getColumnIndex("F_PEND_COBRAR")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETORNO"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ACUSE"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_DES"))),
                    false,
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DIR_DES_MOD_DES"))),
                    c.getString(c.getColumnIndex("V_PREVISION")),
                    c.getString(c.getColumnIndex("V_LATITUD")),
                    c.getString(c.getColumnIndex("V_LONGITUD")),
                    c.getFloat(c.getColumnIndex("F_PESO")),
                    c.getString(c.getColumnIndex("V_TLF")),
                    Funciones.isNull(c.getString(c.getColumnIndex("V_OBS")), ""),
                    Funciones.isNull(c.getString(c.getColumnIndex("V_FRANJA_HORARIA")), ""),
                    Funciones.isNull(c.getString(c.getColumnIndex("V_COD_ENV_ASOC")), ""),
                    Funciones.isNull(c.getString(c.getColumnIndex("V_COD_ENV_ORI")), ""),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TODOS_BULTOS_LEIDOS"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_DNI_OBLIG"))),
                    c.getString(c.getColumnIndex("V_PERS_CONTACTO")),
                    c.getString(c.getColumnIndex("V_COD_PUDO")),
                    c.getString(c.getColumnIndex("V_ID_PUDO")),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PIN_OBLIG"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_OBLIG"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_PIN_OBLIG"))),
                    Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_PIN_OBLIG"))));

            //Se comprueba si tiene bultos leídos si es un envío
            // Only envíos recount bultos from local reads. For them, the B_TODOS_BULTOS_LEIDOS
            // value from the query is replaced by the comparison on the next lines.
            if (reparto.getTipo() == 0) {
                //Bultos leídos
                reparto.setiBultosLeidos(EnvTrazRep.getLectDestinoBultosEnv (getContext(), reparto.getCodigo()));
                // With 3 declared parcels and 2 read, the flag is false. With 3 and 3 it is true.
                reparto.setbTodosBultosLeidos(reparto.getBultos() == reparto.getiBultosLeidos());
            }

            //Se añade el reparto
            repartos.add(reparto);

            //Mover siguiente
            i++;
            // The loop ends when the cursor moves past the last row. An empty result skips the
            // loop, and crearLayout then shows the empty message.
            c.moveToNext();
        }
        // The cursor is closed before the adapter, and both are closed before any views are built.
        c.close ();

        //Cierra la conexión con la bbdd
        PDACliente.getInstanceDBAdapter(getContext()).close ();

        //Creamos el layout
        crearLayout ();
    }

    /**
     * Lets the parent apply the new sort column first, then reloads so the ORDER BY text takes
     * effect.
     */
    @Override
    public void ordenar (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        super.ordenar (parent, v, groupPosition, childPosition, id);

        //Cargamos los datos
        cargarDatos ();
    }

    /**
     * After the parent changes the sort direction, a reload runs the new query.
     */
    @Override
    public void cambiarOrden() {
        super.cambiarOrden();

        //Cargamos los datos
        cargarDatos ();
    }

    /**
     * Reads the report-specific saved filter from a new Configuracion before the parent runs, so
     * the parent works with these values.
     */
    @Override
    public void cargaPreferenciasFiltrado () {
        //Fijar el filtrado
        Configuracion configuracion = new Configuracion(getContext());
        // These keys are the ones guardarPrefFiltrado writes and borrarPrefFiltrado clears.
        prefFiltradoValor = configuracion.getValorPrefFiltrosInformes();
        prefFiltradoCampo = configuracion.getPrefFiltrosInformes();

        //Invoca al método de la clase padre
        super.cargaPreferenciasFiltrado ();
    }

    /**
     * Returns the list from the last load, or null before the first one.
     */
    public List<Repartos> getRepartos() {
        return repartos;
    }

    /**
     * Holds the sum computed by the last crearLayout, which is 0 when there are no rows.
     */
    public float getTotalReembolsos() {
        return fTotalReembolsos;
    }

    /**
     * The flags are read by getQuery on the next load.
     */
    public boolean isBoMostrarEnvios() {
        return boMostrarEnvios;
    }

    public boolean isBoMostrarRecogidas() {
        return boMostrarRecogidas;
    }

    public boolean isBoMostrarUrbanos() {
        return boMostrarUrbanos;
    }

    /**
     * The setters store the flag without reloading. The caller must call ver() or cargarDatos
     * afterwards for the change to show.
     */
    public void setBoMostrarEnvios(boolean boMostrarEnvios) {
        this.boMostrarEnvios = boMostrarEnvios;
    }

    public void setBoMostrarRecogidas(boolean boMostrarRecogidas) {
        this.boMostrarRecogidas = boMostrarRecogidas;
    }

    public void setBoMostrarUrbanos(boolean boMostrarUrbanos) {
        this.boMostrarUrbanos = boMostrarUrbanos;
    }

    /**
     * This replaces the list without rebuilding views. The next cargarDatos overwrites it with a
     * fresh query result.
     */
    public void setRepartos(List<Repartos> repartos) {
        this.repartos = repartos;
    }
}

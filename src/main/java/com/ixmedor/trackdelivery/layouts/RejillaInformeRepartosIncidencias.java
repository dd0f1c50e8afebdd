/*
 * Lists the shipments, pickups and urban services that have no row in their sync "done" tables and
 * whose latest incidence record is not followed by a newer reparto record. ver clears the grid and
 * calls cargarDatos. cargarDatos runs the SQLite union built by getQuery, turns each cursor row
 * into a Repartos, and hands the list to crearLayout, which inflates one row view per item. The
 * boMostrar flags decide which union branches exist. The filter, sort and saved-preference state
 * inherited from Rejilla is spliced into the SQL as text. Menu actions change that state and
 * reload, and row taps open detail, map or phone screens through the host activity.
 */
package com.ixmedor.trackdelivery.layouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.ixmedor.trackdelivery.InformeRepartosIncidenciasActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.OrdenReparto;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEntregaServUrb;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class RejillaInformeRepartosIncidencias extends Rejilla {

    /**
     * Menu labels for the filter and sort options. cargarOpciones lists them, and getCampo maps
     * each one to a column alias of getQuery. The saved preference field is passed back through
     * getCampo, so renaming a label makes a stored preference map to an empty column name.
     */
    private static final String V_COD_SERVICIO = "Servicio";
    private static final String D_FECHA_HORA_ASIG = "Fecha/Hora de Alta";
    private static final String V_NOMBRE = "Nombre";
    private static final String V_POBLACION = "Población";
    private static final String V_C_POSTAL = "C.Postal";
    private static final String V_COD_TIPO_SERV = "Tipo de servicio";
    private static final String V_DIRECCION = "Dirección";
    private static final String I_BULTOS = "Bultos";

    /**
     * Rows from the last load, in query order. cargarDatos replaces this with a new list on every
     * load, so a list set through setRepartos lasts only until the next reload.
     */
    private List<Repartos> repartos;

    /**
     * Each flag adds or drops one SELECT branch in getQuery: shipments (I_TIPO 0), pickups (1) and
     * urban services (2). At least one must be true, or the SQL holds no SELECT.
     */
    private boolean boMostrarEnvios;
    private boolean boMostrarRecogidas;
    private boolean boMostrarUrbanos;

    /**
     * Loads the saved incidence filter first, so the query built by the first ver already sees it.
     * The view is then filled, and that first load runs at the very end.
     */
    public RejillaInformeRepartosIncidencias(Context context, AttributeSet attrs) {
        super(context, attrs);

        cargaPreferenciasFiltrado();

        // The container is added before the empty-result views are looked up below, because
        // findViewById searches only views already attached under this one.
        this.addView(getContenedor());

        // Without a saved sort, rows are ordered by I_TIPO and then by V_HORARIO, which holds the
        // incidence type description. So shipments come before pickups, which come before urban
        // services.
        if (strCampoOrderBy == null || strCampoOrderBy.equals("")) {
            strCampoOrderBy = "I_TIPO, V_HORARIO";
            strDireccionOrderBy = "ASC";
        }

        // All three kinds are shown at start; the context menu can narrow this later.
        boMostrarEnvios = true;
        boMostrarRecogidas = true;
        boMostrarUrbanos = true;

        // The light font is loaded from assets and applied to the empty-result text, which is
        // switched to the no-incidences message for this report.
        Typeface TF_SAIRA = Typeface.createFromAsset(getContext().getAssets(), "fonts/saira-extra-light.ttf");
        ((TextView) findViewById(R.id.tv_sin_resultado)).setTypeface(TF_SAIRA);
        ((TextView) findViewById(R.id.tv_sin_resultado)).setText(R.string.no_hay_incidencias);

        // Must run last, because it reads the flags and the sort order set above.
        ver();
    }

    @SuppressWarnings("ResourceType")
    private void crearLayout() {

        llRegistros = new ArrayList<>();

        // Loaded once per call and shared by every row's text views and by the notes snackbar.
        final Typeface TF_SAIRA_ExtraLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/saira-extra-light.ttf");

        if (repartos != null && !repartos.isEmpty()) {

            for (int i = 0; i < repartos.size(); i++) {

                final Repartos reparto = repartos.get(i);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout_ attributes of the item's root, so
                // the grid's default layout params apply when the row is added.
                final View view = inflater.inflate(R.layout.list_item_reparto, null);

                // Both associated-code fields start hidden. Only the pickup check below can reveal
                // the first one; the origin-code field stays hidden in this grid.
                view.findViewById(R.id.tv_list_reparto_codigo_env).setVisibility(View.GONE);
                view.findViewById(R.id.tv_list_reparto_codigo_env_ori).setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.tv_list_reparto_codigo)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_cod_serv)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_franja_horaria)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_bultos)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_destinatario)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_direccion)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_poblacion)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_remitente)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_pers_contacto)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_codigo_env)).setTypeface(TF_SAIRA_ExtraLight);
                ((TextView) view.findViewById(R.id.tv_list_reparto_codigo_env_ori)).setTypeface(TF_SAIRA_ExtraLight);

                ((TextView) view.findViewById(R.id.tv_list_reparto_codigo)).setText(reparto.getCodigo());

                //Copia el código al portapapeles
                view.findViewById(R.id.tv_list_reparto_codigo).setOnClickListener(Funciones.copiaCodigoToClipBoard(getContext(), reparto.getCodigo()));

                //Si tiene Código asociado, se muestra en el listado
                if (reparto.getTipo() == 1 && !reparto.getvCodEnv().isEmpty()) {
                    // Shown only for pickups (tipo 1) with a non-empty associated code. The code
                    // is bolded between asterisks and, like the main code, copies to the clipboard
                    // on tap.
                    view.findViewById(R.id.tv_list_reparto_codigo_env).setOnClickListener(Funciones.copiaCodigoToClipBoard(getContext(), reparto.getvCodEnv()));
                    ((TextView) view.findViewById(R.id.tv_list_reparto_codigo_env)).setText(Funciones.convierteTextoNegrita("*".concat(reparto.getvCodEnv()).concat("*")));
                    view.findViewById(R.id.tv_list_reparto_codigo_env).setVisibility(View.VISIBLE);
                }

                ((TextView) view.findViewById(R.id.tv_list_reparto_cod_serv)).setText(reparto.getCodTipoServicio());

                ((TextView) view.findViewById(R.id.tv_list_reparto_franja_horaria)).setText(reparto.getvFranjaHoraria());

                // Prints the read-package count, not the total; for shipments cargarDatos fills it
                // from EnvTrazRep. Exactly 1 takes the singular string, and 0, 2 or more take the
                // plural, so zero shows as "0" plus the plural word.
                if (reparto.getiBultosLeidos() == 1) {
                    ((TextView) view.findViewById(R.id.tv_list_reparto_bultos)).setText(String.valueOf(reparto.getiBultosLeidos()).concat(" ").concat(getContext().getResources().getString(R.string.bulto)));
                } else {
                    ((TextView) view.findViewById(R.id.tv_list_reparto_bultos)).setText(String.valueOf(reparto.getiBultosLeidos()).concat(" ").concat(getContext().getResources().getString(R.string.bultos)));
                }

                ((TextView) view.findViewById(R.id.tv_list_reparto_destinatario)).setText(reparto.getNombre());
                ((TextView) view.findViewById(R.id.tv_list_reparto_direccion)).setText(reparto.getDireccion());
                ((TextView) view.findViewById(R.id.tv_list_reparto_poblacion)).setText(reparto.getPoblacion().concat(", ".concat(reparto.getcPostal())));
                ((TextView) view.findViewById(R.id.tv_list_reparto_remitente)).setText(reparto.getRemitente());

                // A non-empty contact name shows its field. Otherwise the field is hidden and ll_2
                // loses one unit of weight sum, so the remaining children share the space instead
                // of leaving a gap. For example, a weight sum of 5 becomes 4.
                if (reparto.getvPersContacto() != null && !reparto.getvPersContacto().isEmpty()) {
                    ((TextView) view.findViewById(R.id.tv_list_reparto_pers_contacto)).setText(reparto.getvPersContacto());
                    view.findViewById(R.id.tv_list_reparto_pers_contacto).setVisibility(View.VISIBLE);
                } else {
                    float total = ((LinearLayout) view.findViewById(R.id.ll_2)).getWeightSum();
                    ((LinearLayout) view.findViewById(R.id.ll_2)).setWeightSum(total - 1);

                    view.findViewById(R.id.tv_list_reparto_pers_contacto).setVisibility(View.GONE);
                }

                ImageView ivTipo = view.findViewById(R.id.iv_list_reparto_tipo);

                // Makes the details block fill the row's height.
                ViewGroup.LayoutParams params = view.findViewById(R.id.ll_detalles).getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.findViewById(R.id.ll_detalles).setLayoutParams(params);

                // I_TIPO picks both the icon and the detail screen. ll_1 and ll_2 get the same
                // listener, so a tap on either block opens the same detail.
                if (reparto.getTipo() == 0) {

                    ivTipo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_envio));

                    view.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleEnvio(reparto.getCodigo()));
                    view.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleEnvio(reparto.getCodigo()));

                } else if (reparto.getTipo() == 1) {

                    ivTipo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_recogida));

                    view.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleRecogida(reparto.getCodigo()));
                    view.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleRecogida(reparto.getCodigo()));

                } else {

                    ivTipo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_local));

                    // Any type other than 0 or 1 is treated as an urban service. Its label joins
                    // the code, the record number and the total; for example, code X with record 3
                    // of 12, each padded to two digits, gives X-03/12.
                    String strServicio = reparto.getCodigo() + "-" + Funciones.completarCerosIzq(2, reparto.getNumReg()) + "/" + Funciones.completarCerosIzq(2, reparto.getTotalReg());

                    view.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleLocal(reparto.getGuid(), strServicio));
                    view.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleLocal(reparto.getGuid(), strServicio));
                }

                view.findViewById(R.id.ch_reparto).setVisibility(View.GONE);

                //Mostramos observaciones
                if (!reparto.getObs().replaceAll(" ", "").isEmpty()) {

                    // Notes made only of spaces count as empty, because only spaces are stripped
                    // before the check; a note of tabs or newlines still shows the icon. The note
                    // arrives through Funciones.isNull with an empty default in cargarDatos.
                    view.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_list_reparto_obs).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The snackbar is anchored to the row view and shows the full note for
                            // the long duration. The OK action's handler does nothing, since
                            // tapping a Snackbar action dismisses the bar by itself.
                            Snackbar snackbar = Snackbar.make(view, reparto.getObs(), Snackbar.LENGTH_LONG)
                                    .setActionTextColor(getContext().getResources().getColor(R.color.blanco))
                                    .setAction(getContext().getResources().getString(R.string.button_ok), new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });

                            // The message TextView is found by the library's snackbar_text id so
                            // it can be recolored and given the same font as the rows.
                            TextView tvSnackbar = snackbar.getView().findViewById(R.id.snackbar_text);

                            tvSnackbar.setTextColor(getContext().getResources().getColor(R.color.secondary_text));
                            tvSnackbar.setTypeface(TF_SAIRA_ExtraLight);

                            snackbar.show();
                        }
                    });

                } else {
                    view.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.GONE);
                }

                // Opens a map for the row's address. Each type copies the shared Repartos address
                // fields into the entity abrirMapa expects for it. Urban services carry no
                // coordinates and get the fixed state EN REPARTO. A type outside 0, 1 and 2 does
                // nothing here.
                view.findViewById(R.id.iv_list_reparto_llegar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Vibrate.execute();

                        if (reparto.getTipo() == 0) {

                            Envios env = new Envios();
                            env.setvDirDes(reparto.getDireccion());
                            env.setvPobDes(reparto.getPoblacion());
                            env.setvCpDes(reparto.getcPostal());
                            env.setvNumDes(reparto.getNumDir());
                            env.setvPisoDes(reparto.getPiso());
                            env.setvTipoViaDes(reparto.getTipoVia());
                            env.setvCodTipoEst(reparto.getCodTipoEst());
                            env.setvLatitudDirDes(reparto.getvLatitud());
                            env.setvLongitudDirDes(reparto.getvLongitud());

                            // This cast, like the one in the call handler, requires the hosting
                            // context to be a DinaActivity.
                            Funciones.abrirMapa((DinaActivity) getContext(), env);

                        } else if (reparto.getTipo() == 1) {

                            Recogidas recog = new Recogidas();
                            recog.setvDirOri(reparto.getDireccion());
                            recog.setvPobOri(reparto.getPoblacion());
                            recog.setvCpOri(reparto.getcPostal());
                            recog.setvNumOri(reparto.getNumDir());
                            recog.setvPisoOri(reparto.getPiso());
                            recog.setvTipoViaOri(reparto.getTipoVia());
                            recog.setvCodTipoEst(reparto.getCodTipoEst());
                            recog.setvLatitudDirOri(reparto.getvLatitud());
                            recog.setvLongitudDirOri(reparto.getvLongitud());

                            Funciones.abrirMapa((DinaActivity) getContext(), recog);

                        } else if (reparto.getTipo() == 2) {

                            ServUrbanos servUrb = new ServUrbanos();
                            servUrb.setvDir(reparto.getDireccion());
                            servUrb.setvPob(reparto.getPoblacion());
                            servUrb.setvCp(reparto.getcPostal());
                            servUrb.setvNum(reparto.getNumDir());
                            servUrb.setvPiso(reparto.getPiso());
                            servUrb.setvTipoVia(reparto.getTipoVia());
                            servUrb.setvEstado("EN REPARTO");

                            Funciones.abrirMapa((DinaActivity) getContext(), servUrb);
                        }
                    }
                });

                // Dials the row's phone number only when the configuration allows calls; otherwise
                // the tap does nothing. The row type is passed along with the number.
                view.findViewById(R.id.iv_list_reparto_llamar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cfg.isPermitidoHacerLlamadas()) {
                            Funciones.hacerLlamada((DinaActivity) getContext(), reparto.getTlf(), reparto.getTipo());
                        }
                    }
                });

                // Each row view goes into both the grid and llRegistros, in the same order as
                // repartos.
                getGrid().addView(view);

                llRegistros.add(view);
            }

            // The empty-result message shows only when the list is null or empty.
            findViewById(R.id.ll_sin_resultado).setVisibility(View.GONE);
            findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_sin_resultado).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a SQLite query that unions up to three SELECTs, one per kind enabled by the boMostrar
     * flags, and sorts the combined result. Every branch must yield the same number of columns in
     * the same order, because a union pairs columns by position and takes their names from the
     * first branch. cargarDatos then reads the columns by those names. Constants such as 0, '' or
     * 1 fill the columns a kind does not have.
     */
    private String getQuery() {

        String query = "";

        // Selects shipments with no row in SINC_ENTREGA_ENVIOS or SINC_ENTREGA_ENVIOS_PARCIAL.
        // Each must also meet one of two tests. In the first, the state equals the VAR_GEN value
        // EstCrearInci and either no SINC_ENVIOS_REPARTO row exists or the latest one is not newer
        // than the latest SINC_ENVIOS_INCIDENCIA row. In the second, the state differs and the
        // latest incidence row is newer than the latest reparto row, or no reparto row exists. For
        // example, reparto at 10:00 and incidence at 11:00 shows the row.
        if (boMostrarEnvios) {
            // F_COBRO adds F_COB_CLI, F_PORTE_DEB, F_REEMBOLSO and F_ANTICIPO, each rounded to two
            // decimals before adding; F_PEND_COBRAR leaves out F_ANTICIPO. For example, 10.004, 5,
            // 0 and 2 give 17.0 and 15.0. Each nested subquery keeps only the newest row by D_FEC
            // through limit 1, and a missing incidence date counts as 0 through ifNull.
            query +=    "Select " +
                        "0 AS I_TIPO, " +
                        "0 AS I_NUM_REG, " +
                        "0 AS I_TOTAL_REG, " +
                        "V_COD_AGE_CARGO, " +
                        "V_COD_AGE_ORI, " +
                        "V_ALBARAN AS V_COD_SERVICIO, " +
                        "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                        "V_DES_TIPO_SERV AS V_DES_TIPO_SERV, " +
                        "V_NOM_ORI AS V_REMITENTE, " +
                        "TI.V_DES AS V_HORARIO, " +
                        "V_NOM_DES AS V_NOMBRE, " +
                        "V_DIR_DES AS V_DIRECCION, " +
                        "V_NUM_DES AS V_NUM_DIR, " +
                        "V_POB_DES AS V_POBLACION, " +
                        "V_CP_DES AS V_C_POSTAL, " +
                        "V_PISO_DES AS V_PISO, " +
                        "V_TIPO_VIA_DES AS V_TIPO_VIA, " +
                        "V_COD_TIPO_EST AS V_COD_TIPO_EST, " +
                        " round(F_COB_CLI, 2) + " +
                        " round(F_PORTE_DEB, 2) + " +
                        " round(F_REEMBOLSO, 2) + " +
                        " round(F_ANTICIPO, 2) AS F_COBRO, " +
                        " round(F_COB_CLI, 2) + " +
                        " round(F_PORTE_DEB, 2) + " +
                        " round(F_REEMBOLSO, 2) AS F_PEND_COBRAR, " +
                        "I_BUL AS I_BULTOS, " +
                        " 1 AS I_NUM_DES, " +
                        "D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, " +
                        "E." + Envios.U_GUID + " AS U_GUID, " +
                        "B_RETORNO AS B_RETORNO, " +
                        "B_ACUSE AS B_ACUSE, " +
                        "B_GEST_DES AS B_GEST_DES, " +
                        "B_VALIDA_DNI AS B_VALIDA_DNI, " +
                        "B_DNI_OBLIG AS B_DNI_OBLIG, " +
                        "B_FIRMA_OBLIG AS B_FIRMA_OBLIG, " +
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
                        "E.B_DNI_PIN_OBLIG AS B_DNI_PIN_OBLIG " +
                        "from ENVIOS E " +
                        "left join TIPO_INCIDENCIAS " +
                        "TI on E.V_COD_TIPO_INC =  TI.V_COD " +
                        "left join REP_PLAN_RUTA " +
                        "RPR on E." + Envios.U_GUID + " = RPR.U_GUID_SERV " +
                        "where not exists (" +
                        "select SEE." + SincEntregaEnvios.U_GUID + " " +
                        "from SINC_ENTREGA_ENVIOS SEE " +
                        "where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID +
                        ") " +
                        "and not exists (" +
                        "select SEEP." + SincEntregaEnviosParcial.U_GUID + " " +
                        "from SINC_ENTREGA_ENVIOS_PARCIAL SEEP " +
                        "where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID +
                        ") " +
                        "and (" +
                            "(" +
                                "V_COD_TIPO_EST = (select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') " +
                                "and not exists (" +
                                    "select " +
                                    "SER.U_GUID_ENV " +
                                    "from ( " +
                                        "select " +
                                        "SER2.D_FEC, " +
                                        "SER2.U_GUID_ENV " +
                                        "from SINC_ENVIOS_REPARTO SER2 " +
                                        "where SER2.U_GUID_ENV = E.U_GUID " +
                                        "order by D_FEC desc limit 1 " +
                                    ") as SER " +
                                    "left join (" +
                                        "select " +
                                        "SEI2.D_FEC, " +
                                        "SEI2.U_GUID_ENV " +
                                        "from SINC_ENVIOS_INCIDENCIA SEI2 " +
                                        "where SEI2.U_GUID_ENV = E.U_GUID " +
                                        "order by D_FEC desc limit 1 " +
                                    ") as SEI " +
                                    "on SER.U_GUID_ENV = SEI.U_GUID_ENV " +
                                    "where SER.D_FEC > SEI.D_FEC " +
                                    "or ifNull(SEI.D_FEC, 0) = 0" +
                                ") " +
                            ") " +
                            "or " +
                            "(" +
                                "V_COD_TIPO_EST <> (select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') " +
                                "and exists (" +
                                    "select " +
                                    "SEI.U_GUID_ENV " +
                                    "from ( " +
                                        "select " +
                                        "SEI2.D_FEC, " +
                                        "SEI2.U_GUID_ENV " +
                                        "from SINC_ENVIOS_INCIDENCIA SEI2 " +
                                        "where SEI2.U_GUID_ENV = E.U_GUID " +
                                        "order by D_FEC desc limit 1 " +
                                    ") as SEI " +
                                    "left join ( " +
                                        "select " +
                                        "SER2.D_FEC, " +
                                        "SER2.U_GUID_ENV " +
                                        "from SINC_ENVIOS_REPARTO SER2 " +
                                        "where SER2.U_GUID_ENV = E.U_GUID " +
                                        "order by D_FEC desc limit 1 " +
                                    ") as SER " +
                                    "on SEI.U_GUID_ENV = SER.U_GUID_ENV " +
                                    "where SEI.D_FEC > SER.D_FEC " +
                                    "or ifNull(SER.D_FEC, 0) = 0" +
                                ") " +
                            ")" +
                        ")";

            // The active filter text from the base class is appended as is, so it must carry its
            // own leading connector such as " and ". Without an active filter, a saved preference
            // adds a LIKE on the mapped column with single quotes doubled, so O'Neil becomes
            // '%O''Neil%'. Each branch gets its own copy, so the filter applies to every kind
            // before the union.
            if (boFiltrado) {
                query += strWhere;
            } else if (boHayPreferenciasFiltrado) {
                query += " and " + getCampo(prefFiltradoCampo) + " like '%" + String.valueOf(prefFiltradoValor).replace("'", "''") + "%'";
            }
        }

        // UNION also drops duplicate rows. A shipment row can never equal a pickup row, since
        // their I_TIPO values differ.
        if (boMostrarEnvios && boMostrarRecogidas) {
            query += "union ";
        }

        // Pickups use origin address fields where shipments use destination ones, and they swap
        // the names: V_NOM_DES becomes V_REMITENTE and V_NOM_ORI becomes V_NOMBRE. The agency
        // columns are '', so the code built in cargarDatos is just R.V_COD. Rows in
        // SINC_RECOGIDAS_REALIZADAS are excluded. The incidence test then mirrors the shipment
        // one, using EstCrearInciR and the SINC_RECOGIDAS_REPARTO and SINC_RECOGIDAS_INCIDENCIA
        // tables.
        if (boMostrarRecogidas) {
            // A non-empty V_COD_ENV or V_COD_ENV_ORI keeps characters 1 to 6 and 13 to 22,
            // dropping 7 to 12, so a 22-character code becomes 16 characters. An empty or null
            // value passes through unchanged and is then given an empty default through
            // Funciones.isNull in cargarDatos.
            query += "Select " +
                    "1 AS I_TIPO, " +
                    "0 AS I_NUM_REG, " +
                    "0 AS I_TOTAL_REG, " +
                    "'' AS V_COD_AGE_CARGO, " +
                    "'' AS V_COD_AGE_ORI, " +
                    "R.V_COD AS V_COD_SERVICIO, " +
                    "V_COD_TIPO_SERV AS V_COD_TIPO_SERV, " +
                    "V_DES_TIPO_SERV AS V_DES_TIPO_SERV, " +
                    "V_NOM_DES AS V_REMITENTE, " +
                    "TI.V_DES AS V_HORARIO, " +
                    "V_NOM_ORI AS V_NOMBRE, " +
                    "V_DIR_ORI AS V_DIRECCION, " +
                    "V_NUM_ORI AS V_NUM_DIR, " +
                    "V_POB_ORI AS V_POBLACION, " +
                    "V_CP_ORI AS V_C_POSTAL, " +
                    "V_PISO_ORI AS V_PISO, " +
                    "V_TIPO_VIA_ORI AS V_TIPO_VIA, " +
                    "V_COD_TIPO_EST AS V_COD_TIPO_EST, " +
                    "F_ANTICIPO AS F_COBRO, " +
                    "0 AS F_PEND_COBRAR, " +
                    "I_BUL AS I_BULTOS, " +
                    "I_NUM_DES AS I_NUM_DES, " +
                    "'' AS D_FECHA_HORA_ASIG, " +
                    "R." + Recogidas.U_GUID + " AS U_GUID, " +
                    "0 AS B_DNI_OBLIG, " +
                    "0 AS B_FIRMA_OBLIG, " +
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
                    "case when ifNull(R.V_COD_ENV,'')  <> '' then " +
                        "(substr(R.V_COD_ENV, 1, 6) || substr(R.V_COD_ENV, 13, 10)) " +
                    "when ifNull(R.V_COD_ENV,'')  = '' then " +
                        "R.V_COD_ENV " +
                    "end as V_COD_ENV_ASOC, " +
                    "case when ifNull(R.V_COD_ENV_ORI,'')  <> '' then " +
                        "(substr(R.V_COD_ENV_ORI, 1, 6) || substr(R.V_COD_ENV_ORI, 13, 10)) " +
                    "when ifNull(R.V_COD_ENV_ORI,'')  = '' then " +
                        "R.V_COD_ENV_ORI " +
                    "end as V_COD_ENV_ORI, " +
                    "0 AS B_TODOS_BULTOS_LEIDOS, " +
                    "R.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, " +
                    "R.V_PERS_CONTACTO AS V_PERS_CONTACTO, " +
                    "R.V_COD_PUDO AS V_COD_PUDO, " +
                    "R.V_ID_PUDO AS V_ID_PUDO, " +
                    "0 AS B_PIN_OBLIG, " +
                    "0 AS B_NOM_OBLIG, " +
                    "0 AS B_NOM_PIN_OBLIG, " +
                    "0 AS B_DNI_PIN_OBLIG " +
                    "from RECOGIDAS R " +
                    "left join TIPO_INCIDENCIAS " +
                    "TI on R.V_COD_TIPO_INC =  TI.V_COD " +
                    "left join REP_PLAN_RUTA " +
                    "RPR on R." + Recogidas.U_GUID + " = RPR.U_GUID_SERV " +
                    "where not exists(select SRR."+ SincRecogidasRealizadas.U_GUID + " " +
                    "from SINC_RECOGIDAS_REALIZADAS SRR " +
                    "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") " +
                    " and ( " +
                        "(V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                        "and not exists ( " +
                            "select SRR.U_GUID_REC " +
                            "from ( " +
                                "select SRR2.D_FEC, SRR2.U_GUID_REC " +
                                "from SINC_RECOGIDAS_REPARTO SRR2 " +
                                "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                                "order by D_FEC desc limit 1 " +
                            ") as SRR " +
                            "left join ( " +
                                "select SRI2.D_FEC, SRI2.U_GUID_REC " +
                                "from SINC_RECOGIDAS_INCIDENCIA SRI2 " +
                                "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                                "order by D_FEC desc limit 1 " +
                            ") as SRI on SRR.U_GUID_REC = SRI.U_GUID_REC " +
                            "where SRR.D_FEC > SRI.D_FEC " +
                            "or ifNull(SRI.D_FEC, 0) = 0" +
                        ") " +
                    ") or " +
                        "(V_COD_TIPO_EST <> (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                        "and exists ( " +
                            "select SRI.U_GUID_REC " +
                            "from ( " +
                                "select SRI2.D_FEC, SRI2.U_GUID_REC " +
                                "from SINC_RECOGIDAS_INCIDENCIA SRI2 " +
                                "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                                "order by D_FEC desc limit 1 " +
                            ") as SRI " +
                            "left join (" +
                                "select SRR2.D_FEC, SRR2.U_GUID_REC " +
                                "from SINC_RECOGIDAS_REPARTO SRR2 " +
                                "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " " +
                                "order by D_FEC desc limit 1 " +
                            ") as SRR on SRI.U_GUID_REC = SRR.U_GUID_REC " +
                            "where SRI.D_FEC > SRR.D_FEC " +
                            "or ifNull(SRR.D_FEC, 0) = 0" +
                        ") " +
                    ")" +
                ")";

            // Same filter splice as in the shipment branch. The text lands after this branch's
            // closing parenthesis and before any following union keyword.
            if (boFiltrado) {
                query += strWhere;
            } else if (boHayPreferenciasFiltrado) {
                query += " and " + getCampo(prefFiltradoCampo) + " like '%" + String.valueOf(prefFiltradoValor).replace("'", "''") + "%'";
            }
        }

        // Urban services are joined with UNION ALL, which keeps duplicates. The keyword is written
        // only when at least one branch before it exists.
        if (boMostrarRecogidas && boMostrarUrbanos ||
                boMostrarEnvios && boMostrarUrbanos) {
            query += "union all ";
        }

        // Urban services appear when V_OBS_INCI is non-empty, V_NOM_ENTR is null or empty, and no
        // row matches in SINC_ENTREGA_SERV_URB. A null V_OBS_INCI fails the <> '' test in SQL, so
        // such rows are left out. Constants fill the missing fields: one package, coordinates '0',
        // and no incidence description. I_ID and I_TOTAL feed the numbered detail label.
        if (boMostrarUrbanos) {
            query += "Select " +
                        "2 AS I_TIPO, " +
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
                        "F_KMS AS F_COBRO, " +
                        "0 AS F_PEND_COBRAR, " +
                        "1 AS I_BULTOS, " +
                        "1 AS I_NUM_DES, " +
                        "'' AS D_FECHA_HORA_ASIG, " +
                        "SU." + ServUrbanos.U_GUID + " AS U_GUID, " +
                        "0 AS B_DNI_OBLIG, " +
                        "0 AS B_FIRMA_OBLIG, " +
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
                        "0 AS B_DNI_PIN_OBLIG " +
                        "from SERV_URB SU " +
                        "left join ORDEN_REPARTO ORR on SU." +ServUrbanos.U_GUID + " = ORR." + OrdenReparto.U_GUID + " " +
                        "where V_OBS_INCI <> '' " +
                        "and (V_NOM_ENTR is null or V_NOM_ENTR = '') " +
                        "and not exists(" +
                            "select SSL." + SincEntregaServUrb.U_GUID + " " +
                            "from SINC_ENTREGA_SERV_URB SSL " +
                            "where SSL." + SincEntregaServUrb.U_GUID + " = SU." + ServUrbanos.U_GUID + ") ";

            // Same filter splice again; this branch's text already ends with a space before it.
            if (boFiltrado) {
                query += strWhere;
            } else if (boHayPreferenciasFiltrado) {
                query += " and " + getCampo(prefFiltradoCampo) + " like '%" + String.valueOf(prefFiltradoValor).replace("'", "''") + "%'";
            }
        }

        // The sort covers the whole union. The field and direction come from the base class and
        // are inserted as raw SQL text.
        query +=    " ORDER BY " + strCampoOrderBy + " " + strDireccionOrderBy;

        return query;
    }

    /**
     * Runs the base handler first and ignores its result, then handles this grid's own items;
     * unknown ids return false. Only the view-all option calls verTodos on the base before
     * reloading, while the two "only" options simply reload.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handle item selection
        super.onContextItemSelected(item);

        switch (item.getItemId()) {

            case R.id.cm_filtrar:
                super.verCapaFiltros();
                return true;

            case R.id.cm_borrar_pref_filtrado:
                borrarPrefFiltrado();
                return true;

            case R.id.cm_guardar_pref_filtrado:
                guardarPrefFiltrado();
                return true;

            case R.id.cm_ordenar:
                super.verCapaOrdenacion();
                return true;

            // Shows every kind again. verTodos runs before ver, so the reload sees whatever state
            // it resets.
            case R.id.cm_todos:
                boMostrarEnvios = true;
                boMostrarRecogidas = true;
                boMostrarUrbanos = true;

                super.verTodos();
                this.ver();
                return true;

            // No menu item shows urban services alone; both "only" options switch urban rows off.
            case R.id.cm_solo_envios:
                boMostrarEnvios = true;
                boMostrarRecogidas = false;
                boMostrarUrbanos = false;

                this.ver();
                return true;

            case R.id.cm_solo_recogidas:
                boMostrarEnvios = false;
                boMostrarRecogidas = true;
                boMostrarUrbanos = false;

                this.ver();
                return true;

            default:
                return false;

        }
    }

    /**
     * After the base clears its own state, the stored incidence filter value and field are
     * blanked, so the next cargaPreferenciasFiltrado finds nothing to apply.
     */
    @Override
    public void borrarPrefFiltrado() {
        super.borrarPrefFiltrado();

        cfg.setValorPrefFiltrosIncidencias("");
        cfg.setPrefFiltrosIncidencias("");
    }

    /**
     * Saves only when the filter box exists and holds non-blank text. The values stored are those
     * held in prefFiltradoValor and strCampoFiltrado after the base call.
     */
    @Override
    public void guardarPrefFiltrado() {
        super.guardarPrefFiltrado();

        if (et_filtro != null && !et_filtro.getText().toString().trim().equals("")) {
            cfg.setValorPrefFiltrosIncidencias(prefFiltradoValor);
            cfg.setPrefFiltrosIncidencias(strCampoFiltrado);
        }
    }

    /**
     * Empties the grid before reloading, because crearLayout only appends. The base ver runs last,
     * once the rows exist.
     */
    @Override
    public void ver() {
        this.getGrid().removeAllViews();

        cargarDatos();

        super.ver();
    }

    /**
     * Builds the tap handler for a shipment row. The detail screen gets the code, with
     * verBtnEntregar, verBtnCrearIncidencia, verBtnCapturarSello and verBtnFirmar off and the
     * other extras on. It is started for a result with RESULT_INFORMES_INCIDENCIAS, and the cast
     * needs the host to be an InformeRepartosIncidenciasActivity.
     */
    private OnClickListener creaOnClickListenerVerDetalleEnvio(final String strCodigo) {

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();

                Intent intent = new Intent(getContext(), DetalleEnvioActivity.class);
                intent.putExtra("envio", strCodigo);
                intent.putExtra("verBtnEntregar", false);
                intent.putExtra("verBtnCrearIncidencia", false);
                intent.putExtra("verBtnDetalleAmp", true);
                intent.putExtra("verBtnCapturarSello", false);
                intent.putExtra("verBtnVerFotosIncidencias", true);
                intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", true);
                intent.putExtra("verBtnFirmar", false);

                ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_INCIDENCIAS);
            }
        };

        return listener;
    }

    /**
     * Same pattern for pickups, with the code under the key "recogida". verBtnLeer is off, and
     * verbtnVerDestinos, spelled with a lower-case b, is on, so the receiving screen must read
     * that exact key.
     */
    private OnClickListener creaOnClickListenerVerDetalleRecogida(final String strCodigo) {

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Intent intent = new Intent(getContext(), DetalleRecogidaActivity.class);
                intent.putExtra("recogida", strCodigo);
                intent.putExtra("verBtnEntregar", false);
                intent.putExtra("verBtnCrearIncidencia", false);
                intent.putExtra("verBtnDetalleAmp", true);
                intent.putExtra("verBtnLeer", false);
                intent.putExtra("verBtnVerFotosIncidencias", true);
                intent.putExtra("verbtnVerDestinos", true);
                intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", true);

                ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_INCIDENCIAS);
            }
        };

        return listener;
    }

    /**
     * Urban services are opened by GUID plus the numbered label built in crearLayout, with every
     * action-button extra set to false.
     */
    private OnClickListener creaOnClickListenerVerDetalleLocal(final String strGuid, final String strServicio) {

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                Vibrate.execute();

                Intent intent = new Intent(getContext(), DetalleServicioUrbanoActivity.class);
                intent.putExtra("guid", strGuid);
                intent.putExtra("servicio", strServicio);
                intent.putExtra("verBtnEntregar", false);
                intent.putExtra("verBtnCrearIncidencia", false);
                intent.putExtra("verBtnAceptar", false);
                intent.putExtra("verBtnReasignarRepartidor", false);
                intent.putExtra("verBtnComprobante", false);

                ((InformeRepartosIncidenciasActivity) getContext()).startActivityForResult(intent, Constantes.RESULT_INFORMES_INCIDENCIAS);
            }
        };

        return listener;
    }

    /**
     * Adds the first-level submenu: eight groups of one label each, in the order they appear in
     * the menu. Each label must be one that getCampo maps, or filtering or sorting on it yields an
     * empty column name.
     */
    @Override
    public void cargarOpciones() {

        super.cargarOpciones();

        //NIVEL 1
        submenus.add(new ArrayList<ArrayList<String>>());

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(0).add(V_COD_SERVICIO);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(1).add(V_NOMBRE);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(2).add(V_POBLACION);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(3).add(V_C_POSTAL);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(4).add(V_COD_TIPO_SERV);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(5).add(V_DIRECCION);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(6).add(I_BULTOS);

        submenus.get(0).add(new ArrayList<String>());
        submenus.get(0).get(7).add(D_FECHA_HORA_ASIG);
    }

    /**
     * Maps a menu label to the column alias used in getQuery's SELECTs; an unknown label returns
     * an empty string. A null label throws, since equals is called on it.
     */
    @Override
    public String getCampo(String strCampo) {

        if (strCampo.equals(V_COD_SERVICIO)) {
            return "V_COD_SERVICIO";
        } else if (strCampo.equals(V_NOMBRE)) {
            return "V_NOMBRE";
        } else if (strCampo.equals(V_POBLACION)) {
            return "V_POBLACION";
        } else if (strCampo.equals(V_C_POSTAL)) {
            return "V_C_POSTAL";
        } else if (strCampo.equals(V_COD_TIPO_SERV)) {
            return "V_COD_TIPO_SERV";
        } else if (strCampo.equals(V_DIRECCION)) {
            return "V_DIRECCION";
        } else if (strCampo.equals(I_BULTOS)) {
            return "I_BULTOS";
        } else if (strCampo.equals(D_FECHA_HORA_ASIG)) {
            return "D_FECHA_HORA_ASIG";
        } else {
            return "";
        }
    }

    /**
     * After the base applies the chosen filter, the rows are reloaded by calling cargarDatos
     * directly rather than through ver.
     */
    @Override
    public void filtrar(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        super.filtrar(parent, v, groupPosition, childPosition, id);

        cargarDatos();
    }

    /**
     * Runs getQuery through the shared database adapter, builds one Repartos per row, then calls
     * crearLayout. The adapter is opened here and closed after the cursor. An empty result leaves
     * isAfterLast true from the start, which gives an empty list and the empty-result message.
     */
    @Override
    public void cargarDatos() {

        repartos = new ArrayList<>();

        PDACliente.getInstanceDBAdapter(getContext()).open(false);
        Cursor cursor = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());

        cursor.moveToFirst();

        // The row's position in this result, counting from 0; it is not a database key.
        int id = 0;

        while (!cursor.isAfterLast()) {

            // The code joins V_COD_AGE_CARGO and V_COD_SERVICIO. Pickup and urban rows select ''
            // for the first, so their code is the service code alone, while a shipment with agency
            // A1 and number 500 gets A1500. Flag columns are read as strings and converted through
            // Funciones.stringToBoolean.
            Repartos reparto = new Repartos(
                    id,
                    cursor.getInt(cursor.getColumnIndex("I_TIPO")),
                    cursor.getInt(cursor.getColumnIndex("I_NUM_REG")),
                    cursor.getInt(cursor.getColumnIndex("I_TOTAL_REG")),
                    cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO")) + cursor.getString(cursor.getColumnIndex("V_COD_SERVICIO")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_DES_TIPO_SERV")),
                    cursor.getString(cursor.getColumnIndex("V_REMITENTE")),
                    cursor.getString(cursor.getColumnIndex("V_NOMBRE")),
                    cursor.getString(cursor.getColumnIndex("V_DIRECCION")),
                    cursor.getString(cursor.getColumnIndex("V_NUM_DIR")),
                    cursor.getString(cursor.getColumnIndex("V_POBLACION")),
                    cursor.getString(cursor.getColumnIndex("V_C_POSTAL")),
                    cursor.getString(cursor.getColumnIndex("V_PISO")),
                    cursor.getString(cursor.getColumnIndex("V_TIPO_VIA")),
                    cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")),
                    cursor.getInt(cursor.getColumnIndex("I_BULTOS")),
                    cursor.getString(cursor.getColumnIndex("D_FECHA_HORA_ASIG")),
                    cursor.getString(cursor.getColumnIndex("V_HORARIO")),
                    cursor.getFloat(cursor.getColumnIndex("F_COBRO")),
                    cursor.getInt(cursor.getColumnIndex("I_NUM_DES")),
                    cursor.getString(cursor.getColumnIndex("U_GUID")),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_DNI_OBLIG"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_FIRMA_OBLIG"))),
                    cursor.getFloat(cursor.getColumnIndex("F_PEND_COBRAR")),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_RETORNO"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_ACUSE"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_GEST_DES"))),
                    false,
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_DIR_DES_MOD_DES"))),
                    cursor.getString(cursor.getColumnIndex("V_PREVISION")),
                    cursor.getString(cursor.getColumnIndex("V_LATITUD")),
                    cursor.getString(cursor.getColumnIndex("V_LONGITUD")),
                    cursor.getFloat(cursor.getColumnIndex("F_PESO")),
                    cursor.getString(cursor.getColumnIndex("V_TLF")),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex("V_OBS")), ""),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex("V_FRANJA_HORARIA")), ""),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex("V_COD_ENV_ASOC")), ""),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex("V_COD_ENV_ORI")), ""),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_TODOS_BULTOS_LEIDOS"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_NOM_DNI_OBLIG"))),
                    cursor.getString(cursor.getColumnIndex("V_PERS_CONTACTO")),
                    cursor.getString(cursor.getColumnIndex("V_COD_PUDO")),
                    cursor.getString(cursor.getColumnIndex("V_ID_PUDO")),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_PIN_OBLIG"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_NOM_OBLIG"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_NOM_PIN_OBLIG"))),
                    Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_DNI_PIN_OBLIG")))
            );

            // For shipments, the read count is recomputed from EnvTrazRep and replaces the
            // B_TODOS_BULTOS_LEIDOS column value. For example, 3 packages with 3 read gives true,
            // and with 2 read gives false.
            if (reparto.getTipo() == 0) {
                reparto.setiBultosLeidos(EnvTrazRep.getLectDestinoBultosEnv(getContext(), reparto.getCodigo()));
                reparto.setbTodosBultosLeidos(reparto.getBultos() == reparto.getiBultosLeidos());
            }

            repartos.add(reparto);

            id++;
            cursor.moveToNext();
        }

        // The cursor is closed before the adapter, and both are closed before the views are built.
        cursor.close();

        PDACliente.getInstanceDBAdapter(getContext()).close();

        this.crearLayout();
    }

    /**
     * Reloads after the base applies the chosen sort field.
     */
    @Override
    public void ordenar(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        super.ordenar(parent, v, groupPosition, childPosition, id);

        cargarDatos();
    }

    /**
     * Reloads after the base changes the sort direction state.
     */
    @Override
    public void cambiarOrden() {
        super.cambiarOrden();

        cargarDatos();
    }

    /**
     * Copies this report's stored incidence filter value and field into the base fields before the
     * base method runs, so that method works from them. It builds its own Configuracion from the
     * context to read them.
     */
    @Override
    public void cargaPreferenciasFiltrado() {
        Configuracion cfg = new Configuracion(getContext());

        prefFiltradoValor = cfg.getValorPrefFiltrosIncidencias();
        prefFiltradoCampo = cfg.getPrefFiltrosIncidencias();

        super.cargaPreferenciasFiltrado();
    }

    public List<Repartos> getRepartos() {
        return repartos;
    }

    public boolean isBoMostrarEnvios() {
        return boMostrarEnvios;
    }

    public boolean isBoMostrarRecogidas() {
        return boMostrarRecogidas;
    }

    /**
     * Setters only store the flag; nothing is reloaded until ver or cargarDatos runs.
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

    public void setRepartos(List<Repartos> repartos) {
        this.repartos = repartos;
    }
}

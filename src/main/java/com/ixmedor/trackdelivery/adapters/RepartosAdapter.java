/*
 * Binds delivery-round entries to list rows, all sharing one layout. getTipo picks the behaviour:
 * 0 uses Envios and DetalleEnvioActivity, 1 uses Recogidas and DetalleRecogidaActivity, and any
 * other value uses the local-service icon and DetalleServicioUrbanoActivity; only 2 gets the local
 * map and checkbox handling. Most views are reset on each bind because rows are recycled and keep
 * the previous entry's state. Row taps open the matching detail screen for result through
 * RepartosListActivity, while icons copy codes, show observations, open a map or place a call
 * through Funciones, Vibrate and Configuracion.
 */
package com.ixmedor.trackdelivery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.DetalleEnvioActivity;
import com.ixmedor.trackdelivery.DetalleRecogidaActivity;
import com.ixmedor.trackdelivery.DetalleServicioUrbanoActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.RepartosListActivity;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class RepartosAdapter extends BaseAdapter implements Filterable {

   /**
    * activity and context are the same object; the detail listeners cast context to
    * RepartosListActivity, so the adapter must be built from that activity.
    */
   private final Activity activity;
   private final Context context;
   private final List<Repartos> datos;
   /**
    * Loaded once in the constructor and reused for every TextView and for the observation
    * Snackbar.
    */
   private final Typeface face;

   public RepartosAdapter(Activity activity, List<Repartos> datos) {

      this.activity = activity;
      this.context = activity;
      this.datos = datos;

      this.face = Typeface.createFromAsset(activity.getAssets(), "fonts/saira-extra-light.ttf");
   }

   @Override
   public View getView(int position, View vistaRecibida, ViewGroup padre) {

      View fila = vistaRecibida;

      if (vistaRecibida == null) {

         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         fila = inflater.inflate(R.layout.list_item_reparto, null);
         // The layout's own details height is kept so a recycled row can get it back.
         fila.findViewById(R.id.ll_detalles).setTag(R.id.ll_detalles, fila.findViewById(R.id.ll_detalles).getLayoutParams().height);
      }

      final Repartos reparto = datos.get(position);

      // Both extra code labels are hidden first, and only a tipo 1 entry with non-empty codes
      // shows them again, so a recycled row never keeps codes from an earlier entry.
      fila.findViewById(R.id.tv_list_reparto_codigo_env).setVisibility(View.GONE);
      fila.findViewById(R.id.tv_list_reparto_codigo_env_ori).setVisibility(View.GONE);

      ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_cod_serv)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_franja_horaria)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_bultos)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_destinatario)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_direccion)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_poblacion)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_remitente)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_pers_contacto)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo_env)).setTypeface(face);
      ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo_env_ori)).setTypeface(face);

      // CÓDIGO
      ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo)).setText(reparto.getCodigo());
      // Funciones.copiaCodigoToClipBoard returns the listener that copies this entry's code when
      // the label is tapped.
      fila.findViewById(R.id.tv_list_reparto_codigo).setOnClickListener(Funciones.copiaCodigoToClipBoard(context, reparto.getCodigo()));

      if (reparto.getTipo() == 1) {

         // For tipo 1, getvCodEnv and getvCodEnvOri must be non-null because isEmpty is called on
         // them directly. The first code is wrapped in asterisks before convierteTextoNegrita:
         // "ABC" is passed as "*ABC*".
         if (!reparto.getvCodEnv().isEmpty()) {
            fila.findViewById(R.id.tv_list_reparto_codigo_env).setOnClickListener(Funciones.copiaCodigoToClipBoard(context, reparto.getvCodEnv()));
            ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo_env)).setText(Funciones.convierteTextoNegrita("*".concat(reparto.getvCodEnv()).concat("*")));
            fila.findViewById(R.id.tv_list_reparto_codigo_env).setVisibility(View.VISIBLE);
         }

         if (!reparto.getvCodEnvOri().isEmpty()) {
            fila.findViewById(R.id.tv_list_reparto_codigo_env_ori).setOnClickListener(Funciones.copiaCodigoToClipBoard(context, reparto.getvCodEnvOri()));
            ((TextView) fila.findViewById(R.id.tv_list_reparto_codigo_env_ori)).setText(reparto.getvCodEnvOri());
            fila.findViewById(R.id.tv_list_reparto_codigo_env_ori).setVisibility(View.VISIBLE);
         }
      }

      // SERVICIO
      ((TextView) fila.findViewById(R.id.tv_list_reparto_cod_serv)).setText(reparto.getCodTipoServicio());

      // FRANJA HORARIA
      ((TextView) fila.findViewById(R.id.tv_list_reparto_franja_horaria)).setText(reparto.getvFranjaHoraria());

      // BULTOS LEIDOS
      if (reparto.getiBultosLeidos() == 1) {

         ((TextView) fila.findViewById(R.id.tv_list_reparto_bultos)).setText(String.valueOf(reparto.getiBultosLeidos()).concat(" ").concat(context.getResources().getString(R.string.bulto)));

      } else {

         ((TextView) fila.findViewById(R.id.tv_list_reparto_bultos)).setText(String.valueOf(reparto.getiBultosLeidos()).concat(" ").concat(context.getResources().getString(R.string.bultos)));
      }

      // DESTINATARIO
      ((TextView) fila.findViewById(R.id.tv_list_reparto_destinatario)).setText(reparto.getNombre());

      // DIRECCIÓN
      ((TextView) fila.findViewById(R.id.tv_list_reparto_direccion)).setText(reparto.getDireccion());

      // POBLACIÓN (CP)
      ((TextView) fila.findViewById(R.id.tv_list_reparto_poblacion)).setText(reparto.getPoblacion().concat(", ".concat(reparto.getcPostal())));

      // REMITENTE
      ((TextView) fila.findViewById(R.id.tv_list_reparto_remitente)).setText(reparto.getRemitente());

      // CONTACTO ENTREGA
      if (reparto.getvPersContacto() != null && !reparto.getvPersContacto().isEmpty()) {

         ((TextView) fila.findViewById(R.id.tv_list_reparto_pers_contacto)).setText(reparto.getvPersContacto());
         fila.findViewById(R.id.tv_list_reparto_pers_contacto).setVisibility(View.VISIBLE);

      } else {

         // Hidden when the contact is null or empty, so a recycled row does not keep an earlier
         // contact.
         fila.findViewById(R.id.tv_list_reparto_pers_contacto).setVisibility(View.GONE);
      }

      // REPARTOS - SERVICIO URBANO
      ImageView ivTipo = fila.findViewById(R.id.iv_list_reparto_tipo);

      // ll_1 and ll_2 get the same listener: tipo 0 opens the shipment detail by code, 1 the
      // pickup detail by code, and any other value the local-service detail by guid.
      if (reparto.getTipo() == 0) {

         ivTipo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_envio));

         // CREAMOS EL LISTENER PARA PODER LLAMAR A LA ACTIVIDAD DETALLE ENVÍO
         fila.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleEnvio(reparto.getCodigo()));
         fila.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleEnvio(reparto.getCodigo()));

      } else if (reparto.getTipo() == 1) {

         ivTipo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_recogida));

         // CREAMOS EL LISTENER PARA PODER LLAMAR A LA ACTIVIDAD DETALLE RECOGIDA
         fila.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleRecogida(reparto.getCodigo()));
         fila.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleRecogida(reparto.getCodigo()));

      } else {

         ivTipo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_local));

         // The label joins the code, a dash, numReg, a slash and totalReg, with each count passed
         // through completarCerosIzq with 2 as its first argument; it reaches the detail screen as
         // the "servicio" extra.
         String servicio = reparto.getCodigo() + "-" + Funciones.completarCerosIzq(2, reparto.getNumReg()) + "/" + Funciones.completarCerosIzq(2, reparto.getTotalReg());

         // CREAMOS EL LISTENER PARA PODER LLAMAR A LA ACTIVIDAD DETALLE SERVICIO URBANO
         fila.findViewById(R.id.ll_1).setOnClickListener(creaOnClickListenerVerDetalleLocal(reparto.getGuid(), servicio));
         fila.findViewById(R.id.ll_2).setOnClickListener(creaOnClickListenerVerDetalleLocal(reparto.getGuid(), servicio));
      }

      // EN FUNCIÓN DE SI TIENE ASOCIADO UN PUNTO PUDO, CREAMOS DE UN COLOR U OTRO
      if (reparto.getvCodPudo() != null && !reparto.getvCodPudo().isEmpty() && reparto.getvIdPudo() != null && !reparto.getvIdPudo().isEmpty()) {

         // Green only when vCodPudo and vIdPudo are both non-null and non-empty; otherwise white.
         // The colour is set on each bind so a recycled row resets.
         fila.findViewById(R.id.cll_item_reparto).setBackgroundColor(context.getResources().getColor(R.color.verde_100));

      } else {

         fila.findViewById(R.id.cll_item_reparto).setBackgroundColor(context.getResources().getColor(R.color.blanco));
      }

      // CHECK REPARTO --> VISIBLE SOLO EN ENVÍOS/RECOGIDAS SIN ENTREGA PUDO DESDE MÓVIL (HABENTRPUDOMOV) NI VALIDACIÓN DNI, Y EN ENVÍOS CON TODOS LOS BULTOS LEIDOS
      CheckedTextView chReparto = fila.findViewById(R.id.ch_reparto);

      // Tipos 0 and 1 restore the details height saved in the tag at inflation, undoing a
      // MATCH_PARENT left by a tipo 2 entry that used the same row.
      if ((reparto.getTipo() == 0 || reparto.getTipo() == 1)) {

         ViewGroup.LayoutParams paramsDetalles = fila.findViewById(R.id.ll_detalles).getLayoutParams();
         paramsDetalles.height = (Integer) fila.findViewById(R.id.ll_detalles).getTag(R.id.ll_detalles);
         fila.findViewById(R.id.ll_detalles).setLayoutParams(paramsDetalles);

         // The checkbox shows only when the HabEntrPudoMov setting reads false, isbValidaDni is
         // false, and either isbTodosBultosLeidos is true or the entry is not tipo 0. Example:
         // with the setting false and no ID check, a tipo 1 entry with unread parcels shows it,
         // while a tipo 0 entry in the same state hides it.
         if (!Funciones.stringToBoolean(VarGen.getVarGenValue("HabEntrPudoMov", activity)) && !reparto.isbValidaDni() && (reparto.isbTodosBultosLeidos() || (reparto.getTipo() != 0))) {

            chReparto.setVisibility(View.VISIBLE);
            chReparto.setFocusable(false);
            chReparto.setEnabled(true);

         } else {

            chReparto.setVisibility(View.GONE);
            chReparto.setFocusable(true);
            chReparto.setEnabled(false);
         }

      } else if (reparto.getTipo() == 2) {

         // Local services never show the checkbox and let the details area take the parent's full
         // height.
         chReparto.setVisibility(View.GONE);
         chReparto.setFocusable(true);
         chReparto.setEnabled(false);

         ViewGroup.LayoutParams params = fila.findViewById(R.id.ll_detalles).getLayoutParams();
         params.height = ViewGroup.LayoutParams.MATCH_PARENT;
         fila.findViewById(R.id.ll_detalles).setLayoutParams(params);
      }

      // OBSERVACIONES
      if (!reparto.getObs().replaceAll(" ", "").isEmpty()) {

         // Reached only when getObs has something besides spaces: "   " becomes empty once spaces
         // are removed and hides the icon, while "a b" shows it. getObs must be non-null.
         fila.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.VISIBLE);
         // Copied to a final local so the anonymous listener can use the row as the Snackbar's
         // anchor view.
         final View filaFinal = fila;
         fila.findViewById(R.id.iv_list_reparto_obs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // Shows the full observations text for the long duration; the OK action has an
               // empty handler, and tapping a Snackbar action dismisses the Snackbar.
               Snackbar snackbar = Snackbar.make(filaFinal, reparto.getObs(), Snackbar.LENGTH_LONG)
                     .setActionTextColor(context.getResources().getColor(R.color.blanco))
                     .setAction(context.getResources().getString(R.string.button_ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                     });

               View snackBarView = snackbar.getView();

               // The Material Snackbar's message TextView is found by snackbar_text and restyled
               // with the shared font and colour.
               TextView snackbartext = snackBarView.findViewById(R.id.snackbar_text);

               snackbartext.setTextColor(context.getResources().getColor(R.color.secondary_text));
               snackbartext.setTypeface(face);

               snackbar.show();
            }
         });

      } else {

         fila.findViewById(R.id.iv_list_reparto_obs).setVisibility(View.GONE);
      }

      // ENVÍOS/RECOGIDAS/SERVICIOS LOCALES - LLEGAR
      fila.findViewById(R.id.iv_list_reparto_llegar).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Vibrates first, then copies the entry's address fields into a new entity of the
            // matching type for Funciones.abrirMapa.
            Vibrate.execute();

            if (reparto.getTipo() == 0) {

               Envios envio = new Envios();
               envio.setvDirDes(reparto.getDireccion());
               envio.setvPobDes(reparto.getPoblacion());
               envio.setvCpDes(reparto.getcPostal());
               envio.setvNumDes(reparto.getNumDir());
               envio.setvPisoDes(reparto.getPiso());
               envio.setvTipoViaDes(reparto.getTipoVia());
               envio.setvCodTipoEst(reparto.getCodTipoEst());
               envio.setvLatitudDirDes(reparto.getvLatitud());
               envio.setvLongitudDirDes(reparto.getvLongitud());

               Funciones.abrirMapa(activity, envio);

            } else if (reparto.getTipo() == 1) {

               Recogidas recogida = new Recogidas();
               recogida.setvDirOri(reparto.getDireccion());
               recogida.setvPobOri(reparto.getPoblacion());
               recogida.setvCpOri(reparto.getcPostal());
               recogida.setvNumOri(reparto.getNumDir());
               recogida.setvPisoOri(reparto.getPiso());
               recogida.setvTipoViaOri(reparto.getTipoVia());
               recogida.setvCodTipoEst(reparto.getCodTipoEst());
               recogida.setvLatitudDirOri(reparto.getvLatitud());
               recogida.setvLongitudDirOri(reparto.getvLongitud());

               Funciones.abrirMapa(activity, recogida);

            } else if (reparto.getTipo() == 2) {

               // The local-service copy carries no coordinates and a fixed state of "EN REPARTO".
               // A tipo other than 0, 1 or 2 only vibrates and opens no map.
               ServUrbanos servicio = new ServUrbanos();
               servicio.setvDir(reparto.getDireccion());
               servicio.setvPob(reparto.getPoblacion());
               servicio.setvCp(reparto.getcPostal());
               servicio.setvNum(reparto.getNumDir());
               servicio.setvPiso(reparto.getPiso());
               servicio.setvTipoVia(reparto.getTipoVia());
               servicio.setvEstado("EN REPARTO");

               Funciones.abrirMapa(activity, servicio);
            }
         }
      });

      // ENVÍOS/RECOGIDAS/SERVICIOS LOCALES - LLAMADA
      fila.findViewById(R.id.iv_list_reparto_llamar).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // A Configuracion is built from the context on each tap, and the call goes ahead only
            // if it allows calls; the tipo is passed along with the phone number.
            if (new Configuracion(context).isPermitidoHacerLlamadas()) {

               Funciones.hacerLlamada(activity, reparto.getTlf(), reparto.getTipo());
            }
         }
      });

      return fila;
   }

   @Override
   public int getCount() {
      return datos.size();
   }

   @Override
   public Object getItem(int position) {
      return datos.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Item ids come from each entry's getOrden value, not from its position.
      return datos.get(position).getOrden();
   }

   @Override
   public Filter getFilter() {
      return null;
   }

   public void remove(Repartos object) {

      // remove and insert change the shared list without notifying, so the caller must call
      // notifyDataSetChanged afterwards.
      datos.remove(object);
   }

   public void insert(Repartos object, int index) {

      datos.add(index, object);
   }

   /**
    * Each detail listener vibrates, puts the code or guid and a set of button-visibility flags
    * into the intent, and starts the screen for result from RepartosListActivity, so the result
    * comes back to that activity.
    */
   private View.OnClickListener creaOnClickListenerVerDetalleEnvio(final String codigo) {

      return new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            Vibrate.execute();

            Intent intent = new Intent(context, DetalleEnvioActivity.class);
            intent.putExtra("envio", codigo);
            intent.putExtra("verBtnEntregar", true);
            intent.putExtra("verBtnDetalleAmp", true);
            intent.putExtra("verBtnCrearIncidencia", true);
            intent.putExtra("verBtnCapturarSello", true);
            intent.putExtra("verBtnVerFotosIncidencias", false);
            intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
            intent.putExtra("verBtnFirmar", true);

            ((RepartosListActivity) context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);
         }
      };
   }

   /**
    * Works like the shipment listener but passes the code under "recogida", turns verBtnLeer off
    * and turns verbtnVerDestinos on.
    */
   private View.OnClickListener creaOnClickListenerVerDetalleRecogida(final String codigo) {

      return new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            Vibrate.execute();

            Intent intent = new Intent(context, DetalleRecogidaActivity.class);
            intent.putExtra("recogida", codigo);
            intent.putExtra("verBtnEntregar", true);
            intent.putExtra("verBtnCrearIncidencia", true);
            intent.putExtra("verBtnDetalleAmp", true);
            intent.putExtra("verBtnLeer", false);
            intent.putExtra("verBtnVerFotosIncidencias", false);
            intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
            intent.putExtra("verbtnVerDestinos", true);

            ((RepartosListActivity) context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);

         }
      };
   }

   /**
    * Local services are keyed by guid instead of code, carry the composed service label, and use
    * RESULT_DETALLE_SERVICIO_LOCAL as the request code instead of RESULT_DETALLE_REPARTO.
    */
   private View.OnClickListener creaOnClickListenerVerDetalleLocal(final String strGuid, final String strServicio) {

      return new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            Vibrate.execute();

            Intent intent = new Intent(context, DetalleServicioUrbanoActivity.class);
            intent.putExtra("guid", strGuid);
            intent.putExtra("servicio", strServicio);
            intent.putExtra("verBtnEntregar", true);
            intent.putExtra("verBtnAceptar", true);
            intent.putExtra("verBtnCrearIncidencia", true);
            intent.putExtra("verBtnFirmar", true);
            intent.putExtra("verBtnReasignarRepartidor", true);
            intent.putExtra("verBtnComprobante", true);

            ((RepartosListActivity) context).startActivityForResult(intent, Constantes.RESULT_DETALLE_SERVICIO_LOCAL);
         }
      };
   }

   /**
    * Returns the live list rather than a copy; changes made through it do not notify the view
    * either.
    */
   public List<Repartos> getList() {
      return datos;
   }
}

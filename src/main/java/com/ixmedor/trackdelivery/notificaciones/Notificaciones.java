/*
 * Builds and posts Android system notifications for events identified by a short group code, and
 * chooses which screen a tap opens. notifica first checks the stored session. Without a session, a
 * tap leads to login. With one, the group code picks the target activity, or, for new messages
 * while MensajesActivity is in front, a refresh broadcast is sent instead. The nested
 * MensajeNotificacion carries the id, group code and text, and derives the title from the group.
 * The chosen PendingIntent is kept in a field shared across calls, and posting happens only when
 * it is non-null.
 */
package com.ixmedor.trackdelivery.notificaciones;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixmedor.trackdelivery.IxmeDorApplication;
import com.ixmedor.trackdelivery.InformeRepartosIncidenciasActivity;
import com.ixmedor.trackdelivery.LoginActivity;
import com.ixmedor.trackdelivery.MainActivity;
import com.ixmedor.trackdelivery.MensajesActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.RepartosListActivity;
import com.ixmedor.trackdelivery.utils.Configuracion;

public class Notificaciones {

    /**
     * Group codes compared against MensajeNotificacion.getGrupo(); they decide the tap target in
     * notifica and the title in getTitulo, and are passed to setGroup on the built notification.
     */
    public static final String KEY_GRUPO_REPARTIDOR = "REP";

    public static final String KEY_GRUPO_RECOGIDA_NUEVA = "RN";
    public static final String KEY_GRUPO_RECOGIDA_INCIDENCIA = "RI";
    public static final String KEY_GRUPO_RECOGIDA_ELIMINADA = "RE";

    public static final String KEY_GRUPO_REPARTO_NUEVO = "EN";
    public static final String KEY_GRUPO_REPARTO_NO_ENTREGAR = "NE";
    public static final String KEY_GRUPO_REPARTO_INCIDENCIA = "EI";
    public static final String KEY_GRUPO_REPARTO_ELIMINADO = "EE";

    public static final String KEY_GRUPO_SERVICIO_NUEVO = "SN";
    public static final String KEY_GRUPO_SERVICIO_INCIDENCIA = "SI";
    public static final String KEY_GRUPO_SERVICIO_ELIMINADO = "SE";

    public static final String KEY_GRUPO_MENSAJE_NUEVO = "MN";

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * Tap target chosen by the latest notifica call; being a field, it outlives each call, so a
     * branch that does not assign it leaves the previous value in place.
     */
    private PendingIntent pIntent;


    public Notificaciones(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notifica(MensajeNotificacion notificacion) {
        Configuracion configuracion = new Configuracion(mContext);
        // A null or empty session id sends every group to LoginActivity, and the group-based
        // routing below is skipped.
        if (configuracion.getSessionId() == null || configuracion.getSessionId().equals("")) {
            pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, LoginActivity.class), PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Group codes are compared with equals, so getGrupo() must be non-null; for example
            // "EI" lands in the incidencias branch and opens InformeRepartosIncidenciasActivity.
            if (notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_MENSAJE_NUEVO)) {
                // When MensajesActivity is the current activity, the open screen is asked to
                // refresh and pIntent is not assigned here. It keeps whatever an earlier call on
                // this instance left, or stays null on a first call, in which case nothing is
                // posted.
                if (IxmeDorApplication.getCurrentActivity() != null && IxmeDorApplication.getCurrentActivity() instanceof MensajesActivity) {
                    sendBroadCastMensajes();
                } else {
                    pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MensajesActivity.class), PendingIntent.FLAG_IMMUTABLE);
                }
            } else if (notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_RECOGIDA_NUEVA) ||
                    notificacion.getGrupo().equals(KEY_GRUPO_SERVICIO_NUEVO)) {
                pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, RepartosListActivity.class), PendingIntent.FLAG_IMMUTABLE);
            } else if (notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_RECOGIDA_INCIDENCIA) ||
                    notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_REPARTO_INCIDENCIA) ||
                    notificacion.getGrupo().equals(KEY_GRUPO_SERVICIO_INCIDENCIA) ||
                    notificacion.getGrupo().equals(KEY_GRUPO_REPARTO_NO_ENTREGAR)) {
                pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, InformeRepartosIncidenciasActivity.class), PendingIntent.FLAG_IMMUTABLE);
            } else if (notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_REPARTO_ELIMINADO) ||
                    notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_REPARTO_NUEVO)) {
                pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, RepartosListActivity.class), PendingIntent.FLAG_IMMUTABLE);
            } else if (notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_RECOGIDA_ELIMINADA) ||
                    notificacion.getGrupo().equals(Notificaciones.KEY_GRUPO_SERVICIO_ELIMINADO)) {
                // Deleted pickups and services open MainActivity, the same target as any code not
                // listed above, such as KEY_GRUPO_REPARTIDOR.
                pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            } else {
                pIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            }
        }

        // Only false when the message branch above ran before any call had set pIntent.
        if (pIntent != null) {
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

            // The channel id must match the channel created below, because on Android O and later
            // a notification posted to a channel that does not exist is not shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "ixmedor_channel");
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Each notification is marked as the summary of its own group code, and
            // setOnlyAlertOnce keeps sound and lights from replaying when a notification with the
            // same id is updated.
            builder.setContentIntent(pIntent)
                    .setContentTitle(notificacion.getTitulo())
                    .setContentText(notificacion.getTexto())
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setLargeIcon(bm)
                    .setOnlyAlertOnce(true)
                    .setSound(notificationSound)
                    .setLights(0xFFF66013, 1000, 2000)
                    .setGroup(notificacion.getGrupo())
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .build();

            NotificationManager systemService = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26; creating one that already exists keeps its current
            // importance, so repeating this on every call does not reset user settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("ixmedor_channel", "Canal IxmeDor", NotificationManager.IMPORTANCE_DEFAULT);
                systemService.createNotificationChannel(mChannel);
            }
            // Posting with an idNotificacion already on screen replaces that notification instead
            // of adding a second one.
            mNotificationManager.notify(notificacion.getIdNotificacion(), builder.build());
        }
    }

    /**
     * Sends an implicit broadcast with action "actualizar_mensajes" and the extra refresh=true;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it also reach receivers in packages that are in the
     * stopped state.
     */
    private void sendBroadCastMensajes() {
        Intent broadCast = new Intent("actualizar_mensajes");
        broadCast.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadCast.putExtra("refresh", true);
        mContext.sendBroadcast(broadCast);
    }


    /**
     * Inner, non-static class, so each instance needs an enclosing Notificaciones and is created
     * as notificaciones.new MensajeNotificacion(id, grupo, texto).
     */
    public class MensajeNotificacion {

        private String grupo;
        private int idNotificacion;
        private String texto;

        public MensajeNotificacion(int idNotificacion, String grupo, String texto) {
            this.idNotificacion = idNotificacion;
            this.grupo = grupo;
            this.texto = texto;
        }

        /**
         * Maps the group code to a section title; for example "NE" gives "Repartos".
         * KEY_GRUPO_REPARTIDOR and unknown codes give an empty string, and a null grupo throws.
         */
        public String getTitulo() {
            if (grupo.equals(Notificaciones.KEY_GRUPO_MENSAJE_NUEVO)) return "Mensajes";
            else if (grupo.equals(Notificaciones.KEY_GRUPO_RECOGIDA_ELIMINADA) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_RECOGIDA_INCIDENCIA) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_RECOGIDA_NUEVA)) return "Recogidas";
            else if (grupo.equals(Notificaciones.KEY_GRUPO_REPARTO_ELIMINADO) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_REPARTO_INCIDENCIA) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_REPARTO_NUEVO) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_REPARTO_NO_ENTREGAR)) return "Repartos";
            else if (grupo.equals(Notificaciones.KEY_GRUPO_SERVICIO_ELIMINADO) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_SERVICIO_NUEVO) ||
                    grupo.equals(Notificaciones.KEY_GRUPO_SERVICIO_INCIDENCIA)) return "Servicios";
            else return "";
        }

        public String getGrupo() {
            return grupo;
        }

        public int getIdNotificacion() {
            return idNotificacion;
        }

        public String getTexto() {
            return texto;
        }

        /**
         * Changing grupo also changes the title, the notification group and the tap target that
         * notifica chooses.
         */
        public void setGrupo(String grupo) {
            this.grupo = grupo;
        }

        /**
         * Reusing an id already shown makes notifica replace that notification.
         */
        public void setIdNotificacion(int idNotificacion) {
            this.idNotificacion = idNotificacion;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }
    }
}

/*
 * Maps Android permission strings to user-facing names taken from string resources, and carries a
 * mutable list of permission strings. Permissions that belong to the same group (storage read and
 * write, fine and coarse location, call and phone state) map to the same label.
 */
package com.ixmedor.trackdelivery.entidades;

import android.Manifest;
import android.content.Context;

import com.ixmedor.trackdelivery.R;

import java.util.ArrayList;

public class PermisosDenegados {

    private ArrayList<String> list;

    public PermisosDenegados() {
        this.list = new ArrayList<>();
    }

    /**
     * Permissions outside the listed cases fall to default and return an empty string rather than
     * null. A null codPermiso throws NullPointerException, because a switch on a String calls its
     * hashCode.
     */
    public static String getNombrePermiso(Context context, String codPermiso) {
        String nombrePermiso = "";
        switch (codPermiso) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                nombrePermiso = context.getString(R.string.permiso_almacenamiento);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                nombrePermiso = context.getString(R.string.permiso_ubicacion);
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE:
                nombrePermiso = context.getString(R.string.permiso_telefono);
                break;
            case Manifest.permission.READ_CALL_LOG:
                nombrePermiso = context.getString(R.string.permiso_regLlamadas);
                break;
            case Manifest.permission.CAMERA:
                nombrePermiso = context.getString(R.string.permiso_camara);
                break;
            default:
                break;
        }

        return nombrePermiso;
    }

    public ArrayList<String> getList() {
        return list;
    }

    /**
     * Stores the given reference itself, so later changes the caller makes to that list show
     * through getList.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}

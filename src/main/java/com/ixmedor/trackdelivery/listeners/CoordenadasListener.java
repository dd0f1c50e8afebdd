package com.ixmedor.trackdelivery.listeners;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.utils.Funciones;

/**
 * Getion de la localizacion del dispositivo. Utiliza el GPS_PROVIDER o NETWORK PROVIDER.
 */

public class CoordenadasListener implements LocationListener {

    /**
     * Shared instance; getInstance keeps the first context it receives and ignores later ones.
     */
    private static CoordenadasListener coordenadasListener;

    // The minimum distance to change Updates in meters
    private static final long DISTANCIA_MINIMA_REFRESCO = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long TIEMPO_MINIMO_REFRESCO = 1000 * 30 * 1; // 30 seconds

    // Declaring a Location Manager
    private LocationManager locMan;

    // Ultima localizacion conocida
    private Location currentLocation;

    private final Context context;

    public CoordenadasListener(Context contexto) {
        this.context = contexto;
    }

    /**
     * Null fixes are ignored so the last known location is kept.
     */
    @Override
    public void onLocationChanged(Location localizacion) {
        if (localizacion != null) {
            this.setCurrentLocation(localizacion);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * GPS is preferred; network is used only when GPS is disabled. With neither enabled, or
     * without location permission, currentLocation is left as it was.
     */
    private void actualizaLocalizacion() {
        locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //solicitamos localizacion a traves del gps
            if (ActivityCompat.checkSelfPermission(DinaActivity.dinaActivityStatic, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DinaActivity.dinaActivityStatic, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Comprueba permisos de Acceso a la localizacion
                String[][] permisos = {
                        {Manifest.permission.ACCESS_FINE_LOCATION, String.valueOf(5)},
                        {Manifest.permission.ACCESS_COARSE_LOCATION, String.valueOf(7)}
                };
                // With both fine and coarse permission denied, this asks for them, warns, and
                // returns without registering, so the caller gets the previous location.
                Funciones.compruebaPermisosApp(DinaActivity.dinaActivityStatic, true, permisos);
                Toast.makeText(context,"Es necesario activar la localización para realizar entregas",Toast.LENGTH_LONG).show();
                return;
            }

            // Updates arrive at most every 30 s (1000 * 30 ms) and only after 10 m of movement.
            locMan.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                TIEMPO_MINIMO_REFRESCO,
                DISTANCIA_MINIMA_REFRESCO,
                this);
                currentLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            //solicitamos localizacion a traves de la red
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locMan.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    TIEMPO_MINIMO_REFRESCO,
                    DISTANCIA_MINIMA_REFRESCO,
                    this);
            currentLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Returns the last known fix at once, not a fresh one; it can be null.
     */
    public Location getLocalizacion() {
        actualizaLocalizacion();
        return this.currentLocation;
    }

    public static CoordenadasListener getInstance(Context contexto){
        if (coordenadasListener == null) {
            coordenadasListener = new CoordenadasListener(contexto);
        }
        return coordenadasListener;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
}

package standin.host;

import android.content.Context;

import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for play-services-maps 17.0.0's look-up of the map creator (zzbz, which loads it from
 * the Google Play services app that this host lacks and keeps it in a static field): it answers
 * MapaServicios' creator. Registered for every Robolectric run in
 * src/test/resources/robolectric.properties.
 */
@Implements(zzbz.class)
public class SombraCreadorMapas {

    @Implementation
    protected static zze zza(Context context) {
        return MapaServicios.CREADOR;
    }
}

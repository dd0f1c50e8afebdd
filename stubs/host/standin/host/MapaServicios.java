package standin.host;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps of Google Play services, which this host lacks. play-services-maps 17.0.0
 * asks Play services for a creator of its delegates (SombraCreadorMapas hands it CREADOR); here the
 * delegates are proxies of the library's own binder interfaces for the map fragment, the map, its
 * UI settings, camera updates, bitmap descriptors, markers and polylines. The calls handled below do
 * their work; any other call does nothing and answers null, false or 0. Each map fragment gets a map
 * that is handed to getMapAsync's callback on the main thread and keeps the markers, camera moves
 * and polylines drawn on it.
 */
public class MapaServicios {

    /** The map of the last map fragment created. */
    public static MapaServicios ultimo;

    public final List<MarkerOptions> marcadores = new ArrayList<>();
    /** Camera moves, as the position each one goes to. */
    public final List<CameraPosition> camara = new ArrayList<>();
    public final List<PolylineOptions> lineas = new ArrayList<>();

    private interface Respuesta {
        Object a(String metodo, Object[] args) throws Exception;
    }

    /** A delegate of that interface whose calls the answer handles; null answers become null, false or 0. */
    private static <T> T delegado(Class<T> interfaz, Respuesta respuesta) {
        return interfaz.cast(Proxy.newProxyInstance(interfaz.getClassLoader(), new Class<?>[]{interfaz}, (proxy, metodo, args) -> {
            if (metodo.getDeclaringClass() == Object.class) {
                return metodo.getName().equals("equals") ? proxy == args[0]
                        : metodo.getName().equals("hashCode") ? System.identityHashCode(proxy) : interfaz.getName();
            }
            Object valor = respuesta.a(metodo.getName(), args);
            Class<?> tipo = metodo.getReturnType();
            return valor != null || !tipo.isPrimitive() || tipo == void.class ? valor : Array.get(Array.newInstance(tipo, 1), 0);
        }));
    }

    /** The creator: a map fragment for each activity, the camera-update and bitmap-descriptor factories. */
    static final zze CREADOR = delegado(zze.class, (metodo, args) -> {
        switch (metodo) {
            case "zzc":
                ultimo = new MapaServicios();
                return ultimo.fragmento();
            case "zze":
                return delegado(ICameraUpdateFactoryDelegate.class, (m, a) -> m.equals("newLatLngZoom")
                        ? ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1])) : null);
            case "zzf":
                return delegado(com.google.android.gms.internal.maps.zze.class, (m, a) -> a != null && a[0] instanceof Bitmap
                        ? ObjectWrapper.wrap(a[0]) : null);
            default:
                return null;
        }
    });

    private IMapFragmentDelegate fragmento() {
        IGoogleMapDelegate mapa = delegado(IGoogleMapDelegate.class, (metodo, args) -> {
            switch (metodo) {
                case "getUiSettings":
                    return delegado(IUiSettingsDelegate.class, (m, a) -> null);
                case "moveCamera":
                case "animateCamera":
                    camara.add(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                case "addMarker":
                    marcadores.add((MarkerOptions) args[0]);
                    return delegado(zzt.class, (m, a) -> null);
                case "addPolyline":
                    lineas.add((PolylineOptions) args[0]);
                    return delegado(zzz.class, (m, a) -> null);
                default:
                    return null;
            }
        });
        return delegado(IMapFragmentDelegate.class, (metodo, args) -> {
            switch (metodo) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((zzap) args[0]).zza(mapa);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    });
                    return null;
                default:
                    return null;
            }
        });
    }
}

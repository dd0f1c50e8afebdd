package com.ixmedor.trackdelivery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixmedor.trackdelivery.entidades.RepPlanRutaCoor;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.maps.IconGenerator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Map of the delivery plan: one marker per entry of planificacion, centered on the start point,
 * plus a route line computed in the background from the Google Directions API.
 */
public class PlanificacionActivity extends FragmentActivity implements OnMapReadyCallback {

	// Peticion de chequeo de servicios de Google.
	final int RQS_GooglePlayServices = 1;
	// Lista de puntos de interes de la planificacion.
	private ArrayList<Repartos> planificacion;
	// Contexto.
	private Context context;
	/**
	 * Start of the route: the device's last known location, or the last delivery coordinates saved
	 * in Configuracion. recogeDatos inserts it as the first point of every route request, so it
	 * must be assigned before connectAsyncTask runs.
	 */
	private LatLng llPuntoInicio;

	// Objeto mapa.
	private GoogleMap map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.getInstance().logInfo("Abriendo la actividad de visualizacion de mapas de la planificación...");

		setContentView(R.layout.activity_planificacion);

		context = this;
		// Paradas del plan de ruta: los envíos y recogidas pendientes que tienen parada en
		// REP_PLAN_RUTA, en su orden, con las coordenadas y la hora prevista de la parada.
		planificacion = new ArrayList<>();
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(this).query("Select Q.*, RPR.I_ORDEN, RPR.V_LATITUD AS V_LATITUD_RPR, "
					+ "RPR.V_LONGITUD AS V_LONGITUD_RPR from (" + RepartosListActivity.getQuery(Configuracion.getInstance(this)) + ") Q "
					+ "join REP_PLAN_RUTA RPR on RPR.U_GUID_SERV = Q.U_GUID where Q.I_TIPO in (0, 1) order by RPR.I_ORDEN");
			while (c.moveToNext()) {
				Repartos parada = RepartosListActivity.leeReparto(c, c.getInt(c.getColumnIndex("I_ORDEN")));
				parada.setvLatitud(c.getString(c.getColumnIndex("V_LATITUD_RPR")));
				parada.setvLongitud(c.getString(c.getColumnIndex("V_LONGITUD_RPR")));
				planificacion.add(parada);
			}
			c.close();
		} finally {
			PDACliente.getInstanceDBAdapter(this).close();
		}
		// Abrimos actividad de los mapas de la planificacion.
		try {
			// Crea el mapa.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		} catch (Exception e) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getApplicationContext()),
					getResources().getString(R.string.google_play_services_necesario));
		}
		LogManager.getInstance().logInfo("Hecho, abierta la actividad de visualizacion de mapas de la planificación.");
	}

	@Override
	protected void onResume() {
		super.onResume();

		 // Chequeamos servicios de Google.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
 		if (resultCode != ConnectionResult.SUCCESS) // De haber error
		{
			android.app.Dialog dialogo = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
			if (dialogo != null)
				dialogo.show();
		}
	}
	
	@Override
	public void onMapReady(GoogleMap mapa) {

		map = mapa;

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Without fine or coarse location permission this asks for them and returns before
		// setMyLocationEnabled, which throws a SecurityException when neither is granted. In that
		// case no markers are drawn and no route is requested.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			String[][] permisos = new String[][] {{Manifest.permission.ACCESS_FINE_LOCATION, String.valueOf(5)},
					{Manifest.permission.ACCESS_COARSE_LOCATION, String.valueOf(7)}};
			Funciones.compruebaPermisosApp(DinaActivity.dinaActivityStatic, true, permisos);
			return;
		}

		// Boton de localizacion propia.
		map.setMyLocationEnabled(true);
		// Controles zoom
		map.getUiSettings().setZoomControlsEnabled(true);
		// Boton localizacion.
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// Indicamos gestos del usuario al mapa.
		map.getUiSettings().setAllGesturesEnabled(true);
		// Boton brujula.
		map.getUiSettings().setCompassEnabled(false);
		// Control del trafico.
		map.setTrafficEnabled(false);

		// Generadores de iconos de colores.
		IconGenerator iconFactoryVerde = new IconGenerator(this);
		iconFactoryVerde.setColor(getResources().getColor(R.color.verde));
		IconGenerator iconFactoryRojo = new IconGenerator(this);
		iconFactoryRojo.setColor(getResources().getColor(R.color.rojo));
		IconGenerator iconFactoryGris = new IconGenerator(this);
		iconFactoryGris.setColor(getResources().getColor(R.color.gris));

		// Vuelta de la lista.
		ArrayList<Repartos> planificacionInvertida = reverseArrayList(planificacion);

		// Recuperamos el la ultima localizacion conocida.
		Location loc = CoordenadasListener.getInstance(this).getLocalizacion();

		// Localizacion.
		if (loc != null) // GPS movil
			llPuntoInicio = new LatLng(loc.getLatitude(), loc.getLongitude());
		else // GPS entrega
			llPuntoInicio = new LatLng(Double.valueOf(Configuracion.getInstance(context).getUltLatitudRep()), Double.valueOf(Configuracion.getInstance(context).getUltLongitudRep()));
		if (llPuntoInicio != null)	{

			String orden, codigoTrazabilidad, prevision, destino, descOp;
			boolean vBoPendiente;
			// ** NUEVO LAYOUT MARKER. **
			for (int i = 0; i < planificacionInvertida.size(); i++) {
				orden = String.valueOf(planificacionInvertida.get(i).getOrden());
				codigoTrazabilidad = planificacionInvertida.get(i).getCodigo();
				// For tipo 1 the hora_recoger text replaces hora_entregar; both are filled with
				// the same getvPrevision value.
				prevision = String.format(getResources().getString(R.string.hora_entregar), planificacionInvertida.get(i).getvPrevision());
				if (planificacionInvertida.get(i).getTipo() == 1)
					prevision = String.format(getResources().getString(R.string.hora_recoger), planificacionInvertida.get(i).getvPrevision());
				destino = planificacionInvertida.get(i).getDireccion();
				descOp = planificacionInvertida.get(i).getNombre();
				LatLng coor = new LatLng(Funciones.stringToFloat(planificacionInvertida.get(i).getvLatitud()).floatValue(), Funciones.stringToFloat(planificacionInvertida.get(i).getvLongitud()).floatValue());
				vBoPendiente = false;
				// The last item of the reversed list is the first entry of planificacion. Only it
				// can be highlighted: red for tipo 1, green for tipo 0, with vBoPendiente true;
				// every other marker is grey. Its zIndex i is also the highest, so it is drawn
				// above overlapping markers. With entries A, B, C the loop sees C, B, A and A gets
				// zIndex 2.
				if ((planificacionInvertida.get(i).getTipo() == 0 || planificacionInvertida.get(i).getTipo() == 1) && i == planificacionInvertida.size() - 1)
					vBoPendiente = true;
				if (planificacionInvertida.get(i).getTipo() == 1 && i == planificacionInvertida.size() - 1) {
					map.addMarker(new MarkerOptions().position(coor).
							icon(BitmapDescriptorFactory.fromBitmap(iconFactoryRojo.makeIcon(orden, codigoTrazabilidad, prevision, destino, descOp, vBoPendiente))).
							zIndex(i));
				} else if (planificacionInvertida.get(i).getTipo() == 0 && i == planificacionInvertida.size() - 1) {
					map.addMarker(new MarkerOptions().position(coor).
							icon(BitmapDescriptorFactory.fromBitmap(iconFactoryVerde.makeIcon(orden, codigoTrazabilidad, prevision, destino, descOp, vBoPendiente))).
							zIndex(i));
				} else {
					map.addMarker(new MarkerOptions().position(coor).
							icon(BitmapDescriptorFactory.fromBitmap(iconFactoryGris.makeIcon(orden, codigoTrazabilidad, prevision, destino, descOp, vBoPendiente))).
							zIndex(i));
				}
			}
			// Posicionamos mapa.
			if (llPuntoInicio != null)
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(llPuntoInicio, 13));
		}

		// Llamada a Google Maps para el calculo de todos los tramos.
		new connectAsyncTask().execute();
	}

	/**
	 * Runs recogeDatos off the UI thread because it makes blocking HTTP requests. The dialog
	 * opened in onPreExecute is closed only in onPostExecute, after the line is added on the UI
	 * thread.
	 */
	private class connectAsyncTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		// Al iniciar funcion.
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = Funciones.showProgressDialog(PlanificacionActivity.this, getResources().getString(R.string.creando_ruta));
		}

		// Llamamos a Google Maps para crear la ruta sobre mapa.
		@Override
		protected Void doInBackground(Void... params) {

			recogeDatos();
			return null;
		}

		// Al terminar de procesar la peticion.
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Dibujamos sobre el mapa.
			PolylineOptions linea = new PolylineOptions().width(10).color(getResources().getColor(
					R.color.primary_light)).zIndex(1.0f);
			linea.addAll(RepPlanRutaCoor.getRepPlanRutaCoor(context));
			map.addPolyline(linea);

			progressDialog.dismiss();
		}

	}

	/**
	 * Returns a new list holding the same element objects in reverse order; alist itself is left
	 * unchanged. An empty list gives an empty list.
	 */
	public ArrayList<Repartos> reverseArrayList(ArrayList<Repartos> alist)
	{
		// Arraylist for reverse order.
		ArrayList<Repartos> revArrayList = new ArrayList<>();

		for (int i = alist.size() - 1; i >= 0; i--) {
			// Append the elements in reverse order.
			revArrayList.add(alist.get(i));
		}
		// Return the reversed arraylist.
		return revArrayList;
	}

	// Lista con todos los documentos que la forman.
	List<Document> docs = new ArrayList<>();

	// Preparamos los datos para llamar a Google Maps.
	private void recogeDatos() {
		// Url para conectar y recoger los datos
		StringBuilder urlString = null;
		// Recorrer el array nuevamente desde el inicio.
		urlString = new StringBuilder();
		// Formato de respuesta xml
		urlString.append("https://maps.googleapis.com/maps/api/directions/xml?");
		// Indicamos el origen y el destino
		boolean primeraVez = true;
		// noLlamado is true when points have been appended since the last request, so a final
		// request is sent after the loop only for a partly filled batch.
		boolean noLlamado = true;
		int primero = 0, ultimo = -1;

		// Incorporamos nuestra localizacion como primer registro.
		planificacion.add(0, new Repartos(String.valueOf(llPuntoInicio.latitude), String.valueOf(llPuntoInicio.longitude)));

		// Index 0 is now the start point, so the list is one longer until remove(0) after the
		// loop. Each request holds at most 10 points: origin, up to 8 waypoints and destination,
		// and the next request starts at the previous destination. With 25 points (start included)
		// the batches are 0–9, 9–18 and 18–24; the first two are sent inside the loop, the last
		// after it.
		ultimo = planificacion.size() - 1;
		if (planificacion.size() > 10) // maximo 10 waypoints
			ultimo = 9;
		int j = 0, aux = 0;
		while (j < planificacion.size()) {

			// coordenadas del punto j.
			String latitud = planificacion.get(j).getvLatitud();
			String longitud = planificacion.get(j).getvLongitud();
			// Primer punto.
			if (j == primero) {
				// Origen.
				urlString.append("origin=");
				urlString.append(latitud);
				urlString.append(",");
				urlString.append(longitud);
			} else if (j == ultimo) {
				// Destino.
				urlString.append("&destination=");
				urlString.append(latitud);
				urlString.append(",");
				urlString.append(longitud);
			} else { // Puntos de paso intermedios.
				if (primeraVez) {
					urlString.append("&waypoints=");
					urlString.append(latitud);
					urlString.append(",");
					urlString.append(longitud);
					primeraVez = false;
				} else {
					urlString.append("|");
					urlString.append(latitud);
					urlString.append(",");
					urlString.append(longitud);
				}
			}
			// Cada 10 puntos llamamos a Google Maps.
			if (10 == ++aux) {
				// The tenth point of a batch closes the URL and sends it.
				urlString.append("&sensor=true");
				urlString.append("&mode=driving&language=es&key=YOUR_GOOGLE_MAPS_API_KEY");

				// Conectamos para traer los puntos del mapa.
				conecta(urlString);

				// Inicializamos valores
				primero = j;
				// primero = j together with the continue below makes point j the origin of the
				// next batch, so consecutive route sections join at that point.
				aux = 0;
				primeraVez = true;
				urlString = new StringBuilder();
				// Formato de respuesta xml
				urlString.append("https://maps.googleapis.com/maps/api/directions/xml?");
				// Next destination: nine indices further when more than ten points remain after j,
				// otherwise the last point. In the 25-point case 25 - 9 = 16 gives ultimo 18, then
				// 25 - 18 = 7 gives 24.
				if (planificacion.size() - j > 10)
					ultimo += 9;
				else
					ultimo = planificacion.size() - 1;

				noLlamado = false;
				if (j == planificacion.size() - 1)
					break;
				// El punto actual se vuelve a procesar como origen del siguiente tramo.
				continue;
			}
			j++;
			noLlamado = true;
		}
		// Eliminamos mi posicion inicial.
		planificacion.remove(0);

		// Si nos queda alguna llamada por hacer resto de puntos.
		if (noLlamado) {
			urlString.append("&sensor=true");
			urlString.append("&mode=driving&language=es&key=YOUR_GOOGLE_MAPS_API_KEY");

			// Conecta y recoge los datos.
			conecta(urlString);
		}
	}

	// Funcion de conexion con Google.
	private void conecta(StringBuilder urlString) {
		// Called one after another from the background thread, so docs keeps the order of the
		// requests. Any failure is printed and that batch adds no document, so docs can hold fewer
		// entries than requests sent.
		HttpURLConnection conexion = null;
		try {
			// URL de conexion con Google Direction
			java.net.URL url = new URL(urlString.toString());

			// Abrimos conexion.
			conexion = (HttpURLConnection) url
					.openConnection();
			conexion.setRequestMethod("GET");
			conexion.setDoOutput(false);
			conexion.setDoInput(true);
			conexion.connect();

			// Creamos los factory para poder parsear el dodumento xml
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// No se expanden entidades del documento recibido.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder;

			// Se genera un documento con los datos XML recogidos
			builder = factory.newDocumentBuilder();
			// parse reads the whole response before the next batch is requested.
			try (java.io.InputStream entrada = conexion.getInputStream()) {
				docs.add(builder.parse(entrada));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (conexion != null)
				conexion.disconnect();
		}
	}

	// Decodifica una polilinea codificada en una lista de coordenadas.
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int shift = 0, result = 0, b;
			do {
				b = encoded.charAt(index++) - '?';
				result |= (b & 0x1F) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit holds the sign: 2 becomes 1, 3 becomes ~1 = -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - '?';
				result |= (b & 0x1F) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;
			// Values are in units of 1e-5 degrees, so 3850000 becomes 38.5.
			LatLng position = new LatLng((double) (lat) / 1E5,
					(double) (lng) / 1E5);
			poly.add(position);
		}
		return poly;
	}
}

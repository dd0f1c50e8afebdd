/*
 * Collects the shipment incidence details that are still unsynced and turns each one into a
 * SINC_ENV_INCIDENCIAS XML element that carries its image as Base64. getSincro joins all the
 * elements into one string. getNodos returns one SINC_IMAGENES-wrapped element per row, and it
 * deletes any row whose image is in neither folder. Each row is first loaded into this object's
 * fields (its own two GUIDs plus the inherited name, observations and image), and getFormatXml
 * then reads them back. The instance therefore keeps the values of the last row processed.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.DetalleIncidencias;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroEnvIncidencia extends SincroIncidencia {
	public static final String NODE = "SINC_ENV_INCIDENCIAS";
	/**
	 * GUIDs of the incidence and of its shipment for the row being processed; both are overwritten
	 * on every row read.
	 */
	private String uGuidEnvRec,uGuidInci;
	public SincroEnvIncidencia(DBAdapter dbAdapter){
		this.dbAdapter = dbAdapter;
	}
	public String getSincro(){
		dbAdapter.openForThread(false);
		String xml="";
		// Only rows for the ENVIOS table that are still flagged B_SINC = 0 are selected; nothing
		// in this method changes that flag.
		String select="select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS " +
				"where V_TABLA = 'ENVIOS' and B_SINC = 0 ";
		String strImagen;
		Cursor cursor=dbAdapter.query(select);
		if((cursor!=null) && (cursor.getCount()>0)){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
				setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
				setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
				// The observations are escaped for XML because getFormatXml places them inside a
				// single-quoted attribute.
				setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
				try {
					// The entity's image directory is tried first; a null or empty Base64 result
					// counts as not found and falls through to a folder under the public external
					// storage directory.
					strImagen = Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
					if (null != strImagen && !strImagen.equals("")) {
						settImagen(strImagen);
						xml = xml + getFormatXml();
					} else {
						strImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), 
								"incidenciasRepartos"), 
								cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
						// If the fallback folder also yields nothing, the row adds nothing to the
						// result and is left in the table.
						if (null != strImagen && !strImagen.equals("")) {
							settImagen(strImagen);
							xml = xml + getFormatXml();
						}
					}
				} catch (Exception e) {
					// A failure on one row is logged with both GUIDs, and the loop goes on to the
					// next row.
					LogManager.getInstance().logError("No se ha podido recuperar la incidencia de envio: " + getuGuidEnvRec() + ", " + getuGuidInci(), e);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
        dbAdapter.close();
        return xml;
	}

    @Override
    public List<String> getNodos(){
        List<String> listRet = new ArrayList<String>();
        // Passes true here, while getSincro passes false; this method also deletes rows through
        // the same adapter.
        dbAdapter.openForThread(true);
        String strImagen;
        String select="select U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC from DETALLE_INCIDENCIAS " +
                "where V_TABLA = 'ENVIOS' and B_SINC = 0 ";
        Cursor cursor=dbAdapter.query(select);
        if((cursor!=null) && (cursor.getCount()>0)){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
                setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
                setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                try {
                    strImagen = Image2Base64.encodeTobase64(SincEnviosIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    if (null != strImagen && !strImagen.equals("")) {
                        settImagen(strImagen);
                        // Each element gets its own SINC_IMAGENES wrapper, so the list holds one
                        // entry per row that has an image.
                        listRet.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                    } else {
                        strImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "incidenciasRepartos"),
                                cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                        if (null != strImagen && !strImagen.equals("")) {
                            settImagen(strImagen);
                            listRet.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                        } else {
                            // Eliminamos la incidencia sin imagen
                            if (dbAdapter.delete("DETALLE_INCIDENCIAS", DetalleIncidencias.getWhereDeleteGuidInci(getuGuidInci()), null) > 0) {
                                LogManager.getInstance().logInfo("Detalle SincEnviosIncidencia " + getuGuidInci() + " eliminada");
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("No se ha podido recuperar la incidencia de envio: " + getuGuidEnvRec() + ", " + getuGuidInci(), e);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return listRet;
    }
    @Override
	public String getFormatXml(){
		// Braces are stripped from both GUIDs by passing escaped patterns for { and } with an
		// empty replacement, so {A1-B2} becomes A1-B2; the file name and the Base64 image are
		// written as stored.
		String sql="<SINC_ENV_INCIDENCIAS "
		 				+ DetalleIncidencias.U_GUID
		 					+ "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidInci()) 
		 				+ "' U_GUID_ENV='"+ Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidEnvRec())
		 				+ "' V_NOM_FIC='" + getvNomFic() 
		 				+ "' V_OBS='"+ getvObs() 
		 				+ "' T_IMAGEN='" +  gettImagen()
		 				+ "' />";
		return sql;
	}
	public String getuGuidEnvRec() {
		return uGuidEnvRec;
	}
	public String getuGuidInci() {
		return uGuidInci;
	}
	public void setuGuidEnvRec(String uGuidEnvRec) {
		this.uGuidEnvRec = uGuidEnvRec;
	}
	public void setuGuidInci(String uGuidInci) {
		this.uGuidInci = uGuidInci;
	}
}

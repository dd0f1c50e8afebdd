/*
 * Builds the XML that sends pickup incidents to the server, one SINC_REC_INCIDENCIAS element per
 * row, with the incident's image file inlined as Base64. It reads only incident-detail rows whose
 * V_TABLA contains RECOGIDAS and whose B_SINC is 0. getSincro returns all elements joined into one
 * string and skips rows whose image cannot be found. getNodos returns a list with each element
 * wrapped in SINC_IMAGENES, and it deletes the detail row when no image is found in either
 * directory. Both loops copy each row into this object's fields through setters and then call
 * getFormatXml, which reads those fields, so a row's element must be built before the cursor moves
 * on.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.DetalleIncidencias;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sincroniza la informacion de las incidencias de recogida, en su estructura XML y de la imagen si existe.
 * 
 */
public class SincroRecIncidencia extends SincroIncidencia
{
    /**
     * Element name written at the start of every node built by getFormatXml.
     */
    public static final String NODE = "SINC_REC_INCIDENCIAS";
    
    /**
     * Used only to supply the table name and column list for the queries in getSincro and
     * getNodos.
     */
    private final DetalleIncidencias entidad;
    /**
     * The current row's U_GUID_ENVREC and U_GUID_INCI; they are overwritten on every row and also
     * appear in the error log when a row fails.
     */
    private String uGuidEnvRec;
    private String uGuidInci;
    
    /**
     * Only stores the adapter in the inherited field; each read method opens it with openForThread
     * and closes it before returning.
     */
    public SincroRecIncidencia(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new DetalleIncidencias();
    }
    
    @Override
    public String getSincro()
    {
        // Stays empty when there are no matching rows or when no row has a readable image.
        String sincXml = "";
        
        // Se lee todas las entradas que le corresponden a la sincronizacion de recogida, es decir V_TABLA like %RECOGIDA%
        final String whereEntRec = "V_TABLA like '%RECOGIDAS%' and B_SINC = 0";
        
        // The adapter is opened and closed within this call, so callers do not need to manage the
        // connection around it.
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), whereEntRec, null, null, null, null, null);
        
        // A null cursor or one with zero rows skips the loop, and the method returns the empty
        // string.
        if (cursor != null && cursor.getCount() > 0)
        {
            // Nos movemos a la primera fila
            cursor.moveToFirst();
            
            // Leemos todas las filas
            while (cursor.isAfterLast() == false)
            {
                this.setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
                this.setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
                // The file name is stored without XML escaping, unlike V_OBS on the next line,
                // which is escaped because it goes inside a single-quoted attribute.
                this.setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                try
                {
                    // The image is first looked up in the directory given by
                    // SincRecogidasIncidencia.getDirImagenes(); a null or empty Base64 result
                    // counts as not found.
                    final String imagenIncidencia = Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    if (imagenIncidencia != null && !imagenIncidencia.equals(""))
                    {
                        this.settImagen(imagenIncidencia);
                        // A row adds to the output only when its image was encoded; the element
                        // carries the Base64 text in T_IMAGEN.
                        sincXml += this.getFormatXml();
                    }
                    else
                    {
                    	// Fallback lookup in the incidenciasRecogidas folder under the public
                    	// external-storage directory "IxmeDorTrack&Delivery"; if this also yields
                    	// nothing, the row is left out.
                    	final String imagenIncidencia2 = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery") , "incidenciasRecogidas"), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                        if (imagenIncidencia2 != null && !imagenIncidencia2.equals(""))
                        {
                            this.settImagen(imagenIncidencia2);
                            sincXml += this.getFormatXml();
                        }
                    }
                }
                catch (Exception e)
                {
                	// The failure is logged with both GUIDs and the loop goes on, because
                	// moveToNext sits outside the try; one bad row does not stop the others.
                	LogManager.getInstance().logError("No se ha podido recuperar la incidencia de recogida: " + this.getuGuidEnvRec() + ", " + this.getuGuidInci(), e);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        
        return sincXml;
    }

    @Override
    public List<String> getNodos() {
    	// One string per incident that has an image, in cursor order; the list is empty if there
    	// are no rows.
    	List<String> sincXml = new ArrayList<String>();
        // Se lee todas las entradas que le corresponden a la sincronizacion de recogida, es decir V_TABLA like %RECOGIDA%
        final String whereEntRec = "V_TABLA like '%RECOGIDAS%' and B_SINC = 0";
        
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), whereEntRec, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            // Nos movemos a la primera fila
            cursor.moveToFirst();
            
            // Leemos todas las filas
            while (cursor.isAfterLast() == false)
            {
                this.setuGuidEnvRec(cursor.getString(cursor.getColumnIndex("U_GUID_ENVREC")));
                this.setuGuidInci(cursor.getString(cursor.getColumnIndex("U_GUID_INCI")));
                this.setvNomFic(cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                try
                {
                    final String imagenIncidencia = Image2Base64.encodeTobase64(SincRecogidasIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    if (imagenIncidencia != null && !imagenIncidencia.equals(""))
                    {
                        this.settImagen(imagenIncidencia);
                        // Each node is wrapped in its own SINC_IMAGENES element, so every image
                        // travels as a separate document.
                        sincXml.add("<SINC_IMAGENES>" +
                                this.getFormatXml() + "</SINC_IMAGENES>");
                    }
                    else
                    {
                    	// If the fallback folder also has no image, the incident's row in
                    	// DETALLE_INCIDENCIAS is deleted by its GUID, and an info line is logged
                    	// only when at least one row was removed; getSincro does not delete such
                    	// rows.
                    	final String imagenIncidencia2 = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery") , "incidenciasRecogidas"), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                        if (imagenIncidencia2 != null && !imagenIncidencia2.equals(""))
                        {
                                this.settImagen(imagenIncidencia2);
                            sincXml.add("<SINC_IMAGENES>" +
                                    this.getFormatXml() + "</SINC_IMAGENES>");
                        }
                        else
	                    {	
		                	// Sin imagen en ninguna ruta: se elimina el detalle de la incidencia
		                    if(dbAdapter.delete("DETALLE_INCIDENCIAS", DetalleIncidencias.getWhereDeleteGuidInci(getuGuidInci()), null)>0)
		                        LogManager.getInstance().logInfo("Detalle SincRecogidasIncidencia " + getuGuidInci() + " eliminada");
	                    }
                    }
                }
                catch (Exception e)
                {
                    // As in getSincro, an exception drops only this row, and the cursor still
                    // advances.
                    LogManager.getInstance().logError("No se ha podido recuperar la incidencia de recogida: " + this.getuGuidEnvRec() + ", " + this.getuGuidInci(), e);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        
        return sincXml;
    }

    /**
     * Obtenemos el xml del nodo que le corresponde a cada incidencia de recogida.
     * <SINC_REC_INCIDENCIAS U_GUID='' U_GUID_REC='' V_NOM_FIC='' V_OBS='' T_IMAGEN='' />
     */
    @Override
    public String getFormatXml()
    {
        // Braces are removed from both GUIDs by the regex patterns "\\{" and "\\}", so "{A1-B2}"
        // is written as "A1-B2". For example, for GUIDs {A1} and {E9}, file f.jpg, observation
        // "ok" and image "QUJD", the result is <SINC_REC_INCIDENCIAS U_GUID='A1' U_GUID_REC='E9'
        // V_NOM_FIC='f.jpg' V_OBS='ok' T_IMAGEN='QUJD' />, with U_GUID taken from
        // DetalleIncidencias.U_GUID.
        return "<" + NODE + " " + DetalleIncidencias.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidInci()) + "'" +
                " U_GUID_REC='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidEnvRec()) + "'" +
                " V_NOM_FIC='" + getvNomFic() + "'" +
                " V_OBS='" + getvObs() + "'" +
                " T_IMAGEN='" + gettImagen() + "' />";
    }

    /**
     * @return the uGuidEnvRec
     */
    public String getuGuidEnvRec()
    {
        return uGuidEnvRec;
    }

    /**
     * @return the uGuidInci
     */
    public String getuGuidInci()
    {
        return uGuidInci;
    }

    /**
     * @param uGuidEnvRec the uGuidEnvRec to set
     */
    public void setuGuidEnvRec(String uGuidEnvRec)
    {
        // Set for each row by getSincro and getNodos just before getFormatXml reads it.
        this.uGuidEnvRec = uGuidEnvRec;
    }

    /**
     * @param uGuidInci the uGuidInci to set
     */
    public void setuGuidInci(String uGuidInci)
    {
        this.uGuidInci = uGuidInci;
    }
}

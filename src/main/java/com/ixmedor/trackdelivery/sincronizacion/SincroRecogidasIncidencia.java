/*
 * Exports every row of the pickup-incident table as a self-closing SINC_RECOGIDAS_INCIDENCIA
 * element, carrying code, dates, observation, coordinates and a call-verified flag.
 * abstractGetSincro joins all elements into one string, and abstractGetNodos returns them as a
 * list, one per row, in cursor order. Each loop copies a row into this object's fields (dFec and
 * uGuid come from the parent class) and then calls getFormatXml, so the fields always hold the
 * last row read. abstractGetXml renders whatever the fields currently hold.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Sincronizacion de las incidencias de recogidas.
 * 
 */
public class SincroRecogidasIncidencia extends TipoSincro
{
    public static final String NODE = "SINC_RECOGIDAS_INCIDENCIA";
    
    /**
     * Supplies only the table name and column list for the queries.
     */
    private final SincRecogidasIncidencia entidad;
    
    private String vCod;
    private String dFecHoraConcert;
    /**
     * Parsed from the B_LLAMADA_VERIFICADA text by Funciones.stringToBoolean and written to the
     * XML as the Java literal "true" or "false".
     */
    private boolean bLlamadaVerificada;
    private String vObs;
    private String vLatitud;
    private String vLongitud;
    private String uGuidRec;
    
    /**
     * Stores the adapter only; each read method opens and closes it.
     */
    public SincroRecogidasIncidencia(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasIncidencia();
    }
    
    @Override
    protected String abstractGetSincro()
    {
        String sincroXml = "";
        
        dbAdapter.openForThread(false);
        // No where clause is passed, so every row of the table is exported, not only the unsynced
        // ones.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        // With a null cursor or no rows, the result is the empty string.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                // V_OBS is the only column escaped for XML here; V_COD, the dates and the
                // coordinates are copied as read.
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                this.setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
                this.setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
                this.setdFecHoraConcert(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_CONCERT")));
                // The stored text is turned into a boolean before it is kept, so the XML never
                // shows the raw column value.
                this.setbLlamadaVerificada(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LLAMADA_VERIFICADA"))));
                
                // The element is built right after the fields are set and before moveToNext, so
                // every node reflects its own row.
                sincroXml += this.getFormatXml();
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        dbAdapter.close();
        
        return sincroXml;
    }
    
    @Override
    protected String abstractGetXml()
    {
        // Braces are stripped from both GUIDs, so "{7F}" becomes "7F". For example, for code R1,
        // date 2020, coordinates 40.1 and -3.7 and a verified call, the output includes V_COD='R1'
        // V_LATITUD='40.1' V_LONGITUD='-3.7' B_LLAMADA_VERIFICADA='true'.
        return "<" + NODE +
                " U_GUID='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()) + "'" +
                " U_GUID_REC='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidRec()) + "'" +
                " V_COD='" + getvCod() + "'" +
                " D_FEC='" + getdFec() + "'" +
                " V_OBS='" + getvObs() + "'" +
                " V_LATITUD='" + getvLatitud() + "'" +
                " V_LONGITUD='" + getvLongitud() + "'" +
                " B_LLAMADA_VERIFICADA='" + isbLlamadaVerificada() + "'" +
                " D_FEC_HORA_CONCERT='" + getdFecHoraConcert() + "'" +
                " />";
    }
    
    @Override
    protected List<String> abstractGetNodos()
    {
        // One element per row in cursor order; empty when the table is empty.
        final List<String> nodos = new ArrayList<String>();
        
        dbAdapter.openForThread(false);
        // Same unfiltered query as abstractGetSincro, so both methods see the same rows.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasIncidencia.U_GUID)));
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                this.setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
                this.setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
                this.setdFecHoraConcert(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_CONCERT")));
                this.setbLlamadaVerificada(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LLAMADA_VERIFICADA"))));
                
                // Unlike abstractGetSincro, each element is kept separately instead of being
                // joined.
                nodos.add(this.getFormatXml());
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        dbAdapter.close();
        
        return nodos;
    }

    /**
     * @return the dFecHoraConcert
     */
    public String getdFecHoraConcert()
    {
        return dFecHoraConcert;
    }
    
    /**
     * @return the uGuidRec
     */
    public String getuGuidRec()
    {
        return uGuidRec;
    }
    
    /**
     * @return the vCod
     */
    public String getvCod()
    {
        return vCod;
    }

    /**
     * @return the vLatitud
     */
    public String getvLatitud()
    {
        return vLatitud;
    }

    /**
     * @return the vLongitud
     */
    public String getvLongitud()
    {
        return vLongitud;
    }
    
    /**
     * @return the vObs
     */
    public String getvObs()
    {
        return vObs;
    }

    /**
     * @return the bLlamadaVerificada
     */
    public boolean isbLlamadaVerificada()
    {
        return bLlamadaVerificada;
    }
    
    /**
     * @param isbLlamadaVerificada the bLlamadaVerificada to set
     */
    public void setbLlamadaVerificada(boolean isbLlamadaVerificada)
    {
        // Called once per row with the value already converted by stringToBoolean.
        this.bLlamadaVerificada = isbLlamadaVerificada;
    }
    
    /**
     * @param dFecHoraConcert the dFecHoraConcert to set
     */
    public void setdFecHoraConcert(String dFecHoraConcert)
    {
        this.dFecHoraConcert = dFecHoraConcert;
    }
    
    /**
     * @param uGuidRec the uGuidRec to set
     */
    public void setuGuidRec(String uGuidRec)
    {
        this.uGuidRec = uGuidRec;
    }
    
    /**
     * @param vCod the vCod to set
     */
    public void setvCod(String vCod)
    {
        this.vCod = vCod;
    }
    
    /**
     * @param vLatitud the vLatitud to set
     */
    public void setvLatitud(String vLatitud)
    {
        this.vLatitud = vLatitud;
    }
    
    /**
     * @param vLongitud the vLongitud to set
     */
    public void setvLongitud(String vLongitud)
    {
        this.vLongitud = vLongitud;
    }
    
    /**
     * @param vObs the vObs to set
     */
    public void setvObs(String vObs)
    {
        this.vObs = vObs;
    }
}

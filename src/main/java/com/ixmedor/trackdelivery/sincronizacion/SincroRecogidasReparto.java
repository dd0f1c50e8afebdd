/*
 * Exports every row of the pickup-delivery link table as a self-closing SINC_RECOGIDAS_REPARTO
 * element, carrying its own GUID, the related U_GUID_REC and D_FEC. abstractGetSincro joins all
 * elements into one string, and abstractGetNodos returns one per row. Each row is copied into
 * uGuidRec and the inherited uGuid and dFec fields before getFormatXml is called, which
 * abstractGetXml renders from those fields.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincRecogidasReparto;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Sincronizacion de las recogidas de reparto.
 * 
 */
public class SincroRecogidasReparto extends TipoSincro
{
    public static final String NODE = "SINC_RECOGIDAS_REPARTO";
    
    private final SincRecogidasReparto entidad;
    
    /**
     * The pickup GUID of the current row, overwritten for every row read.
     */
    private String uGuidRec;
    
    /**
     * Stores the adapter only; each read method opens it and closes it again.
     */
    public SincroRecogidasReparto(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasReparto();
    }
    
    @Override
    protected String abstractGetSincro()
    {
        String sincroXml = "";
        
        dbAdapter.openForThread(false);
        // The unfiltered query returns every row; with a null or empty cursor the method returns
        // the empty string.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasReparto.U_GUID)));
                
                // The element is built before moveToNext, so it reflects the row just read.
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
        // Braces are removed from both GUIDs, and unlike the other exporters there is no space
        // before "/>". For example, GUIDs {1A} and {2B} with date 2022 give U_GUID_REC='2B'
        // D_FEC='2022'/>, with the first attribute named by SincRecogidasReparto.U_GUID.
        return "<" + NODE +
                " " + SincRecogidasReparto.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()) + "'" +
                " U_GUID_REC='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidRec()) + "'" +
                " D_FEC='" + getdFec() + "'" +
                "/>";
    }
    
    @Override
    protected List<String> abstractGetNodos()
    {
        final List<String> nodos = new ArrayList<String>();
        
        dbAdapter.openForThread(false);
        // Same unfiltered query as abstractGetSincro; the result is an empty list when there are
        // no rows.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                // The setters run in a different order than in abstractGetSincro; all three are
                // set before the element is built, so the output matches.
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasReparto.U_GUID)));
                this.setuGuidRec(cursor.getString(cursor.getColumnIndex("U_GUID_REC")));
                
                nodos.add(this.getFormatXml());
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        dbAdapter.close();
        
        return nodos;
    }
    
    /**
     * @return the uGuidRec
     */
    public String getuGuidRec()
    {
        return uGuidRec;
    }
    
    /**
     * @param uGuidRec the uGuidRec to set
     */
    public void setuGuidRec(String uGuidRec)
    {
        // Set per row by both read loops before getFormatXml reads it.
        this.uGuidRec = uGuidRec;
    }
}

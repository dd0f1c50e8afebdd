/*
 * Exports every row of the read-pickups table as a self-closing SINC_RECOGIDAS_LEIDAS element
 * carrying only the GUID and D_FEC. abstractGetSincro joins the elements into one string, and
 * abstractGetNodos returns one element per row. Both copy each row into the inherited uGuid and
 * dFec fields before calling getFormatXml, which abstractGetXml renders from those fields.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Sincronizacion de las recogidas leidas.
 * 
 */
public class SincroRecogidasLeidas extends TipoSincro
{
    public static final String NODE = "SINC_RECOGIDAS_LEIDAS";
    
    /**
     * Supplies only the table name and column list for the queries.
     */
    private final SincRecogidasLeidas entidad;
    
    public SincroRecogidasLeidas(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasLeidas();
    }
    
    @Override
    protected String abstractGetSincro()
    {
        String sincroXml = "";
        
        dbAdapter.openForThread(false);
        // The query has no filter, so every stored row is sent each time; a null or empty cursor
        // yields the empty string.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                // The GUID column name comes from SincRecogidasLeidas.U_GUID, the same constant
                // used as the attribute name in abstractGetXml.
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasLeidas.U_GUID)));
                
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
        // Braces are removed from the GUID, so a row {C3} with date 2021 becomes
        // <SINC_RECOGIDAS_LEIDAS U_GUID='C3' D_FEC='2021' />, assuming the constant's value is
        // U_GUID.
        return "<" + NODE +
                " " + SincRecogidasLeidas.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()) + "'" +
                " D_FEC='" + getdFec() + "'" +
                " />";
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
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasLeidas.U_GUID)));
                
                nodos.add(this.getFormatXml());
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        dbAdapter.close();
        
        return nodos;
    }
}

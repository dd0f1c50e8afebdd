/*
 * Exports every row of the completed-pickups table as a self-closing SINC_RECOGIDAS_REALIZADAS
 * element, carrying the recipient's name, DNI, observation, package count, weight, pickup type and
 * coordinates. abstractGetSincro joins all elements into one string, and abstractGetNodos returns
 * one per row. Each loop loads a row into this object's fields and then calls getFormatXml, so the
 * fields always hold the last row read. Text columns are XML-escaped as they are read, and
 * abstractGetXml writes them unchanged.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * Sincronizacion de las recogidas realizadas.
 * 
 */
public class SincroRecogidasRealizadas extends TipoSincro
{
    public static final String NODE = "SINC_RECOGIDAS_REALIZADAS";
    
    private final SincRecogidasRealizadas entidad;
    
    /**
     * The text fields already hold XML-escaped values when abstractGetXml uses them.
     */
    private String vDni;
    private String vNom;
    private String vObs;
    /**
     * Package count parsed from the escaped I_BUL text by Funciones.stringToInt.
     */
    private int iBul;
    /**
     * Read directly as a number from the cursor; written to the XML through Java's float-to-string
     * conversion.
     */
    private float fPeso;
    private String vTipoRec;
    private String vLatitud;
    private String vLongitud;
    
    /**
     * Stores the adapter only; each read method opens and closes it.
     */
    public SincroRecogidasRealizadas(DBAdapter dbAdapter)
    {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincRecogidasRealizadas();
    }
    
    @Override
    protected String abstractGetSincro()
    {
        String sincroXml = "";
        
        // Vamos a leer todos los registros de las recogidasRealizadas.
        dbAdapter.openForThread(false);
        // No selection is given, so every row is exported, not only the ones still to be synced.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        // Si el cursor se ha obtenido e posee mas de 0 datos..
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                // Escaping happens here, once per value; abstractGetXml adds no further escaping,
                // so values must be set through this path to stay valid inside the single-quoted
                // attributes.
                this.setvDni(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                this.setvNom(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                // I_BUL goes through the same escaping before stringToInt converts it, so the
                // result depends on how stringToInt handles text that is not a number.
                this.setiBul(Funciones.stringToInt(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("I_BUL")))));
                // F_PESO is read with getFloat rather than as text, so it is neither escaped nor
                // parsed by Funciones.
                this.setfPeso(cursor.getFloat(cursor.getColumnIndex("F_PESO")));
                this.setvTipoRec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TIPO_REC"))));
                this.setvLatitud(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_LATITUD"))));
                this.setvLongitud(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_LONGITUD"))));
                
                // The element is built before moveToNext so that it uses the current row's values.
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
        // Attributes come out in a fixed order, with V_NOM before V_DNI. Numbers use Java's
        // default text form, so iBul 3 and fPeso 2.5f give I_BUL='3' F_PESO='2.5', and a weight of
        // 4 gives '4.0'. Braces are removed from the GUID, so "{9A}" becomes "9A".
        return "<" + NODE +
                " " + SincRecogidasRealizadas.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()) + "'" +
                " V_NOM='" + getvNom() + "'" +
                " V_DNI='" + getvDni() + "'" +
                " V_OBS='" + getvObs() + "'" +
                " I_BUL='" + getiBul() + "'" +
                " D_FEC='" + getdFec() + "'" +
                " F_PESO='" + getfPeso() + "'" +
                " V_TIPO_REC='" + getvTipoRec() + "'" +
                " V_LATITUD='" + getvLatitud() + "'" +
                " V_LONGITUD='" + getvLongitud() + "'" +
                " />";
    }
    
    @Override
    protected List<String> abstractGetNodos()
    {
        final List<String> nodos = new ArrayList<String>();
        
        dbAdapter.openForThread(false);
        // Same unfiltered query as abstractGetSincro, so both methods return the same rows.
        final Cursor cursor = dbAdapter.query(true, this.entidad.getTable(), this.entidad.getFields(), null, null, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            
            while (cursor.isAfterLast() == false)
            {
                this.setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                this.setuGuid(cursor.getString(cursor.getColumnIndex(SincRecogidasRealizadas.U_GUID)));
                this.setvDni(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                this.setvNom(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                this.setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                // The setters run in a different order than in abstractGetSincro, but all of them
                // run before getFormatXml, so the output is the same.
                this.setvTipoRec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_TIPO_REC"))));
                this.setiBul(Funciones.stringToInt(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("I_BUL")))));
                this.setfPeso(cursor.getFloat(cursor.getColumnIndex("F_PESO")));
                this.setvLatitud(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_LATITUD"))));
                this.setvLongitud(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_LONGITUD"))));
                
                // Each element is kept separately instead of being joined.
                nodos.add(this.getFormatXml());
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        dbAdapter.close();
        
        return nodos;
    }

    /**
     * @return the fPeso
     */
    public float getfPeso()
    {
        return fPeso;
    }

    /**
     * @return the iBul
     */
    public int getiBul()
    {
        return iBul;
    }
    
    /**
     * @return the vDni
     */
    public String getvDni()
    {
        return vDni;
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
     * @return the vNom
     */
    public String getvNom()
    {
        return vNom;
    }
    
    /**
     * @return the vObs
     */
    public String getvObs()
    {
        return vObs;
    }
    
    /**
     * @return the vTipoRec
     */
    public String getvTipoRec()
    {
        return vTipoRec;
    }
    
    /**
     * @param fPeso the fPeso to set
     */
    public void setfPeso(float fPeso)
    {
        this.fPeso = fPeso;
    }
    
    /**
     * @param iBul the iBul to set
     */
    public void setiBul(int iBul)
    {
        this.iBul = iBul;
    }
    
    /**
     * @param vDni the vDni to set
     */
    public void setvDni(String vDni)
    {
        this.vDni = vDni;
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
     * @param vNom the vNom to set
     */
    public void setvNom(String vNom)
    {
        this.vNom = vNom;
    }
    
    /**
     * @param vObs the vObs to set
     */
    public void setvObs(String vObs)
    {
        this.vObs = vObs;
    }
    
    /**
     * @param vTipoRec the vTipoRec to set
     */
    public void setvTipoRec(String vTipoRec)
    {
        this.vTipoRec = vTipoRec;
    }
}

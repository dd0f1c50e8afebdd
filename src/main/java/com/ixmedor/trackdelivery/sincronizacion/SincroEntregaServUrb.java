/*
 * Reads every row of the table named by a SincEntregaServUrb entity and turns each row into one
 * self-closing SINC_ENTREGA_SERV_URB XML element. The two readers differ only in returning the
 * elements joined into one string or as a list. For each cursor row, the setters load the name,
 * ID, notes, delivery timestamp and GUID into the instance fields. The inherited getFormatXml then
 * produces the row's element, which abstractGetXml builds from those fields.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEntregaServUrb;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaServUrb extends TipoSincro {

	public static final String NODE = "SINC_ENTREGA_SERV_URB";
	
	/**
	 * Final and created in the constructor; its table name and field list drive both queries.
	 */
	private final SincEntregaServUrb entidad;
	
	/**
	 * Per-row values that each row overwrites; after a read they keep the last row's data.
	 */
	private String vNomEntr;
	private String vDniEntr;
	private String vObsEntr;
	private String dFecHoraEntr;
	
	public SincroEntregaServUrb(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincEntregaServUrb();
	}

	@Override
	protected String abstractGetSincro() {
		// Returned empty when no rows are found.
		String sincro = "";

		// Opened here and closed after the cursor at the end of the method.
		dbAdapter.openForThread(true);
		Cursor c=dbAdapter.query(true,entidad.getTable(),entidad.getFields(),
									  null, //where
									  null,
									  null, //groupby
									  null, //having
									  null, //orderby
									  null);//limit
		if (c != null && c.getCount()>0) {
			c.moveToFirst();
			while(!c.isAfterLast()){
				// The three text columns pass through reemplazarCaracteresXml before
				// abstractGetXml places them in single-quoted attributes. The timestamp and GUID
				// are stored as read.
				setvDniEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_ENTR"))));
				setvNomEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_ENTR"))));
				setvObsEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_ENTR"))));
				setdFecHoraEntr(c.getString(c.getColumnIndex("D_FEC_HORA_ENTR")));
				setuGuid(c.getString(c.getColumnIndex(SincEntregaServUrb.U_GUID)));
				// All five fields for this row are set before this call, which is what the element
				// is built from.
				sincro += getFormatXml();
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return sincro;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> nodos=new ArrayList<String>();
		dbAdapter.openForThread(true);
		// Null trailing arguments read every row in no guaranteed order.
		Cursor c=dbAdapter.query(true,entidad.getTable(),entidad.getFields(),
								  null, //where
								  null,
								  null, //groupby
								  null, //having
								  null, //orderby
								  null);//limit
		if (c != null && c.getCount()>0) {
			c.moveToFirst();
			while(!c.isAfterLast()){
				// The setters run in a different order here than in abstractGetSincro. This makes
				// no difference, because every field is set before getFormatXml is called.
				setdFecHoraEntr(c.getString(c.getColumnIndex("D_FEC_HORA_ENTR")));
				setuGuid(c.getString(c.getColumnIndex(SincEntregaServUrb.U_GUID)));
				setvDniEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI_ENTR"))));
				setvNomEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM_ENTR"))));
				setvObsEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS_ENTR"))));
				nodos.add(getFormatXml());
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return nodos;
	}

	@Override
	protected String abstractGetXml() {
		// A null String field prints as null inside its quotes. For example, a GUID of {9F}
		// becomes the value 9F.
		String nodo = "<"+SincroEntregaServUrb.NODE
				
				// GUID without braces
				+" "+SincEntregaServUrb.U_GUID
				+"='"+Funciones.reemplazarCadenas(
						new String[] {"\\{", "\\}"},
						"",
						getuGuid()) +"'"
			
				+" V_NOM_ENTR"
				+"='"+getvNomEntr()+"'"
				
				+" V_DNI_ENTR"
				+"='"+getvDniEntr()+"'"
				
				+" V_OBS_ENTR"
				+"='"+getvObsEntr()+"'"
				
				+" D_FEC_HORA_ENTR"
				+"='"+getdFecHoraEntr()+"'"
				
				+" />";
		
		return nodo;
	}

	public String getdFecHoraEntr() {
		return dFecHoraEntr;
	}

	public String getvDniEntr() {
		return vDniEntr;
	}

	public String getvNomEntr() {
		return vNomEntr;
	}

	public String getvObsEntr() {
		return vObsEntr;
	}

	public void setdFecHoraEntr(String dFecHoraEntr) {
		this.dFecHoraEntr = dFecHoraEntr;
	}

	public void setvDniEntr(String vDniEntr) {
		this.vDniEntr = vDniEntr;
	}

	public void setvNomEntr(String vNomEntr) {
		this.vNomEntr = vNomEntr;
	}

	public void setvObsEntr(String vObsEntr) {
		this.vObsEntr = vObsEntr;
	}
}

/*
 * Builds the list of pending envíos and recogidas for one pair of point codes. It runs a single
 * UNION ALL query on the local database and turns each row into a RepartoBePudo. The column
 * aliases I_TIPO, V_COD_SERVICIO, V_COD_REC and U_GUID written by getQuery are the same names
 * obtenerRepartos reads back, so the two must change together. Rows from ENVIOS are tagged 'E' and
 * rows from RECOGIDAS 'R'. Each branch drops records already in its sync tables and keeps the rest
 * by state and by comparing the newest incidence date with the newest reparto date.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;

public class RepartoBePudo {
	private String strGuidRep;
	private String strCodRep;
	/**
	 * Holds 'E' for rows from ENVIOS and 'R' for rows from RECOGIDAS when built by
	 * obtenerRepartos.
	 */
	private String strTipoRep;
	/**
	 * Empty for 'E' rows, because the envío branch selects '' as V_COD_REC.
	 */
	private String strCodRec;
	/**
	 * Neither the constructor nor obtenerRepartos sets it, so it stays false until setLeido is
	 * called.
	 */
	private boolean boLeido;
	
	
	public String getCodRec() {
		return strCodRec;
	}

	public void setCodRec(String strCodRec) {
		this.strCodRec = strCodRec;
	}

	public String getCodRep() {
		return strCodRep;
	}

	public void setCodRep(String strCodRep) {
		this.strCodRep = strCodRep;
	}

	public String getGuidRep() {
		return strGuidRep;
	}

	public void setGuidRep(String strGuidRep) {
		this.strGuidRep = strGuidRep;
	}

	public String getTipoRep() {
		return strTipoRep;
	}

	public void setTipoRep(String strTipoRep) {
		this.strTipoRep = strTipoRep;
	}	
	
	public boolean isLeido() {
		return boLeido;
	}
	
	public void setLeido(boolean boLeido) {
		this.boLeido = boLeido;
	}
	
	/**
	 * The argument order is guid, service code, type, recogida code, the same order in which
	 * obtenerRepartos reads the columns.
	 */
	public RepartoBePudo(String strGuidRep, String strCodRep, String strTipoRep, String strCodRec)
	{
		this.strGuidRep = strGuidRep;
		this.strCodRep = strCodRep;
		this.strTipoRep = strTipoRep;
		this.strCodRec = strCodRec;
	}
	
	public static ArrayList<RepartoBePudo> obtenerRepartos(Context context, String strCodPudo, String strIdPudo)
	{
		// The result is an empty list, not null, when the cursor is null or has no rows.
		ArrayList<RepartoBePudo> listaRepartos = new ArrayList<RepartoBePudo>();
		RepartoBePudo repartoBePudo = null;

		PDACliente.getInstanceDBAdapter(context).open(false);
		Cursor c = PDACliente.getInstanceDBAdapter(context).query(getQuery(strCodPudo, strIdPudo));

		if(c != null){
			if(c.getCount()>0){
				c.moveToFirst();

				while(!c.isAfterLast()){
					// Columns are looked up by the aliases from getQuery, and getColumnIndex
					// returns -1 for a name the query does not produce. Before it is stored, the
					// GUID is passed through Funciones.reemplazarCadenas with the patterns for '{'
					// and '}' and an empty replacement.
					repartoBePudo = new RepartoBePudo(Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", c.getString(c.getColumnIndex("U_GUID"))),
													  c.getString(c.getColumnIndex("V_COD_SERVICIO")),
													  c.getString(c.getColumnIndex("I_TIPO")),
													  c.getString(c.getColumnIndex("V_COD_REC")));				

					listaRepartos.add(repartoBePudo);

					// This advance is what lets the loop reach isAfterLast, after each row has
					// been visited once in query order.
					c.moveToNext();
				}	
			}

			c.close();
		}

		return listaRepartos;
	}
	
	// Doubles single quotes so the value can be embedded in a SQL literal; null stays null
	private static String escaparSql(String strValor)
	{
		return strValor == null ? null : strValor.replace("'", "''");
	}
	
	/**
	 * Stacks two SELECTs that share the same four aliases, with envío rows first. In the 'R'
	 * branch, V_COD_SERVICIO takes characters 1–6 and 13–22 of V_COD_ENV, so
	 * 'AAAAAABBBBBBCCCCCCCCCC' gives 'AAAAAACCCCCCCCCC'. A recogida in SINC_RECOGIDAS_REALIZADAS
	 * is dropped. With state EstAsigRepR, EstLeido or EstCanalizaPudo it is kept when it has no
	 * incidence or its latest incidence is not later than its latest reparto. With any other
	 * state, it needs SINC_RECOGIDAS_LEIDAS plus that same test, or, without it, a reparto newer
	 * than any incidence.
	 */
	public static String getQuery(String strCodPudo, String strIdPudo)
	{
		// Both codes go inside quotes in each branch; a null code becomes the text null inside the
		// quotes.
		String strCodPudoSql = escaparSql(strCodPudo);
		String strIdPudoSql = escaparSql(strIdPudo);
		
		// The 'E' branch writes V_COD_AGE_CARGO followed directly by V_ALBARAN as V_COD_SERVICIO.
		// It needs a state among the VAR_GEN values named EstAsigRep or EstCanalizaPudo and no row
		// in either entrega sync table. Together, the two OR'd date tests keep an envío with no
		// incidence, or whose latest incidence is not later than its latest reparto. An incidence
		// newer than the last reparto drops the row, and so does any incidence with no reparto at
		// all.
		return "Select 'E' AS I_TIPO, " +
							" E.V_COD_AGE_CARGO||''||" +
							" E.V_ALBARAN AS V_COD_SERVICIO," +
							" '' AS V_COD_REC," +
							" E." + Envios.U_GUID + " AS U_GUID" +
							" from ENVIOS E " +
							" where E.V_COD_PUDO = '" + strCodPudoSql + "' and E.V_ID_PUDO = '" + strIdPudoSql + "' " +
							" and not exists (select SEE." + SincEntregaEnvios.U_GUID +
							" from SINC_ENTREGA_ENVIOS SEE " +
							" where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID + ")" +
							" and not exists (select SEEP." + SincEntregaEnviosParcial.U_GUID +
							" from SINC_ENTREGA_ENVIOS_PARCIAL SEEP " +
							" where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + ")" +
							" and ((E.V_COD_TIPO_EST in(Select V_VALOR from VAR_GEN where V_NOM in('EstAsigRep','EstCanalizaPudo'))" +
							" and not exists (select SEI.U_GUID_ENV" +
							" from ( select SEI2.D_FEC, SEI2.U_GUID_ENV" +
							" from SINC_ENVIOS_INCIDENCIA SEI2 " +
							" where SEI2.U_GUID_ENV = E." + Envios.U_GUID +
							" order by D_FEC desc limit 1 ) as SEI" + 
							" left join (select SER2.D_FEC, SER2.U_GUID_ENV" +
							" from SINC_ENVIOS_REPARTO SER2 " +
							" where SER2.U_GUID_ENV = E." + Envios.U_GUID +
							" order by D_FEC desc limit 1 ) as SER on SEI.U_GUID_ENV = SER.U_GUID_ENV" +
							" where SEI.D_FEC > SER.D_FEC or ifNull(SER.D_FEC, 0) = 0) ) or (" +
							" E.V_COD_TIPO_EST in(Select V_VALOR from VAR_GEN where V_NOM in('EstAsigRep','EstCanalizaPudo'))" +
							" and exists (select SER.U_GUID_ENV" +
							" from ( select SER2.D_FEC, SER2.U_GUID_ENV" +
							" from SINC_ENVIOS_REPARTO SER2 " + 
							" where SER2.U_GUID_ENV = E." + Envios.U_GUID +
							" order by D_FEC desc limit 1 ) as SER" +
							" left join (select SEI2.D_FEC, SEI2.U_GUID_ENV" +
							" from SINC_ENVIOS_INCIDENCIA SEI2 " +
							" where SEI2.U_GUID_ENV = E." + Envios.U_GUID +
							" order by D_FEC desc limit 1 ) as SEI on SER.U_GUID_ENV = SEI.U_GUID_ENV" +
							" where SER.D_FEC > SEI.D_FEC or ifNull(SEI.D_FEC, 0) = 0) ))" +
							
							" union all "+
							
							"Select 'R' AS I_TIPO, " +
							" (substr(R.V_COD_ENV, 1, 6) || substr(R.V_COD_ENV, 13, 10)) " +
							" AS V_COD_SERVICIO, R.V_COD AS V_COD_REC, R." + Recogidas.U_GUID + " AS U_GUID" +
							" from RECOGIDAS R " +
							" where V_COD_PUDO = '" + strCodPudoSql + "' and V_ID_PUDO = '" + strIdPudoSql + "' "+
							" and not exists(select SRR." + SincRecogidasRealizadas.U_GUID +
							" from SINC_RECOGIDAS_REALIZADAS SRR " +
							" where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") "+
							
							" and ( (R.V_COD_TIPO_EST in(Select V_VALOR from VAR_GEN where V_NOM in('EstAsigRepR','EstLeido', 'EstCanalizaPudo')) and"+
							" not exists ( select SRI.U_GUID_REC" +
							" from ( select SRI2.D_FEC, SRI2.U_GUID_REC" +
							" from SINC_RECOGIDAS_INCIDENCIA SRI2 where SRI2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRI" +
							" left join (select SRR2.D_FEC, SRR2.U_GUID_REC" +
							" from SINC_RECOGIDAS_REPARTO SRR2 where SRR2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRR on SRI.U_GUID_REC = SRR.U_GUID_REC" +
							" where SRI.D_FEC > SRR.D_FEC or ifNull(SRR.D_FEC, 0) = 0) )"+
							" or "+
							
							"(R.V_COD_TIPO_EST not in(Select V_VALOR from VAR_GEN where V_NOM in('EstAsigRepR','EstLeido', 'EstCanalizaPudo')) and"+
							" ((exists (select SRL." + SincRecogidasLeidas.U_GUID +
							" from SINC_RECOGIDAS_LEIDAS SRL"+
							" where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ") and"+
							" not exists ( select SRI.U_GUID_REC" +
							" from ( select SRI2.D_FEC, SRI2.U_GUID_REC" +
							" from SINC_RECOGIDAS_INCIDENCIA SRI2 where SRI2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRI" +
							" left join (select SRR2.D_FEC, SRR2.U_GUID_REC" +
							" from SINC_RECOGIDAS_REPARTO SRR2 where SRR2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRR on SRI.U_GUID_REC = SRR.U_GUID_REC" +
							" where SRI.D_FEC > SRR.D_FEC or ifNull(SRR.D_FEC, 0) = 0) ) "+
							" or"+
							" (not exists (select SRL." + SincRecogidasLeidas.U_GUID +
							" from SINC_RECOGIDAS_LEIDAS SRL"+
							" where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ") and "+
							" exists (select SRR.U_GUID_REC" +
							" from ( select SRR2.D_FEC, SRR2.U_GUID_REC" +
							" from SINC_RECOGIDAS_REPARTO SRR2 where SRR2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRR" +
							" left join ( select SRI2.D_FEC, SRI2.U_GUID_REC" +
							" from SINC_RECOGIDAS_INCIDENCIA SRI2 where SRI2.U_GUID_REC = R." + Recogidas.U_GUID +
							" order by D_FEC desc limit 1 ) as SRI on SRR.U_GUID_REC = SRI.U_GUID_REC" +
							" where SRR.D_FEC > SRI.D_FEC or ifNull(SRI.D_FEC, 0) = 0) )"+								
							" ) ))";
	}
}

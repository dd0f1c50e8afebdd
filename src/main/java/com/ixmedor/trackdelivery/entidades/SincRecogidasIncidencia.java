/*
 * Maps one row of SINC_RECOGIDAS_INCIDENCIA, an incident on a pickup. It holds a code, a date, the
 * GUID of the pickup it refers to, its own GUID, notes, coordinates, an arranged date-time and a
 * verified-call flag, all handed to the Entidad base class. Static helpers build a GUID delete
 * clause and the File for the folder that holds the incident images.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.File;

public class SincRecogidasIncidencia extends Entidad{

	public static final String TABLE = "SINC_RECOGIDAS_INCIDENCIA";

	public static final String V_COD="V_COD";
	public static final String D_FEC="D_FEC";
	public static final String U_GUID_REC="U_GUID_REC";
	public static final String V_OBS = "V_OBS";
	public static final String V_LATITUD="V_LATITUD";
	public static final String V_LONGITUD="V_LONGITUD";
	public static final String D_FEC_HORA_CONCERT = "D_FEC_HORA_CONCERT";
    public static final String B_LLAMADA_VERIFICADA = "B_LLAMADA_VERIFICADA";

	private String vCod;
	private String dFec;
	/**
	 * GUID of the related pickup, kept apart from the inherited U_GUID that identifies this row.
	 */
	private String uGuidRec;
	private String vObs;
	private String vLatitud;
	private String vLongitud;
	private String dFecHoraConcert;
    /**
     * A primitive boolean, so it defaults to false when never set.
     */
    private boolean bLlamadaVerifica;

	@Override
	protected ContentValues getAbstractValues() {

		// Writes nine columns in the order of getAbstractFields, both U_GUID_REC and U_GUID
		// included.
		ContentValues lValores = new ContentValues();
		lValores.put(V_COD, getvCod());
		lValores.put(D_FEC, getdFec());
		lValores.put(U_GUID_REC, getuGuidRec());
		lValores.put(U_GUID, getuGuid());
		lValores.put(V_OBS, getvObs());
		lValores.put(V_LATITUD, getvLatitud());
		lValores.put(V_LONGITUD, getvLongitud());
		lValores.put(D_FEC_HORA_CONCERT, getdFecHoraConcert());
        // ContentValues keeps this as a Boolean, not as text.
        lValores.put(B_LLAMADA_VERIFICADA, isbLlamadaVerifica());
        return lValores;
	}

    @Override
    protected String[] getAbstractFields() {
        // Must stay in step with getAbstractValues: the same nine columns, in the same order.
        return new String[]{V_COD, D_FEC, U_GUID_REC, U_GUID, V_OBS, V_LATITUD, V_LONGITUD, D_FEC_HORA_CONCERT, B_LLAMADA_VERIFICADA};
    }

	@Override
	protected String getAbstractWhere() {
		// The % wildcards match any U_GUID that contains this object's GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}

	public String getdFecHoraConcert() {
		return dFecHoraConcert;
	}

	public String getuGuidRec() {
		return uGuidRec;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public String getvObs() {
		return vObs;
	}

	public void setdFec(String pDFec) {
		this.dFec = pDFec;
	}

	public void setdFecHoraConcert(String dFecHoraConcert) {
		this.dFecHoraConcert = dFecHoraConcert;
	}

	public void setuGuidRec(String pUGuidRec) {
		this.uGuidRec = pUGuidRec;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvLatitud(String pVLatitud) {
		this.vLatitud = pVLatitud;
	}

	public void setvLongitud(String pVLongitud) {
		this.vLongitud = pVLongitud;
	}

	public void setvObs(String pVObs) {
		this.vObs = pVObs;
	}


	/**
	 * Builds the same substring clause from a passed GUID. It matches on U_GUID, not on
	 * U_GUID_REC.
	 */
	public static String getWhereDelete(String lUGuid) {
		return U_GUID + " like '%" + lUGuid + "%'";
	}

	/**
	 * Returns a File under DinaActivity.getDirExternal with the given folder name. Constructing
	 * the File does not create the directory on disk.
	 */
	public static File getDirImagenes() {

        return new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "incidenciasRecogidas");
    }

    public boolean isbLlamadaVerifica() {
        return bLlamadaVerifica;
    }

    public void setbLlamadaVerifica(boolean bLlamadaVerifica) {
        this.bLlamadaVerifica = bLlamadaVerifica;
    }
}

/*
 * Predefined message with a code and a description, stored in MSG_PRED and located by the
 * inherited U_GUID.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class MsgPred extends Entidad{

	public static final String TABLE = "MSG_PRED";
	
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	
	private String vCod;
	private String vDes;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();

		values.put(V_COD, this.getvCod());
		values.put(V_DES, this.getvDes());
		// U_GUID and getuGuid come from Entidad, not from this class.
		values.put(U_GUID, this.getuGuid());

		return values;
	}
	
	@Override
	protected String[] getAbstractFields() {
		// Lists only V_COD and V_DES; U_GUID, though written by getAbstractValues, is not among
		// them.
		String res[] = new String[2];
		res[0] = V_COD;
		res[1] = V_DES;
		return res;
	}
	
	@Override
	protected String getAbstractWhere() {
		return "U_GUID like '" + this.getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvDes() {
		return vDes;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
}

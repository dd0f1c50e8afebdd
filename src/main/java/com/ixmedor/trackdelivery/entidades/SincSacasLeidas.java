/*
 * Records a bag (saca) read at a reading point, with agency code, bag id, point code and read
 * timestamp, for synchronisation through SINC_SACAS_LEIDAS. Besides the usual Entidad hooks for
 * table, columns, row values and a guid-based where clause, it has a static helper. The helper
 * counts pending rows by opening the shared PDACliente database adapter, querying, and closing the
 * adapter again.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.PDACliente;

/**
 * Entidad que representa la sincronización de datos de las sacas que se hayan leído en una ruta.
 */
public class SincSacasLeidas extends Entidad {
	public static final String TABLE = "SINC_SACAS_LEIDAS";

	public static final String V_COD_AGE = "V_COD_AGE";
	public static final String V_ID_SACA = "V_ID_SACA";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
	public static final String D_FEC_HORA_LEC = "D_FEC_HORA_LEC";

	private String vCodAge;
	private String vIdSaca;
	private String vCodPunLec;
	private String dFecHoraLec;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_COD_AGE, this.getvCodAge());
		initialValues.put(V_ID_SACA, this.getvIdSaca());
		initialValues.put(V_COD_PUN_LEC, this.getvCodPunLec());
		initialValues.put(D_FEC_HORA_LEC, this.getdFecHoraLec());
		initialValues.put(U_GUID, this.getuGuid());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_COD_AGE, V_ID_SACA, V_COD_PUN_LEC, D_FEC_HORA_LEC, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// Same guid substring match as the other sync entities: guid x1 gives U_GUID like '%x1%'.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	/**
	 * Método que devuelve el número de sincronizaciones de SINC_SACAS_LEIDAS
	 * (número de SACAS_LEIDAS que hay que sincronizar)
	 * @return	El número de sacas a sincronizar.
	 */
	public static int getSacasLeidas(Context context) {
		// Stays 0 if the open or the query throws, because the exception is swallowed, or if the
		// query returns null.
		int count = 0;
		Cursor datos = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Only the row count matters, so a single column is selected; the count equals the
			// number of bags still to be synchronised.
			datos = PDACliente.getInstanceDBAdapter(context).query("Select V_ID_SACA from SINC_SACAS_LEIDAS");

		} catch (Exception e) {
		} finally {
			try {
				// Closing in finally releases the adapter even when open or query fails; a failure
				// while closing is ignored.
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
			}

		}
		if (datos != null) {
			// The cursor is closed right after its rows are counted, whatever the count.
			count = datos.getCount();
			datos.close();
		}

		return count;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFecHoraLec() {
		return dFecHoraLec;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public String getvIdSaca() {
		return vIdSaca;
	}

	public void setdFecHoraLec(String dFecHoraLec) {
		this.dFecHoraLec = dFecHoraLec;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public void setvIdSaca(String vIdSaca) {
		this.vIdSaca = vIdSaca;
	}

}

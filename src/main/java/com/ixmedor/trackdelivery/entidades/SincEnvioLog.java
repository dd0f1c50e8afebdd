/*
 * Maps SINC_ENVIO_LOG rows (send time, device serial, guid) for the Entidad base class. The static
 * registraEnvioLog skips the instance fields entirely. It builds its own ContentValues from the
 * clock, shifted by the configured app-to-server time difference, and from the device's
 * ANDROID_ID. It then inserts them through the shared DBAdapter and logs whether the insert
 * worked.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.Date;

public class SincEnvioLog extends Entidad{
	public static final String TABLE="SINC_ENVIO_LOG";
	public static final String D_FEC_HORA_ENVIO_LOG="D_FEC_HORA_ENVIO_LOG";
	public static final String V_SERIAL="V_SERIAL";
	
	public static final String D_FECHA_LOG = "D_FECHA_LOG";
	public static final String ENVIO_LOG = "SIS_ENVIO_LOG";
	
	private String dFecHoraEnvioLog;
	private String vSerial;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values=new ContentValues();
		values.put(D_FEC_HORA_ENVIO_LOG, getdFecHoraEnvioLog());
		values.put(V_SERIAL, getvSerial());
		values.put(U_GUID, getuGuid());
		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[]{D_FEC_HORA_ENVIO_LOG,V_SERIAL,U_GUID};
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}
	
	/**
	 * guidTablet becomes the new row's U_GUID. config must not be null, because its time
	 * difference is read on every call.
	 */
	public static void registraEnvioLog(Context context, Configuracion config, String guidTablet) {
		ContentValues values = new ContentValues();

		values.put(U_GUID,guidTablet);

		// The difference is added as milliseconds to the current time. With a difference of 5000,
		// a device time of 10:00:00 is stored as 10:00:05, in dd/MM/yyyy HH:mm:ss form.
		values.put(D_FEC_HORA_ENVIO_LOG,
		Funciones.dateToString((new Date(System.currentTimeMillis()+config.getDiferenciaTiempoAppYServer())),
		"dd/MM/yyyy HH:mm:ss"));

		// The serial is the Settings.Secure ANDROID_ID, read through the given context's content
		// resolver.
		values.put(V_SERIAL, Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));

		DBAdapter dbHelper =
		PDACliente.getInstanceDBAdapter(context);

		long resInsert =
		dbHelper.insert(SincEnvioLog.TABLE,null,values);

		// A result of -1 is treated as a failed insert; it is only logged, and the method returns
		// normally either way.
		if (resInsert == -1) {
			LogManager.getInstance().logError("No se ha podido registrar el envio de log.");
		} else {
			LogManager.getInstance().logInfo("Registrado envío de log.");
		}
	}

	/**
	 * @return the dFecHoraEnvioLog
	 */
	public String getdFecHoraEnvioLog() {
		return dFecHoraEnvioLog;
	}

	/**
	 * @return the vSerial
	 */
	public String getvSerial() {
		return vSerial;
	}

	/**
	 * @param dFecHoraEnvioLog the dFecHoraEnvioLog to set
	 */
	public void setdFecHoraEnvioLog(String dFecHoraEnvioLog) {
		this.dFecHoraEnvioLog = dFecHoraEnvioLog;
	}

	/**
	 * @param vSerial the vSerial to set
	 */
	public void setvSerial(String vSerial) {
		this.vSerial = vSerial;
	}
	
	
}

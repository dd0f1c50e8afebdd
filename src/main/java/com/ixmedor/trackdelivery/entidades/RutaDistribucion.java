/*
 * Maps a row of RUTAS_DISTRIBUCION to an entity, and the four overridden hooks give Entidad its
 * columns, values and row filter. Two static lookups also read the local database directly.
 * getRutaDistribucion picks the single route whose postal-code range covers a code and whose
 * service type fits, and isRutaDistribucion only checks that a route code exists. Both open the
 * PDACliente adapter before querying and close it in finally. They log failures through LogManager
 * instead of throwing, so callers get null or false.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

public class RutaDistribucion extends Entidad {

	public static final String TABLE = "RUTAS_DISTRIBUCION";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String V_DES_2 = "V_DES_2";
	public static final String V_COD_GRUPO_RUTA_DIS = "V_COD_GRUPO_RUTA_DIS";
	public static final String V_DES_GRUPO_RUTA_DIS = "V_DES_GRUPO_RUTA_DIS";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";

	private String vCod;
	private String vDes;
	private String VDes2;
	private String vCodGrupoRutaDis;
	private String vDesGrupoRutaDis;
	private String vCodPunLec;

	/**
	 * Keys match getAbstractFields one to one, so a new column needs an entry in both methods.
	 */
	@Override
	protected ContentValues getAbstractValues() {

		ContentValues valores = new ContentValues();

		valores.put(V_COD, getvCod());
		valores.put(V_DES, getvDes());
		valores.put(V_DES_2, getVDes2());
		valores.put(V_COD_GRUPO_RUTA_DIS, getvCodGrupoRutaDis());
		valores.put(V_DES_GRUPO_RUTA_DIS, getvDesGrupoRutaDis());
		valores.put(V_COD_PUN_LEC, getvCodPunLec());
		valores.put(U_GUID, getuGuid());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {

		String[] campos = new String[] { V_COD, V_DES, V_DES_2, V_COD_GRUPO_RUTA_DIS, V_DES_GRUPO_RUTA_DIS,
				V_COD_PUN_LEC, U_GUID };

		return campos;
	}

	@Override
	protected String getAbstractWhere() {

		// With no % wildcards the LIKE compares the whole GUID, unlike the substring match used by
		// the Sinc entities.
		return "U_GUID like '" + getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/** Duplica las comillas simples para poder incluir el valor en un literal SQL. */
	private static String escaparComillas(String valor) {
		// A null stays null, and Java string concatenation then writes it as the text null inside
		// the quotes; for example A'B becomes A''B.
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Obtención de la ruta de distribución (retorno == null si no tiene permitida la
	 * distribución).
	 * 
	 * @param cp        Código postal.
	 * @param tipoServV Código del tipo de servicio.
	 */
	public static RutaDistribucion getRutaDistribucion(Context ctx, String cp, String tipoServV) {
		// Stays null unless the query returns a row, and that is also the result when any step
		// throws.
		RutaDistribucion rutaDist = null;
		Cursor cursor = null;

		try {
			PDACliente.getInstanceDBAdapter(ctx).open(false);

			String cpSql = escaparComillas(cp);
			String tipoServSql = escaparComillas(tipoServV);

			// The inner join keeps only routes that have a postal-code range. The range test
			// compares text, so 28005 passes for 28000 to 28999. The left join keeps routes with
			// no service-type rows, and ifNull turns their missing type into an empty string,
			// which passes the second test. A route whose only types differ from tipoServV is
			// dropped. Descending order with limit 1 prefers a specific match: for type X, both a
			// route typed X and an untyped route pass, X sorts before NULL, and the typed route
			// wins.
			String query = "select RD." + RutaDistribucion.V_COD + ", RD." + RutaDistribucion.V_DES + ", RD."
					+ RutaDistribucion.V_DES_2 + ", RD." + RutaDistribucion.V_COD_GRUPO_RUTA_DIS + ", RD."
					+ RutaDistribucion.V_DES_GRUPO_RUTA_DIS + ", RD." + RutaDistribucion.V_COD_PUN_LEC + " from "
					+ RutaDistribucion.TABLE + " RD left join " + "RUTAS_DIS_TIPO_SERV" + " RDTS "
					+ "  on RDTS." + "V_COD_RUT_DIS" + " = RD." + RutaDistribucion.V_COD + " inner join "
					+ "RUTAS_DIS_CP" + " RDCP " + "  on RDCP." + "V_COD_RUT_DIS" + " = RD."
					+ RutaDistribucion.V_COD + " where (RDCP." + "V_CP_INI" + " <= '" + cpSql + "' and RDCP."
					+ "V_CP_FIN" + " >= '" + cpSql + "')" + "and (ifNull(RDTS." + "V_COD_TIPO_SERV"
					+ ",'') = '" + tipoServSql + "' or ifNull(" + "RDTS." + "V_COD_TIPO_SERV"
					+ ",'') = '') " + "order by RDTS." + "V_COD_TIPO_SERV" + " desc limit 1";

			cursor = PDACliente.getInstanceDBAdapter(ctx).query(query);

			if (cursor != null) {
				// Only the first row is read, and the limit makes it the only one.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					rutaDist = new RutaDistribucion();

					// Each column is read through Funciones.isNull with an empty-string default
					// before being stored.
					rutaDist.setvCod(Funciones.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_COD)), ""));
					rutaDist.setvDes(Funciones.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_DES)), ""));
					rutaDist.setVDes2(Funciones.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_DES_2)), ""));
					rutaDist.setvCodGrupoRutaDis(Funciones
							.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_COD_GRUPO_RUTA_DIS)), ""));
					rutaDist.setvDesGrupoRutaDis(Funciones
							.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_DES_GRUPO_RUTA_DIS)), ""));
					rutaDist.setvCodPunLec(
							Funciones.isNull(cursor.getString(cursor.getColumnIndex(RutaDistribucion.V_COD_PUN_LEC)), ""));

				}
				cursor.close();
			}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la ruta de distribución", e);
		} finally {
			try {
				// Runs even after a failure so the adapter opened above is released; errors while
				// closing are only logged.
				PDACliente.getInstanceDBAdapter(ctx).close();
			} catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}

		return rutaDist;
	}

	/**
	 * Comprueba si un código de ruta corresponde a una ruta de distribución
	 */
	public static boolean isRutaDistribucion(Context ctx, String vCodRuta) {
		boolean isRuta = false;
		Cursor cursor = null;

		try {
			PDACliente.getInstanceDBAdapter(ctx).open(false);

			// Any matching row makes the code a distribution route; the selected column itself is
			// never read.
			String query = "select " + V_COD + " " + "from " + TABLE + " " + "where " + V_COD + " = '"
					+ escaparComillas(vCodRuta) + "' ";

			cursor = PDACliente.getInstanceDBAdapter(ctx).query(query);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isRuta = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido comprobar la ruta de distribución", e);
		} finally {
			try {
				PDACliente.getInstanceDBAdapter(ctx).close();
			} catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}

		// False both when no row matches and when the query fails.
		return isRuta;
	}

	public String getVDes2() {
		return VDes2;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvCodGrupoRutaDis() {
		return vCodGrupoRutaDis;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public String getvDes() {
		return vDes;
	}

	public String getvDesGrupoRutaDis() {
		return vDesGrupoRutaDis;
	}

	public void setVDes2(String vDes2) {
		VDes2 = vDes2;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvCodGrupoRutaDis(String vCodGrupoRutaDis) {
		this.vCodGrupoRutaDis = vCodGrupoRutaDis;
	}

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}

	public void setvDesGrupoRutaDis(String vDesGrupoRutaDis) {
		this.vDesGrupoRutaDis = vDesGrupoRutaDis;
	}

}

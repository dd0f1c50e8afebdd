/*
 * Same two-form pattern for the route tables: getSincro puts the inherited table name and the two
 * route versions into one SIS_VERSION element. getAbstractValues puts the same values into a
 * column map and also stores the inherited V_FECHA.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SisVersionRutaDistribucion extends SisVersion {
	
	private String rvVersionRutaDis;
	private String rvVersionRutaDisGrupo;
	
	@Override
	public String getSincro() {
		StringBuilder sb = new StringBuilder();
		// The attribute order is table name, route version, then group version; any null field
		// prints as the text null.
		sb.append("<SIS_VERSION V_NOM_TABLA = '" + this.getvNomTabla() + "' " +
				"RV_VERSION_RUTA_DIS ='" + this.getRvVersionRutaDis() + "' " +
				"RV_VERSION_RUTA_DIS_GRUPO ='" + this.getRvVersionRutaDisGrupo() + "' />");
		return sb.toString();
	}
	
	public String getRvVersionRutaDis() {
		return rvVersionRutaDis;
	}

	public String getRvVersionRutaDisGrupo() {
		return rvVersionRutaDisGrupo;
	}

	public void setRvVersionRutaDis(String rvVersionRutaDis) {
		this.rvVersionRutaDis = rvVersionRutaDis;
	}

	public void setRvVersionRutaDisGrupo(String rvVersionRutaDisGrupo) {
		this.rvVersionRutaDisGrupo = rvVersionRutaDisGrupo;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put("V_NOM_TABLA", this.getvNomTabla());
		values.put("RV_VERSION_RUTA_DIS", this.getRvVersionRutaDis());
		values.put("RV_VERSION_RUTA_DIS_GRUPO", this.getRvVersionRutaDisGrupo());
		values.put("V_FECHA", this.getvFecha());
		return values;
	}
	
}

/*
 * Holds the id and version pair of SIS_VAR and can turn it into a ContentValues row, a column list
 * and a table name. Unlike the entities beside it, this class does not extend Entidad, so these
 * methods are not overrides.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Variables del sistema.
 * Campos identificativos.
 */
public class SisVar {
	public static final String TABLE = "SIS_VAR";

	public static final String I_ID = "I_ID";
	public static final String I_VER = "I_VER";

	private String id;
	private String version;

	/**
	 * The keys follow getFields in the same order, so changing one list means changing the other.
	 */
	protected ContentValues getValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(I_ID, this.getId());
		initialValues.put(I_VER, this.getVersion());
		return initialValues;
	}

	protected String[] getFields() {
		return new String[] { I_ID, I_VER };
	}

	public String getId() {
		return id;
	}

	protected String getTable() {
		return TABLE;
	}

	public String getVersion() {
		return version;

	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

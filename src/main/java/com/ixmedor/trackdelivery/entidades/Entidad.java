/*
 * Base for the table entities: each subclass supplies its table name, column values, column list
 * and row-locating where clause through the abstract hooks, and callers reach these only through
 * the public delegating getters. The shared uGuid is stored here.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public abstract  class Entidad {

	/**
	 * Atributos
	 */
	public  static String U_GUID = "U_GUID";

	protected String uGuid;


	protected abstract ContentValues getAbstractValues();
	protected abstract String[] getAbstractFields();
	protected abstract String getAbstractWhere();
	protected abstract String getAbstractTable();


	public ContentValues getValues() {
		return getAbstractValues();
	}
	public String[] getFields(){
		return getAbstractFields();
	}
	public String getWhere(){
		return getAbstractWhere();
	}

	/**
	 * nombre tabla
	 */
	public String getTable(){
		return getAbstractTable();
	}


	public String getuGuid() {
		return uGuid;
	}
	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}
}

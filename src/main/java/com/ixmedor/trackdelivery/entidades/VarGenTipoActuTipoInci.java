/*
 * Holds one row of the VAR_GEN_TIPO_ACTU_TIPO_INCI table, pairing V_COD_TIPO_ACTU with
 * V_COD_TIPO_INC and a B_NO_ENTREGAR value. It hands that row to the Entidad base class as
 * ContentValues, a column list, a where clause on U_GUID and the table name.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class VarGenTipoActuTipoInci extends Entidad {
	//region VAR_GEN_TIPO_ACTU_TIPO_INCI
	public static final String TABLE = "VAR_GEN_TIPO_ACTU_TIPO_INCI";

    public static final String V_COD_TIPO_ACTU = "V_COD_TIPO_ACTU";
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
    public static final String B_NO_ENTREGAR = "B_NO_ENTREGAR";
    //endregion
    
    //Atributos
    private String vCodTipoActu; 
    private String vCodTipoInc; 
    /**
     * B_NO_ENTREGAR is kept and written as a String, not a boolean, so whatever text the table
     * stores passes through without any conversion.
     */
    private String bNoEntregar; 
    
    @Override
    protected ContentValues getAbstractValues() {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(V_COD_TIPO_ACTU, getvCodTipoActu());
    	initialValues.put(V_COD_TIPO_INC, getvCodTipoInc());
    	initialValues.put(B_NO_ENTREGAR, getbNoEntregar());
        initialValues.put(U_GUID, getuGuid());
        
        return initialValues;
    }

    @Override
    protected String[] getAbstractFields() {
        // Must stay in step with getAbstractValues, since both name the same four columns; a new
        // column has to be added to both lists as well as given a constant, a field and accessors.
        return new String[] { 
        		V_COD_TIPO_ACTU,  
        		V_COD_TIPO_INC,
        		B_NO_ENTREGAR,
        		U_GUID };
    }

    @Override
    protected String getAbstractWhere() {
        // Rows are picked only by U_GUID, so the two code columns play no part in locating the
        // record to update or delete.
        return U_GUID + " like '"+ getuGuid() +"'";
    }
    
    @Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getbNoEntregar() {
		return bNoEntregar;
	}

	public String getvCodTipoActu() {
		return vCodTipoActu;
	}

	public String getvCodTipoInc() {
		return vCodTipoInc;
	}

	public void setbNoEntregar(String bNoEntregar) {
		this.bNoEntregar = bNoEntregar;
	}

	public void setvCodTipoActu(String vCodTipoActu) {
		this.vCodTipoActu = vCodTipoActu;
	}

	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}
}

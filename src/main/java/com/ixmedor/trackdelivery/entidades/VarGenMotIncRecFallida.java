/*
 * Maps one row of the VAR_GEN_MOT_INC_REC_FALLIDA table for the Entidad base class.
 * getAbstractValues packs I_ID, V_MOTIVO and the inherited U_GUID into ContentValues, and
 * getAbstractFields lists the same three columns. getAbstractWhere selects the row by its U_GUID.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class VarGenMotIncRecFallida extends Entidad {
	//region VAR_GEN_MOT_INC_REC_FALLIDA
	public static final String TABLE = "VAR_GEN_MOT_INC_REC_FALLIDA";

    public static final String I_ID = "I_ID";
    public static final String V_MOTIVO = "V_MOTIVO";
    //endregion
    
    //Atributos
    private String iId; 
    private String vMotivo;
    
    @Override
    protected ContentValues getAbstractValues() {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(I_ID, getiId());
    	initialValues.put(V_MOTIVO, getvMotivo());
        initialValues.put(U_GUID, getuGuid());
        
        return initialValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { 
        		I_ID,  
        		V_MOTIVO,
        		U_GUID };
    }

    @Override
    protected String getAbstractWhere() {
        // The GUID sits between the quotes with no % or _ added by this code, so LIKE compares
        // against the stored value as a whole rather than as a prefix.
        return U_GUID + " like '"+ getuGuid() +"'";
    }
    
    @Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getiId() {
		return iId;
	}

	public String getvMotivo() {
		return vMotivo;
	}

	public void setiId(String iId) {
		this.iId = iId;
	}

	public void setvMotivo(String vMotivo) {
		this.vMotivo = vMotivo;
	}
}

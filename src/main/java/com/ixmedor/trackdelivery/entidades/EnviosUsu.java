/*
 * Shipment record stored in the ENVIOS_USU table, built on Envios with one extra column,
 * V_COD_USU_ALTA_EST. The value, field-list and parcel overrides each call the superclass first
 * and then add that column or string at the end. This keeps the column name and value in step and
 * keeps parcel reads in the same order as writes. A static delete condition selects rows whose
 * rider-assignment date is at least a day old.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class EnviosUsu extends Envios implements Parcelable {

	public static final String TABLE = "ENVIOS_USU";

	public EnviosUsu(boolean bCertificado, boolean bContraReembolso,
			boolean bDevolucion, boolean bInvKit, String vServicio,
			String dFec, String dFecPrevisión, float fOrganismo, float fConcel,
			float fValor, float fImporteReembolso, float fImporteSeguro,
			int iUnidades, String vKit, String vlKit, String vCodPed,
			String vRef, String vRemitente, String vIntlRem, String vNomDest,
			String vDirDest, String vNumDest, String vPisoDest,
			String vLocDest, String vCodPosDest, String vProvDest,
			String vReferenciaDest, String vIntlDest, String vTelfDest,
			String vDespacho, String vNomRem, String vDirRem, String vNumRem,
			String vLocRem, String vCodPosRem, String vProvRem, String vTelfRem,
			String vCampo1, String vCampo2, String vCampo3, String vCampo4,
			String vCampo5, String vCampo6, String vCampo7, String vCampo8,
			String vCampo9, String vCampo10, String vCampo11, String vCampo12,
			boolean bAnulado, boolean bPropietario, boolean bDestinatario,
			boolean bRemitente, String vNomPropietario,
			String vDirPropietario, boolean bEntregado, boolean bProgramado,
			boolean bDesestimado, boolean bAceptado, String vNumEnv, 
			String vCodRepartidor, 
			String vDesMercancia, int iNumBultos,
			String dFecHoraAEnvio, String dFecHoraAsigRep,
			boolean bEmporcopy,boolean bEntregadoCli,String vDnicli, String dFecHoraEntregaCli,
			String vCampoCli) {

		// Three superclass positions get the fixed values "0", "0" and "". bEntregadoCli,
		// bEmporcopy and bRemitente are passed a second time at the end. vCodUsuAltaEst is not set
		// here, so it starts as null.
		super(bCertificado, bContraReembolso, bDevolucion, bInvKit, vServicio,
				dFec, dFecPrevisión, fOrganismo, fConcel, fValor,
				fImporteReembolso, fImporteSeguro, iUnidades, vKit, vlKit,
				vCodPed, vRef, vRemitente, vIntlRem, vNomDest, vDirDest,
				vNumDest, vPisoDest, vLocDest, vCodPosDest, vProvDest,
				vReferenciaDest, vIntlDest, vTelfDest, vDespacho, vNomRem,
				vDirRem, vNumRem, vLocRem, vCodPosRem, vProvRem, vTelfRem,
				vCampo1, vCampo2, vCampo3, vCampo4, vCampo5, vCampo6,
				vCampo7, vCampo8, vCampo9, vCampo10, vCampo11, vCampo12,
				bAnulado, bPropietario, bDestinatario, bRemitente,
				vNomPropietario, vDirPropietario, bEntregado, bProgramado,
				bDesestimado, bAceptado, "0", "0","", vNumEnv, vCodRepartidor, vDesMercancia,
				iNumBultos, dFecHoraAEnvio, dFecHoraAsigRep, bEmporcopy,bEntregadoCli,
				vDnicli, dFecHoraEntregaCli, vCampoCli, bEntregadoCli,bEmporcopy,bRemitente);

	}
	
	public  EnviosUsu(){
		super();	
	}
	
	private String vCodUsuAltaEst;
	
	public static final String V_COD_USU_ALTA_EST = "V_COD_USU_ALTA_EST";

	
	@Override
	protected ContentValues getAbstractValues() {
		// Starting from the superclass map keeps every inherited column and adds only the extra
		// one; a null vCodUsuAltaEst is stored as a null value.
		ContentValues values = super.getAbstractValues();
		values.put(V_COD_USU_ALTA_EST,this.getvCodUsuAltaEst());
		return values;
	}
	
	@Override
	protected String[] getAbstractFields() {
		String[] fields=super.getAbstractFields();
		// The array is one slot longer than the inherited list and the extra column goes last; if
		// super returns 60 names, res holds 61 with V_COD_USU_ALTA_EST at index 60.
		String[] res=new String[fields.length+1];
		System.arraycopy(fields, 0, res, 0, fields.length);
		res[fields.length]=V_COD_USU_ALTA_EST;
		return res;
	}
	
	@Override
	protected String getAbstractWhere() {
		return super.getAbstractWhere();
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
	@Override
	public CharSequence getDireccionDestinatario() {
		return super.getDireccionDestinatario();
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// The extra string is read only after the superclass has consumed its data, matching the
		// order in writeToParcel; reordering either side would shift every value read.
		this.vCodUsuAltaEst = in.readString();
	}
	
	public static final Parcelable.Creator<EnviosUsu> CREATOR = new Parcelable.Creator<EnviosUsu>() {
		public EnviosUsu createFromParcel(Parcel in) {
			return new EnviosUsu(in);
		}

		public EnviosUsu[] newArray(int size) {
			return new EnviosUsu[size];
		}
	};

	/**
	 * Builds an empty instance through super() and then fills every field, inherited and own, from
	 * the parcel.
	 */
	public EnviosUsu(Parcel in) {
		super();
		this.readFromParcel(in);		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest,flags);
		// The extra string must follow the superclass data, in the same position readFromParcel
		// reads it from.
		dest.writeString(this.vCodUsuAltaEst);
	}
	
	public String getValorCampo(String name){
		return super.getValorCampo(name);
	}
	
	public String getNumeroEnvio() {
		return super.getNumeroEnvio();
	}

	public static String getWhereDelete()
	{
		// D_FEC_HORA_ASIG_REP is read as MM-DD-YYYY. Characters 7–10 give the year, 1–2 the month
		// and 4–5 the day, which are rebuilt as YYYY-MM-DD. Text in that form sorts like a date,
		// so the comparison with date('now','-1 day') matches rows assigned yesterday or earlier.
		return "substr(D_FEC_HORA_ASIG_REP,7,4)||'-'||substr(D_FEC_HORA_ASIG_REP,1,2)||'-'||substr(D_FEC_HORA_ASIG_REP,4,2) <= date('now','-1 day')";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getvCodUsuAltaEst() {
		return vCodUsuAltaEst;
	}

	public void setvCodUsuAltaEst(String vCodUsuAltaEst) {
		this.vCodUsuAltaEst = vCodUsuAltaEst;
	}

	
	
}

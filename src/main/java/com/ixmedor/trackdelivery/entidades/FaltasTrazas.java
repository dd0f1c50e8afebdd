/*
 * Holds a shipment identifier with a count read and a total, with constants naming the FALTA table
 * and its columns. It travels as a Parcelable: writeToParcel and readFromParcel use the same order
 * (string, read count, total), and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.ixmedor.trackdelivery.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class FaltasTrazas implements Parcelable{
	
	public static final String TABLE = "FALTA";	
	
	public static final String ENVIO = "ENVIO";

	public static final String LEIDOS = "LEIDOS";

	public static final String TOTAL = "TOTAL";

	private String strEnvio;
		
	private int iLeidos;
	
	private int iTotal;
	
	public FaltasTrazas(String envio, int iLeidos, int iTotal){		
		this.strEnvio =envio;
		this.iLeidos = iLeidos;
		this.iTotal = iTotal;
	}
	
	public void writeToParcel(Parcel dest, int flags) {

		// Written in this exact order; readFromParcel reads the string, then iLeidos, then iTotal.
		dest.writeString(this.strEnvio);
		dest.writeInt(this.iLeidos);
		dest.writeInt(this.iTotal);
	}
	


	public FaltasTrazas(Parcel in) {
		super();
		this.readFromParcel(in);		
	}
	
	private void readFromParcel(Parcel in){
		strEnvio=in.readString();	
		iLeidos=in.readInt();
		iTotal=in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}	
	
	public String getStrEnvio() {
		return strEnvio;
	}

	public int getiLeidos() {
		return iLeidos;
	}

	public int getiTotal() {
		return iTotal;
	}

	public void setStrEnvio(String envio) {
		this.strEnvio = envio;
	}

	public void setiLeidos(int iLeidos) {
		this.iLeidos = iLeidos;
	}

	public void setiTotal(int iTotal) {
		this.iTotal = iTotal;
	}
	
	/**
	 * Parcelable requires this static field so the framework can rebuild instances and typed
	 * arrays.
	 */
	public static final Parcelable.Creator<FaltasTrazas> CREATOR = new Parcelable.Creator<FaltasTrazas>() {
		public FaltasTrazas createFromParcel(Parcel in) {
			return new FaltasTrazas(in);
		}

		public FaltasTrazas[] newArray(int size) {
			return new FaltasTrazas[size];
		}
	};

}

/*
 * Holds one read string and an integer error code, with constants naming the ERROR table and its
 * two columns. It moves between components as a Parcelable, written as the string followed by the
 * int.
 */
package com.ixmedor.trackdelivery.entidades;

import android.os.Parcel;
import android.os.Parcelable;

public class ErroresTrazas implements Parcelable{
	
	public static final String TABLE = "ERROR";	
	
	public static final String LECTURA = "LECTURA";
	
	public static final String COD_ERROR = "COD_ERROR";
	
	private String strLectura;		
	
	private int iCodError;
	
	public ErroresTrazas(String lectura,int codError){
		this.strLectura=lectura;
		this.iCodError=codError;
	}
	
	public void writeToParcel(Parcel dest, int flags) {

		// The order here, string then int, must match readFromParcel.
		dest.writeString(this.strLectura);
		dest.writeInt(this.iCodError);
	}
	
	public static final Parcelable.Creator<ErroresTrazas> CREATOR = new Parcelable.Creator<ErroresTrazas>() {
		public ErroresTrazas createFromParcel(Parcel in) {
			return new ErroresTrazas(in);
		}

		public ErroresTrazas[] newArray(int size) {
			return new ErroresTrazas[size];
		}
	};

	/**
	 * Used by CREATOR to rebuild an instance from a parcel written by writeToParcel.
	 */
	public ErroresTrazas(Parcel in) {
		super();
		this.readFromParcel(in);		
	}
	
	private void readFromParcel(Parcel in){
		strLectura=in.readString();	
		iCodError=in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}	
	
	public String getStrLectura() {
		return strLectura;
	}

	public int getiCodError() {
		return iCodError;
	}

	public void setStrLectura(String strLectura) {
		this.strLectura = strLectura;
	}

	public void setiCodError(int iCodError) {
		this.iCodError = iCodError;
	}

}

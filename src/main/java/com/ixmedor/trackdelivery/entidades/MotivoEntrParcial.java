/*
 * Option shown in partial-delivery pickers, holding only a description that toString returns for
 * display.
 */
package com.ixmedor.trackdelivery.entidades;

import java.util.ArrayList;
import java.util.List;

public class MotivoEntrParcial {
	private String vDes;
	public MotivoEntrParcial(String des){
		this.vDes=des;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	/** Texto que muestran los desplegables. */
	@Override
	public String toString() {
		return vDes;
	}
	/**
	 * Creates one object per string, keeping the input order; an empty input gives an empty list.
	 */
	public static List<MotivoEntrParcial> getMotivosEntrParcial(List<String> values){
		List<MotivoEntrParcial> motivosEntrParcial=new ArrayList<MotivoEntrParcial>();
		for(String value: values){
			MotivoEntrParcial motivoEntrParcial=new MotivoEntrParcial(value);
			motivosEntrParcial.add(motivoEntrParcial);
		}
		
		return motivosEntrParcial;
	}
}

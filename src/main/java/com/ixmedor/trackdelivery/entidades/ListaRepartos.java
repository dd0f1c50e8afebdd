/*
 * Wraps a list of Repartos; the getter returns the live list and the setter replaces it.
 */
package com.ixmedor.trackdelivery.entidades;

import java.util.ArrayList;

public class ListaRepartos{	

	ArrayList<Repartos> repartos = new ArrayList<Repartos>();

	public ArrayList<Repartos> getRepartos() {
		return repartos;
	}

	public void setRepartos(ArrayList<Repartos> repartos) {
		this.repartos = repartos;
	}
	
}

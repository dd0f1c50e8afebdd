/*
 * Holds per-category counts of envíos and recogidas for one tipoServicio and derives totals by
 * adding them. The constructor zeroes every count, so the totals can be read straight away. A
 * count set to null later makes those sums throw a NullPointerException when the Integer is
 * unboxed.
 */
package com.ixmedor.trackdelivery.entidades;

public class Resumen 
{
	private Integer enviosPendientes;
	
	private Integer enviosConIncidentas;
	
	private Integer enviosRealizados;
	
	/**
	 * A float amount kept apart from the counts; none of the totals add it in.
	 */
	private float enviosRealizadosReembolsos;
	
	private Integer recogidasPendientes;
	
	private Integer recogidasConIncidentas;
	
	private Integer recogidasRealizadas;
	
	private Integer recogidasLeidas;
	
	private String tipoServicio;
	
	/**
	 * Adds three envío counts; for example 2 pending, 1 with incidence and 3 done give 6.
	 */
	public Integer getTotalEnvios() 
	{
		return getEnviosConIncidentas() + getEnviosPendientes() + getEnviosRealizados();
	}
	
	/**
	 * Adds four counts, so unlike envíos, recogidasLeidas is part of this total.
	 */
	public Integer getTotalRecogidas()
	{
		return getRecogidasConIncidentas()+ getRecogidasPendientes() + getRecogidasRealizadas() + getRecogidasLeidas();
	}
	
	public Integer getTotal()
	{
		// Sum of both totals; 6 envíos and 4 recogidas give 10.
		return getTotalEnvios() + getTotalRecogidas();
	}

	public Integer getEnviosConIncidentas() {
		return enviosConIncidentas;
	}

	public Integer getEnviosPendientes() {
		return enviosPendientes;
	}

	public Integer getEnviosRealizados() {
		return enviosRealizados;
	}

	public float getEnviosRealizadosReembolsos() {
		return enviosRealizadosReembolsos;
	}

	public Integer getRecogidasConIncidentas() {
		return recogidasConIncidentas;
	}	
	
	public Integer getRecogidasLeidas(){
		return recogidasLeidas;
	}

	public Integer getRecogidasPendientes() {
		return recogidasPendientes;
	}

	public Integer getRecogidasRealizadas() {
		return recogidasRealizadas;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setEnviosConIncidentas(Integer enviosConIncidentas) {
		this.enviosConIncidentas = enviosConIncidentas;
	}

	public void setEnviosPendientes(Integer enviosPendientes) {
		this.enviosPendientes = enviosPendientes;
	}

	public void setEnviosRealizados(Integer enviosRealizados) {
		this.enviosRealizados = enviosRealizados;
	}

	public void setEnviosRealizadosReembolsos(float enviosRealizadosReembolsos) {
		this.enviosRealizadosReembolsos = enviosRealizadosReembolsos;
	}

	public void setRecogidasConIncidentas(Integer recogidasConIncidentas) {
		this.recogidasConIncidentas = recogidasConIncidentas;
	}	
	
	public void setRecogidasLeidas(Integer recogidasLeidas){
		this.recogidasLeidas = recogidasLeidas;
	}

	public void setRecogidasPendientes(Integer recogidasPendientes) {
		this.recogidasPendientes = recogidasPendientes;
	}

	public void setRecogidasRealizadas(Integer recogidasRealizadas) {
		this.recogidasRealizadas = recogidasRealizadas;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public Resumen(String tipoServicio)
	{
		this.tipoServicio = tipoServicio;
		// The chained assignment boxes the single 0 into every Integer count.
		this.enviosPendientes = this.enviosConIncidentas = this.enviosRealizados = this.recogidasPendientes = this.recogidasConIncidentas = this.recogidasRealizadas = this.recogidasLeidas = 0; 
		this.enviosRealizadosReembolsos = 0;
	}
}

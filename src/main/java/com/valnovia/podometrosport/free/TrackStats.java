package com.valnovia.podometrosport.free;

/**
 * Modelo de datos que se envía en los mensajes vía Messenger desde el servicio
 * a la actividad para que refresque la vista.
 */

class TrackStats {
	public float vel_instantanea = 0;
	public float distancia = 0;
	public float calorias = 0;
	float max_vel = 0;
	float vel_media = 0;

	float precision = 0;
	public int contadorPausa = 0;
	public int contador = 0;
	public int contadorTodo = 0;
	public double altitud = 0;


	int lapTime = 0;
	int lastTime = 0;
	int lapDiferencia = 0;

	int satelites = 0;
	boolean recording = false;

	boolean grabacionIniciada = false;

	// señal GPS válida para registrar
	boolean senalValida = false;
	public String trackName = "temporal";

}

/*
 * Route of a line: its ids, name, start and end times cut to hours and minutes, frequency, map
 * polyline points and ordered stops. Two mutable fields, the horasdepaso JSON and tipodiahoy,
 * start as null and 1 and can be changed through setters.
 */
package com.bratevio.matarobus.clases;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONObject;

public class Trayecto {
    private int id_trayecto;
    private String nombre;
    private String id_linea;

    private String hora_inicio;
    private String hora_fin;
    private String frecuencia;
    ArrayList<Parada> paradas;
    private ArrayList<LatLng> puntos;


    /**
     * Stays null until setHorasdepaso is called, so readers must handle null.
     */
    JSONObject horasdepaso;
    /**
     * Starts at 1 and changes only through setTipodiahoy.
     */
    int tipodiahoy;

    public Trayecto(String id_linea, int id_trayecto, String nombre, String hora_inicio, String hora_fin, String frecuencia, ArrayList<LatLng> puntos, ArrayList<Parada> paradas) {
        this.id_linea = id_linea;
        this.id_trayecto = id_trayecto;
        this.nombre = nombre;
        // Both times pass through formatearhora, so a null time makes the constructor throw a
        // NullPointerException.
        this.hora_inicio = formatearhora(hora_inicio);
        this.hora_fin = formatearhora(hora_fin);
        this.frecuencia = frecuencia;
        this.puntos = puntos;
        this.paradas = paradas;
        this.horasdepaso = null;
        this.tipodiahoy = 1;

    }

    public int getIdTrayecto() {
        return id_trayecto;
    }

    public String getIdLinea() {
        return id_linea;
    }

    public String getNombre() {
        return nombre;
    }

    public String getHoraInicio() {
        return hora_inicio;
    }

    public String getHoraFin() {
        return hora_fin;
    }

    public String getFrecuencia() {
        return frecuencia;
    }

    /**
     * Splits on ":" and keeps the first two parts when there are more than two, so "07:30:00"
     * becomes "07:30", while "07:30" or a string without colons is returned unchanged.
     */
    public String formatearhora(String fecha) {
        String[] array = fecha.split(":");
        if (array.length > 2) {
            return array[0] + ":" + array[1];
        }
        return fecha;
    }

    public ArrayList<Parada> getParadas() {
        return paradas;
    }

    public void setParadas(ArrayList<Parada> paradas) {
        this.paradas = paradas;
    }

    public ArrayList<LatLng> getPuntos() {
        return puntos;
    }

    public void setPuntos(ArrayList<LatLng> puntos) {
        this.puntos = puntos;
    }

    public JSONObject getHorasdepaso() {
        return horasdepaso;
    }

    public void setHorasdepaso(JSONObject horasdepaso) {
        this.horasdepaso = horasdepaso;
    }

    public int getTipodiahoy() {
        return tipodiahoy;
    }

    public void setTipodiahoy(int tipodiahoy) {
        this.tipodiahoy = tipodiahoy;
    }
}

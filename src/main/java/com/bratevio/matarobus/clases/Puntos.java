/*
 * Holds one point of sale as data set once in the constructor, with no setters. Only its title,
 * address, coordinates and distance can be read back; id, type, creation and state are stored but
 * have no getter.
 */
package com.bratevio.matarobus.clases;

/**
 * A point of sale, with its distance in metres from the position it was looked up from.
 */
public class Puntos {
    private String id;
    private String title;
    private String direccion;
    private int tipo;
    private double longitud;
    private double latitud;
    private String creada;
    private String estado;
    private double distancia;

    /**
     * Takes longitude before latitude, the reverse of the order the getters suggest, so callers
     * must pass them in this order. The distance is stored as given and never recomputed from the
     * coordinates.
     */
    public Puntos(String id, String title, String direccion, int tipo, double longitud, double latitud, String creada, String estado, double distancia) {
        this.id = id;
        this.title = title;
        this.direccion = direccion;
        this.tipo = tipo;
        this.longitud = longitud;
        this.latitud = latitud;
        this.creada = creada;
        this.estado = estado;
        this.distancia = distancia;
    }

    public String getTitle() {
        return title;
    }

    public String getDireccion() {
        return direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public double getDistancia() {
        return distancia;
    }
}

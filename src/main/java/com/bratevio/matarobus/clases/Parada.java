/*
 * Serializable bus stop with an id, name, coordinates, a distance value and two string lists for
 * connections and filters. The constructor replaces null lists with empty ones, deserializeObject
 * rebuilds a stop from Java-serialized bytes, and getCorrespondenciasString joins the connections
 * with "|".
 */
package com.bratevio.matarobus.clases;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Parada implements Serializable {
    private int id_parada;
    private String nombre;
    private double longitud;
    private double latitud;
    /**
     * Has no setter, so it keeps the value given to the constructor.
     */
    private double distancia;
    private ArrayList<String> correspondencias;
    private ArrayList<String> filtros;


    /**
     * Longitude comes before latitude in the argument list, so callers must keep that order.
     */
    public Parada(int id_parada, String nombre, double longitud, double latitud, double distancia, ArrayList<String> correspondencias, ArrayList<String> filtros) {

        this.id_parada = id_parada;
        this.nombre = nombre;
        this.longitud = longitud;
        this.latitud = latitud;
        this.distancia = distancia;
        // Because of these guards, a freshly built stop never returns null lists, though the
        // setters can still store null later.
        if (correspondencias == null) {
            this.correspondencias = new ArrayList<>();
        } else {
            this.correspondencias = correspondencias;
        }
        if (filtros == null) {
            this.filtros = new ArrayList<>();
        } else {
            this.filtros = filtros;
        }

    }



    /**
     * Returns null on any failure: malformed bytes, a class that cannot be loaded, or an object
     * that is not a Parada, since the ClassCastException is caught too.
     */
    public static Parada deserializeObject(byte[] b) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();
            return (Parada) object;
        } catch (Exception e) {
            return null;

        }
    }

    public int getId() {
        return id_parada;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getDistancia() {
        return distancia;
    }

    public ArrayList<String> getCorrespondencias() {
        return correspondencias;
    }

    public void setCorrespondencias(ArrayList<String> correspondencias) {
        this.correspondencias = correspondencias;
    }

    /**
     * Joins with "|" and no outer separators, so ["L1","L2"] gives "L1|L2" and an empty list gives
     * "". Because emptiness of the result decides whether a separator is added, a leading empty
     * element is dropped: ["","L2"] gives "L2".
     */
    public String getCorrespondenciasString() {
        String retorno = "";
        for (int i = 0; i < correspondencias.size(); i++) {
            if (retorno.equals("")) {
                retorno = correspondencias.get(i);
            } else {
                retorno = retorno + "|" + correspondencias.get(i);
            }
        }
        return retorno;
    }

    public ArrayList<String> getFiltros() {
        return filtros;
    }

    public void setFiltros(ArrayList<String> filtros) {
        this.filtros = filtros;
    }
}

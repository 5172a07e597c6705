/*
 * Transit line record holding its id, label, display name, colour, font colour, type and its
 * routes (Trayecto list). Only the route list can be replaced after construction.
 */
package com.bratevio.matarobus.clases;

import java.util.ArrayList;

public class Linea {
    private String id_linea;
    private String label;
    private String nombre;
    private String color;
    private String fontcolor;
    private String tipo;
    ArrayList<Trayecto> trayectos;

    public Linea(String id_linea, String label, String nombre, String color, String fontcolor, String tipo, ArrayList<Trayecto> trayectos) {
        this.id_linea = id_linea;
        this.label = label;
        this.nombre = nombre;
        this.color = color;
        this.tipo = tipo;
        this.fontcolor = fontcolor;
        this.trayectos = trayectos;
    }

    public String getIdLinea() {
        return id_linea;
    }

    public String getLabel() {
        return label;
    }

    public String getNombre() {
        return nombre;
    }

    public String getColor() {
        return color;
    }

    public String getFontColor() {
        return fontcolor;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Lazily replaces a null list with an empty one and stores it, so callers always get a list
     * and anything added to it stays on the line.
     */
    public ArrayList<Trayecto> getTrayectos() {
        if (trayectos == null) {
            trayectos = new ArrayList<>();
        }
        return trayectos;
    }


    public void setTrayectos(ArrayList<Trayecto> trayectos) {
        this.trayectos = trayectos;
    }

    /**
     * Precondition: the route list must be non-null, because this reads the field directly and
     * does not create it as getTrayectos does.
     */
    public int getNumeroTrayectos() {
        return trayectos.size();
    }

}

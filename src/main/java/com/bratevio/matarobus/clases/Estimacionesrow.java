/*
 * Immutable record for one arrival-estimate row: an icon string, arrival and departure estimates
 * and a distance as display strings, origin and destination names, and integer ids for the vehicle
 * and both stops, all fixed in the constructor.
 */
package com.bratevio.matarobus.clases;

public class Estimacionesrow {
    private final String icono;
    private final String estimacionLlegada;
    private final String estimacionSalida;
    private final String metros;
    private final String destino;
    private final String origen;
    private final int vehicle;
    private final int destinoStop;
    private final int originStop;

    /**
     * Parameter order differs from field order: origen comes before destino, and originStop before
     * destinoStop.
     */
    public Estimacionesrow(String icono, String estimacionLlegada, String estimacionSalida, String metros, String origen, String destino, int vehicle, int originStop, int destinoStop) {
        this.icono = icono;
        this.estimacionLlegada = estimacionLlegada;
        this.estimacionSalida = estimacionSalida;
        this.metros = metros;
        this.destino = destino;
        this.vehicle = vehicle;
        this.originStop = originStop;
        this.origen = origen;
        this.destinoStop = destinoStop;
    }

    public String getOrigen() {
        return origen;
    }

    public int getDestinoStop() {
        return destinoStop;
    }

    public String getEstimacionSalida() {
        return estimacionSalida;
    }

    public int getVehicle() {
        return vehicle;
    }

    public int getOriginStop() {
        return originStop;
    }

    public String getIcono() {
        return icono;
    }

    /**
     * Returns the same value as getIcono; the row has no separate id field.
     */
    public String getId() {
        return icono;
    }

    public String getEstimacionLlegada() {
        return estimacionLlegada;
    }

    public String getMetros() {
        return metros;
    }

    public String getDestino() {
        return destino;
    }
}

package com.bratevio.matarobus.utils;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder for the tests that type an address: it notes the name asked for and finds it next to
 * La Riera, unless the name holds "Enlloc".
 */
@Implements(Geocoder.class)
public class SombraGeocoder {
    static String nombreBuscado;

    @Implementation
    protected List<Address> getFromLocationName(String nombre, int maximo) {
        nombreBuscado = nombre;
        List<Address> direcciones = new ArrayList<>();
        if (!nombre.contains("Enlloc")) {
            Address direccion = new Address(Locale.getDefault());
            direccion.setLatitude(41.5408);
            direccion.setLongitude(2.4434);
            direcciones.add(direccion);
        }
        return direcciones;
    }
}

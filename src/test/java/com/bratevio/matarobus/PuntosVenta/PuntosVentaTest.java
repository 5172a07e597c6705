/*
 * Tests the points-of-sale screen reached from service info: a list ordered by distance, and the
 * street-view and walking-route intents a row starts. It also checks the map tab and the alert
 * when nothing is near. buscarPuntos fixes the position through the saved-position choice, so
 * distances and intent coordinates come from those coordinates.
 */
package com.bratevio.matarobus.PuntosVenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PuntosVentaTest extends PruebaApp {

    /** Points of sale from service info, for the last saved position. */
    private Puntos_RecargaFragment buscarPuntos(float latitud, float longitud) {
        abrirApp();
        guardarPosicion(latitud, longitud);
        pulsar(R.id.infolineasview);
        pulsar(R.id.puntosventaview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.ultpos));
        return (Puntos_RecargaFragment) fragmento(Puntos_RecargaFragment.TAG);
    }

    @Test
    public void losPuntosSalenPorDistanciaConVistaDeCalleRutaYMapa() {
        Puntos_RecargaFragment puntos = buscarPuntos(41.5408f, 2.4434f);
        Esperar.hasta(() -> pestana(puntos) != null);
        ListView lista = pestana(puntos).getView().findViewById(R.id.listview);
        // Four points; row 0 is 47 metres away and row 3 is the farthest.
        assertEquals(4, lista.getCount());
        View primero = fila(lista, 0);
        assertEquals("Quiosc de la Riera", texto(primero, R.id.titulo));
        assertEquals("47 metres", texto(primero, R.id.distancia));
        assertEquals("Carrer de la Riera, 40", texto(primero, R.id.calle));
        assertEquals("Quiosc de Cirera", texto(fila(lista, 3), R.id.titulo));

        pulsar(primero.findViewById(R.id.street));
        // getNextStartedActivity takes the intent off the queue, so each tap's intent is read
        // right after it.
        assertEquals("google.streetview:cbll=41.5412,2.4432&cbp=1,99.56,,1,-5.27&mz=21", shadowOf(activity).getNextStartedActivity().getDataString());
        pulsar(primero.findViewById(R.id.llegar));
        String ruta = shadowOf(activity).getNextStartedActivity().getDataString();
        // Only the origin's prefix is checked: the saved float 41.5408f widens to about 41.540798,
        // which begins with 41.5407.
        assertTrue(ruta, ruta.startsWith("http://maps.google.com/maps?saddr=41.5407") && ruta.endsWith("&daddr=41.5412,2.4432&dirflg=w&view=map&t=m"));

        pulsar(puntos.mapa);
        GoogleMap[] mapa = new GoogleMap[1];
        ((PuntosVenta_MapaFragment) pestana(puntos)).getMapAsync(m -> mapa[0] = m);
        // Five markers: the four points plus one for the chosen position, which comes first.
        assertEquals(5, mapa[0].markers.size());
        assertEquals("Posició seleccionada", mapa[0].markers.get(0).getTitle());
        Esperar.hasta(() -> mapa[0].camera != null);
        assertEquals(41.5558, mapa[0].camera.bounds.northeast.latitude, 1e-9);
    }

    @Test
    public void sinPuntosAPropAvisaYVuelve() {
        buscarPuntos(41.40f, 2.17f);
        // With no point near, the alert shows and the fragment is not left in place.
        Esperar.hasta(() -> activity.getString(R.string.errordescargapuntos).equals(mensajeAlerta()));
        assertNull(fragmento(Puntos_RecargaFragment.TAG));
    }
}

/*
 * Tests the nearby-stops screen, from the home tile through the position chooser to a stop list
 * ordered by distance, with line badges. Its map tab has markers that open a stop card. The tests
 * also cover the alerts for an empty circle, a silent arrival-time service and no network.
 * buscarCercanas stores a position and picks "last position", so each run starts from fixed
 * coordinates. ServidorBus.siriActivo turns the stub's arrival-time side off for one test, and
 * arrancar turns it back on.
 */
package com.bratevio.matarobus.ParadasCercanas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorBus;

public class ParadasCercanasTest extends PruebaApp {

    /** Nearby stops from the last saved position. */
    private ParadasCercanas_PrincipalFragment buscarCercanas(float latitud, float longitud) {
        abrirApp();
        guardarPosicion(latitud, longitud);
        pulsar(R.id.paradascercanasview);
        // The chooser is a dialog; its ultpos button starts the search with the saved coordinates.
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.ultpos));
        return (ParadasCercanas_PrincipalFragment) fragmento(ParadasCercanas_PrincipalFragment.TAG);
    }

    @Test
    public void lasParadasCercanasSalenDeLaMasProximaALaMasLejanaConSusLineas() {
        // La Riera is nearer than Plaça de Santa Anna, which the service gives first; the station is out of the circle.
        ParadasCercanas_PrincipalFragment cercanas = buscarCercanas(41.5408f, 2.4434f);
        Esperar.hasta(() -> pestana(cercanas) != null);
        ListView lista = pestana(cercanas).getView().findViewById(R.id.listview);
        // Two stops fall inside the circle, the nearer at 40 metres and the other at 143.
        assertEquals(2, lista.getCount());
        View primera = fila(lista, 0);
        assertEquals("La Riera - 102", texto(primera, R.id.nombre));
        assertEquals("40 metres", texto(primera, R.id.distancia));
        assertEquals("143 metres", texto(fila(lista, 1), R.id.distancia));
        LinearLayout lineas = primera.findViewById(R.id.filtros);
        // Row 0 has two line badges; the second is a ShapeDrawable painted in that line's colour.
        assertEquals(2, lineas.getChildCount());
        assertEquals(Color.parseColor("#8E24AA"), ((ShapeDrawable) lineas.getChildAt(1).getBackground()).getPaint().getColor());
        pulsar(primera);
        // The stop card is the second child of the tabs fragment, after the tab shown.
        assertTrue(cercanas.getChildFragmentManager().getFragments().get(1) instanceof FichaParada_ActivityFragment);
        assertEquals(102, activity.paradaseleccionada.getId());

        pulsar(cercanas.mapa);
        GoogleMap[] mapa = new GoogleMap[1];
        ((ParadasCercanas_MapaFragment) pestana(cercanas)).getMapAsync(m -> mapa[0] = m);
        assertEquals(2, mapa[0].markers.size());
        // Calling the stored info-window listener with marker 1 acts as a tap on it and selects
        // stop 101.
        mapa[0].infoWindowClickListener.onInfoWindowClick(mapa[0].markers.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, activity.paradaseleccionada.getId());
        assertTrue(cercanas.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FichaParada_ActivityFragment));
    }

    @Test
    public void sinParadasEnElCirculoAvisaYVuelveAlInicio() {
        // A point far from both stops leaves the circle empty.
        buscarCercanas(41.40f, 2.17f);
        Esperar.hasta(() -> activity.getString(R.string.noCercanas).equals(mensajeAlerta()));
        // The negative button closes the screen: after the looper runs, the fragment is no longer
        // found.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragmento(ParadasCercanas_PrincipalFragment.TAG));
    }

    @Test
    public void sinRespuestaDelServicioSiriAvisaDeLaConexion() {
        // Set before the search starts; arrancar sets it back to true for the next test.
        ServidorBus.siriActivo = false;
        ParadasCercanas_PrincipalFragment cercanas = buscarCercanas(41.5408f, 2.4434f);
        Esperar.hasta(() -> activity.getString(R.string.imposibleConectar).equals(mensajeAlerta()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();

        // The map tab still opens, with no stop on it.
        pulsar(cercanas.mapa);
        GoogleMap[] mapa = new GoogleMap[1];
        ((ParadasCercanas_MapaFragment) pestana(cercanas)).getMapAsync(m -> mapa[0] = m);
        // With no stops the map adds no markers and sets no camera.
        assertEquals(0, mapa[0].markers.size());
        assertNull(mapa[0].camera);
    }

    @Test
    public void volverMientrasSeBuscanNoDibujaNadaNiDejaElDialogo() throws Exception {
        abrirApp();
        guardarPosicion(41.5408f, 2.4434f);
        pulsar(R.id.paradascercanasview);
        // performClick without idling the looper leaves the search running, so its dialog is still
        // up when the fragment is popped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ultpos).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The fragment is popped while the search's work is still pending; once Esperar.tareas
        // returns, the dialog must be closed.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Esperar.tareas();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sinConexionNoSeLocaliza() {
        abrirApp();
        // A null active network counts as no connection, so the tile shows an alert before any
        // chooser or fragment.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pulsar(R.id.paradascercanasview);
        assertEquals(activity.getString(R.string.internet), mensajeAlerta());
        assertNull(fragmento(ParadasCercanas_PrincipalFragment.TAG));
    }
}

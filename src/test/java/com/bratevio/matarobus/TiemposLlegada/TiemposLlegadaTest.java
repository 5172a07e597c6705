/*
 * Tests the arrival-times section. With no favourites a prompt is shown. The add screen finds a
 * stop by name or picks a line, leading to the stop card or the route's stops. abrirSeleccion
 * opens that screen and returns it once both its downloads have filled their adapters. The tests
 * then read the activity's selected stop, line and route.
 */
package com.bratevio.matarobus.TiemposLlegada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.InfoLineas.InfoLineas_ParadasActivityFragment;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;

import org.junit.Test;

import servidor.ServidorBus;

public class TiemposLlegadaTest extends PruebaApp {

    /** Home, arrival times, the add button: line selection with its stops and lines downloaded. */
    private TiemposLlegada_SeleccionLineaFragment abrirSeleccion() {
        abrirApp();
        pulsar(R.id.tiemposllegadaview);
        pulsar(R.id.fab);
        TiemposLlegada_SeleccionLineaFragment seleccion = (TiemposLlegada_SeleccionLineaFragment) fragmento(TiemposLlegada_SeleccionLineaFragment.TAG);
        // Stop names and lines come from two separate downloads, so both adapters must be set
        // before a test uses either.
        Esperar.hasta(() -> seleccion.nombre_parada.getAdapter() != null && seleccion.listaLineas.getAdapter() != null);
        return seleccion;
    }

    @Test
    public void sinFavoritasElAvisoLlevaAElegirLinea() {
        abrirApp();
        pulsar(R.id.tiemposllegadaview);
        Esperar.hasta(() -> activity.findViewById(R.id.contenedortextonofavs).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listaFavoritas)).getCount());
        pulsar(R.id.contenedortextonofavs);
        assertNotNull(fragmento(TiemposLlegada_SeleccionLineaFragment.TAG));
    }

    @Test
    public void unaParadaBuscadaPorNombreAbreSuFicha() {
        TiemposLlegada_SeleccionLineaFragment seleccion = abrirSeleccion();
        AutoCompleteTextView nombre = seleccion.nombre_parada;
        // Eight stops; each suggestion joins the id and the name with ".- ".
        assertEquals(8, nombre.getAdapter().getCount());
        assertEquals("101.- Plaça de Santa Anna", nombre.getAdapter().getItem(0));

        // The suggestion dropdown is never shown, so a new ListView with the same adapter serves
        // as the parent passed to the listener.
        ListView sugerencias = new ListView(activity);
        sugerencias.setAdapter(nombre.getAdapter());
        nombre.getOnItemClickListener().onItemClick(sugerencias, null, 0, 0);
        Esperar.hasta(() -> fragmento(FichaParada_ActivityFragment.TAG) != null);
        assertEquals(101, activity.paradaseleccionada.getId());
        // Picking by stop name leaves no line selected.
        assertNull(activity.lineaseleccionada);
    }

    @Test
    public void unaLineaLlevaASusTrayectosOConUnoSoloASusParadas() {
        TiemposLlegada_SeleccionLineaFragment seleccion = abrirSeleccion();
        pulsar(fila(seleccion.listaLineas, 0));
        Esperar.hasta(() -> fragmento(TiemposLlegada_SeleccionTrayectoFragment.TAG) != null);
        ListView trayectos = ((TiemposLlegada_SeleccionTrayectoFragment) fragmento(TiemposLlegada_SeleccionTrayectoFragment.TAG)).listatrayectos;
        // Line row 0 has two routes, so its route chooser opens.
        assertEquals(2, trayectos.getCount());
        pulsar(fila(trayectos, 0));
        assertNotNull(fragmento(InfoLineas_ParadasActivityFragment.TAG));
        // The header keeps the section's title on the stop screen it shares with service info.
        assertEquals("Temps d'arribada", activity.cabecera.getText().toString());

        // Two back presses undo the stop screen and the route chooser, returning to the selection
        // screen.
        activity.onBackPressed();
        activity.onBackPressed();
        pulsar(fila(seleccion.listaLineas, 1));
        // Line row 1 has a single route, so it becomes the selected route without a chooser.
        Esperar.hasta(() -> activity.trayectoseleccionado != null && activity.trayectoseleccionado.getIdLinea().equals("2"));
        assertEquals("Port - Rocafonda", activity.trayectoseleccionado.getNombre());
    }

    @Test
    public void sinServicioAvisaDeQueNoHaPodidoDescargarParadasNiLineas() {
        ServidorBus.parar();
        abrirApp();
        pulsar(R.id.tiemposllegadaview);
        pulsar(R.id.fab);
        // Both downloads fail and each shows an alert; alertas is used because only one of them
        // can be the latest.
        Esperar.hasta(() -> alertas().contains(activity.getString(R.string.errordescargaparadas)));
        assertTrue(alertas().contains(activity.getString(R.string.errordescargalineas)));
    }
}

/*
 * Drives the service-information screens against the stub server, from the home screen to the line
 * list. A line with several routes goes through the route chooser first, and every line ends on
 * the tabbed stop screen with its list, times and map tabs. abrirLineas and abrirParadas carry a
 * test to a given screen and return what it inspects. The tests then tap rows and read back rows,
 * dialogs and the map stub's markers, polylines and camera. Two tests edit the activity's selected
 * route in place to reach cases the server data does not hold.
 */
package com.bratevio.matarobus.InfoLineas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.InformacionServicio_SeleccionFragment;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorBus;

public class InfoLineasTest extends PruebaApp {

    /**
     * Finds the view with that id in the fragment's view and casts it to ListView; it throws if
     * the fragment has no view yet.
     */
    private ListView lista(Fragment fragmento, int id) {
        return fragmento.getView().findViewById(id);
    }

    /** Home, service info, line info: the list of lines once downloaded. */
    private ListView abrirLineas() {
        abrirApp();
        pulsar(R.id.infolineasview);
        pulsar(R.id.lineasview);
        Fragment lineas = fragmento(InfoLineas_LineasActivityFragment.TAG);
        // The fragment exists before its lines arrive, so the condition is a non-null adapter
        // rather than the fragment being present.
        Esperar.hasta(() -> lista(lineas, R.id.listaLineas).getAdapter() != null);
        return lista(lineas, R.id.listaLineas);
    }

    /** The stop tabs reached by tapping the line in that row, and the route in that row if it has several. */
    private InfoLineas_ParadasActivityFragment abrirParadas(int linea, int trayecto) {
        pulsar(fila(abrirLineas(), linea));
        // A negative route index means the line opens straight on its stops; zero or more means
        // that row of the route chooser is tapped first.
        if (trayecto >= 0) {
            Esperar.hasta(() -> fragmento(InfoLineas_TrayectosActivityFragment.TAG) != null);
            pulsar(fila(lista(fragmento(InfoLineas_TrayectosActivityFragment.TAG), R.id.listatrayectos), trayecto));
        }
        Esperar.hasta(() -> fragmento(InfoLineas_ParadasActivityFragment.TAG) != null);
        return (InfoLineas_ParadasActivityFragment) fragmento(InfoLineas_ParadasActivityFragment.TAG);
    }

    @Test
    public void informacionDelServicioLlevaALasLineasYAPuntosDeVenta() {
        abrirApp();
        pulsar(R.id.infolineasview);
        assertNotNull(fragmento(InformacionServicio_SeleccionFragment.TAG));
        assertEquals("Informació del servei", activity.cabecera.getText().toString());

        pulsar(R.id.puntosventaview);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.posact));
        ShadowDialog.getLatestDialog().dismiss();
        pulsar(R.id.lineasview);
        assertNotNull(fragmento(InfoLineas_LineasActivityFragment.TAG));
    }

    @Test
    public void unaLineaConVariosTrayectosAbreElSelector() {
        ListView lineas = abrirLineas();
        // Row 0 is the line with two routes; tapping its second route makes that route the
        // activity's selected one and opens the stops.
        assertEquals(3, lineas.getCount());
        assertEquals("ESTACIÓ - HOSPITAL", texto(fila(lineas, 0), R.id.nombre));

        pulsar(fila(lineas, 0));
        Esperar.hasta(() -> fragmento(InfoLineas_TrayectosActivityFragment.TAG) != null);
        ListView trayectos = lista(fragmento(InfoLineas_TrayectosActivityFragment.TAG), R.id.listatrayectos);
        assertEquals(2, trayectos.getCount());
        pulsar(fila(trayectos, 1));
        assertEquals("Hospital - Estació", activity.trayectoseleccionado.getNombre());
        assertNotNull(fragmento(InfoLineas_ParadasActivityFragment.TAG));
    }

    @Test
    public void lasPestanasDeUnTrayectoMuestranParadasHorasYMapa() {
        // Line 2 has one route, which opens straight on its stops: the list, at once.
        InfoLineas_ParadasActivityFragment paradas = abrirParadas(1, -1);
        // pestana runs pending work first, so the list tab is the one shown right after opening.
        ListView lista = lista(pestana(paradas), R.id.listview);
        assertEquals(4, lista.getCount());
        assertEquals("PORT", texto(fila(lista, 0), R.id.nombre));
        pulsar(fila(lista, 0));
        // Tapping a stop row adds the stop card as a child of the tabs fragment, not of the
        // activity.
        assertTrue(paradas.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FichaParada_ActivityFragment));

        pulsar(paradas.horas);
        Fragment horas = pestana(paradas);
        // Three day types in the spinner; rows 0 and 3 of the default day show 06:30 and 06:43.
        assertEquals(3, ((Spinner) horas.getView().findViewById(R.id.tiposdia)).getCount());
        Esperar.hasta(() -> texto(fila(lista(horas, R.id.listview), 0), R.id.hora).equals("06:30"));
        assertEquals("06:43", texto(fila(lista(horas, R.id.listview), 3), R.id.hora));

        pulsar(paradas.mapa);
        GoogleMap[] mapa = new GoogleMap[1];
        ((InfoLineas_ParadasMapActivityFragment) pestana(paradas)).getMapAsync(m -> mapa[0] = m);
        assertEquals(4, mapa[0].markers.size());
        assertEquals("Port", mapa[0].markers.get(0).getTitle());
        assertEquals(4, mapa[0].polylines.get(0).getPoints().size());
        // The camera is only awaited, not assumed, so its bounds are read once it exists.
        Esperar.hasta(() -> mapa[0].camera != null);
        assertEquals(41.5330, mapa[0].camera.bounds.southwest.latitude, 1e-9);
        assertEquals(2.4550, mapa[0].camera.bounds.northeast.longitude, 1e-9);

        // A second visit has the times already: the day chosen there shows its own times.
        pulsar(paradas.horas);
        Fragment horasOtraVez = pestana(paradas);
        ((Spinner) horasOtraVez.getView().findViewById(R.id.tiposdia)).setSelection(1);
        Esperar.hasta(() -> texto(fila(lista(horasOtraVez, R.id.listview), 0), R.id.hora).equals("08:00"));

        // A route with no stops: the map has nothing to fit the camera to.
        activity.trayectoseleccionado.getParadas().clear();
        pulsar(paradas.mapa);
        ((InfoLineas_ParadasMapActivityFragment) pestana(paradas)).getMapAsync(m -> mapa[0] = m);
        assertEquals(0, mapa[0].markers.size());
        assertNull(mapa[0].camera);
    }

    @Test
    public void elegirOtraHoraCambiaDeVueltaYUnaParadaQueNoCubreMuestraGuiones() throws Exception {
        // A clock one day earlier than arrancar's default makes the times tab open on that day's
        // timetable, whose first row shows 08:20.
        reloj("2026-12-13T10:00");
        InfoLineas_ParadasActivityFragment paradas = abrirParadas(0, 0);
        pulsar(paradas.horas);
        Fragment horas = pestana(paradas);
        Esperar.hasta(() -> texto(fila(lista(horas, R.id.listview), 0), R.id.hora).equals("08:20"));

        // Tapping the first time row opens a picker of 32 trips; item 31 is the last, and the rows
        // then show that trip's time at each stop.
        pulsar(fila(lista(horas, R.id.listview), 0));
        assertEquals(32, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(31);
        // The last Sunday trip leaves at 23:50 and ends at midnight, before Cerdanyola.
        assertEquals("23:50", texto(fila(lista(horas, R.id.listview), 0), R.id.hora));
        assertEquals("23:55", texto(fila(lista(horas, R.id.listview), 2), R.id.hora));
        assertEquals("---", texto(fila(lista(horas, R.id.listview), 3), R.id.hora));

        // Were the first Sunday trip to skip the station, its first time there would be the second trip's.
        activity.trayectoseleccionado.getHorasdepaso().getJSONObject("3").getJSONObject("1").remove("105");
        pulsar(fila(lista(horas, R.id.listview), 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("08:50", texto(fila(lista(horas, R.id.listview), 0), R.id.hora));
        assertEquals("08:53", texto(fila(lista(horas, R.id.listview), 1), R.id.hora));
    }

    @Test
    public void sinServicioLaListaDeLineasAvisaDelError() {
        // Stopping the stub server before the app opens makes the lines download fail, and the
        // lines screen reports it with an alert.
        ServidorBus.parar();
        abrirApp();
        pulsar(R.id.infolineasview);
        pulsar(R.id.lineasview);
        // mensajeAlerta gives null until an alert is showing, so the condition holds only once the
        // error alert is up.
        Esperar.hasta(() -> activity.getString(R.string.errordescargalineas).equals(mensajeAlerta()));
    }
}

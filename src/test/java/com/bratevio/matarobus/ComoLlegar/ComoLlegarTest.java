/*
 * Robolectric tests of the route screen opened from home. They fill origin and destination, press
 * the floating button and compare the maps URL of the started activity. They also check the alerts
 * for bad input, the search history kept in preferences, and "my location" answered by a GPS fix.
 */
package com.bratevio.matarobus.ComoLlegar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComoLlegarTest extends PruebaApp {
    /**
     * The tail expected after a route built from typed or suggested places. The GPS routes in
     * miUbicacion end differently (view=map, ttype=dep), so it is not reused there.
     */
    private static final String TRANSPORTE = "&dirflg=r&view=text&t=m&lci=transit&ll=41.547966,2.108675&z=14";

    private AutoCompleteTextView origen;
    private AutoCompleteTextView destino;

    private void abrir() {
        abrirApp();
        pulsar(R.id.comollegarview);
        origen = activity.findViewById(R.id.campo1);
        destino = activity.findViewById(R.id.campo2);
    }

    private String buscar(String desde, String hasta) {
        origen.setText(desde);
        destino.setText(hasta);
        pulsar(R.id.fab);
        // getNextStartedActivity consumes the intent, so each search is read exactly once; a press
        // that only raises an alert starts nothing.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Searches with "my location" in one field, answered by a GPS fix next to La Riera. */
    private String buscarDesdeAqui(String desde, String hasta) {
        LocationManager lm = gps(true);
        origen.setText(desde);
        destino.setText(hasta);
        pulsar(R.id.fab);
        // The fix is delivered only after the press, so the route intent exists only once
        // recibirPosicion has handed the location over.
        recibirPosicion(lm, LocationManager.GPS_PROVIDER);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void dosLugaresPidenLaRutaEnTransportePublico() {
        abrir();
        assertEquals("Com arribar", activity.cabecera.getText().toString());
        // The origin field offers ten suggestions, while the picker behind imagenorigen lists
        // five. Item 1 fills the field with a trailing space.
        assertEquals(10, origen.getAdapter().getCount());
        pulsar(R.id.imagenorigen);
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Estació de Renfe ", origen.getText().toString());
        destino.setText("Carrer de la Riera");
        // After the swap both values end with a space. The typed street still goes as text
        // followed by the town, while the station resolves to its coordinates.
        pulsar(R.id.intercambiar);
        assertEquals("Carrer de la Riera ", origen.getText().toString());
        assertEquals("Estació de Renfe ", destino.getText().toString());

        pulsar(R.id.fab);
        // A suggestion goes as its coordinates, any other address with the town.
        assertEquals("http://maps.google.com/maps?saddr=Carrer de la Riera , Mataro&daddr=41.5367,2.4447" + TRANSPORTE,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void unCampoVacioOCamposIgualesAvisan() {
        abrir();
        origen.setText("Port");
        pulsar(R.id.fab);
        // The first press has one empty field and the second has two equal ones; each case gives
        // its own message.
        assertEquals(activity.getString(R.string.direcciones), mensajeAlerta());
        destino.setText("Port");
        pulsar(R.id.fab);
        assertEquals(activity.getString(R.string.direccionesIguales), mensajeAlerta());
    }

    @Test
    public void elHistorialGuardaLasTresEntradasMasNuevasDeCadaCampo() {
        abrir();
        for (String calle : new String[]{"Camí Ral", "La Rambla", "Ronda de Prim", "Carrer de Barcelona"}) {
            // Four origins are searched but only the three newest are kept, newest first and
            // joined by "|". The destination, written as a suggestion, leaves the "destino"
            // history empty.
            buscar(calle, "Hospital ");
        }
        assertEquals("Carrer de Barcelona|Ronda de Prim|La Rambla", activity.getSharedPreferences("MataroBus", 0).getString("origen", null));
        assertEquals("", activity.getSharedPreferences("MataroBus", 0).getString("destino", ""));
    }

    @Test
    public void miUbicacionSirveDeOrigenYDeDestino() {
        abrir();
        String aqui = activity.getString(R.string.miubicacion);
        // "My location" works on either side. The fix 41.5408,2.4434 takes its place, and the
        // other field's suggestion goes as coordinates.
        assertEquals("http://maps.google.com/maps?saddr=41.5408,2.4434&daddr=41.5330,2.4400&dirflg=r&view=map&t=m&lci=transit&ttype=dep",
                buscarDesdeAqui(aqui, "Port "));
        assertEquals("http://maps.google.com/maps?saddr=41.5510,2.4270&daddr=41.5408,2.4434&dirflg=r&view=map&t=m&lci=transit&ttype=dep",
                buscarDesdeAqui("Hospital ", aqui));
    }
}

/*
 * Tests how a position is obtained for nearby stops and points of sale. It covers a live fix with
 * GPS on, a question and another provider with GPS off, a typed address resolved through
 * SombraGeocoder, and the notice when no position was saved. A successful route stores the
 * position in "posicionVieja" and opens the screen that asked for it.
 */
package com.bratevio.matarobus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import com.bratevio.matarobus.ParadasCercanas.ParadasCercanas_PrincipalFragment;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.PuntosVenta.Puntos_RecargaFragment;
import com.bratevio.matarobus.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LocalizarTest extends PruebaApp {

    @Test
    public void conElGpsEncendidoElPrimerPuntoSeGuardaYVaAQuienLoPidio() {
        abrirApp();
        LocationManager lm = gps(true);
        pulsar(R.id.paradascercanasview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.posact));
        // The first fix is enough: it opens the screen and is saved as a float in the same
        // preferences the last-position choice reads.
        recibirPosicion(lm, LocationManager.GPS_PROVIDER);
        assertNotNull(fragmento(ParadasCercanas_PrincipalFragment.TAG));
        assertEquals(41.5408, activity.getLatitud(), 1e-9);
        // A delta of 0 holds because the stored float is compared with the same float literal.
        assertEquals(41.5408f, activity.getSharedPreferences("posicionVieja", 0).getFloat("latitud", 0), 0);
    }

    @Test
    public void conElGpsApagadoPreguntaYSinActivarloSigueConOtraFuente() {
        abrirApp();
        LocationManager lm = gps(false);
        pulsar(R.id.paradascercanasview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.posact));
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.activar_gps), shadowOf(pregunta).getMessage().toString());
        // Declining to turn GPS on still leaves the search waiting, and the network fix completes
        // it.
        pulsar(pregunta.getButton(AlertDialog.BUTTON_NEGATIVE));
        recibirPosicion(lm, LocationManager.NETWORK_PROVIDER);
        assertNotNull(fragmento(ParadasCercanas_PrincipalFragment.TAG));
    }

    @Test
    @Config(shadows = SombraGeocoder.class)
    public void unaDireccionEscritaSeBuscaEnMataroYUnaVaciaAvisa() {
        abrirApp();
        pulsar(R.id.infolineasview);
        pulsar(R.id.puntosventaview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.selecdir));
        AlertDialog direccion = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty field shows the dirvacia alert and opens nothing.
        pulsar(direccion.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.dirvacia), mensajeAlerta());

        pulsar(R.id.puntosventaview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.selecdir));
        direccion = ShadowAlertDialog.getLatestAlertDialog();
        ((AutoCompleteTextView) shadowOf(direccion).getView()).setText("Carrer de la Riera");
        pulsar(direccion.getButton(AlertDialog.BUTTON_POSITIVE));
        // The typed text has ", Mataro" appended before geocoding, and the saved longitude shows
        // the geocoded position was stored.
        assertEquals("Carrer de la Riera, Mataro", SombraGeocoder.nombreBuscado);
        assertNotNull(fragmento(Puntos_RecargaFragment.TAG));
        assertEquals(2.4434f, activity.getSharedPreferences("posicionVieja", 0).getFloat("longitud", 0), 0);
    }

    @Test
    public void sinPosicionGuardadaLoDiceYVuelveAPreguntar() {
        abrirApp();
        pulsar(R.id.paradascercanasview);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.ultpos));
        // With nothing saved, a toast says so and the three-option chooser is shown again.
        assertEquals(activity.getString(R.string.no_anteriores), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }
}

/*
 * Shared base of the screen tests. Before each test, arrancar starts the stub server, reopens its
 * arrival-time side and fixes its clock. abrirApp builds the activity when a test asks for it, and
 * cerrarApp and parar take both down again. The helpers tap views and then run the main looper, so
 * posted work has happened before a test reads the screen. Other helpers read rows, tabs,
 * fragments and alerts in the form the tests compare.
 */
package com.bratevio.matarobus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import servidor.ServidorBus;

/**
 * The app as a person starts it: PrincipalActivity under Robolectric, against the stubs/ server,
 * whose clock is fixed on a Monday at 10:00 unless a test sets it before abrirApp.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
    /**
     * Set by abrirApp; null in tests that never open the app.
     */
    protected PrincipalActivity activity;
    private ActivityController<PrincipalActivity> controlador;

    @Before
    public void arrancar() throws Exception {
        // siriActivo is static and one test turns it off, so each test sets it again.
        ServidorBus.arrancar();
        ServidorBus.siriActivo = true;
        reloj("2026-12-14T10:00");
    }

    protected void abrirApp() {
        controlador = Robolectric.buildActivity(PrincipalActivity.class).setup();
        activity = controlador.get();
    }

    /** Home's notices rotate on a timer that only the activity's end stops. */
    @After
    public void cerrarApp() {
        // Tests that never call abrirApp have no controller to close.
        if (controlador != null) {
            controlador.pause().stop().destroy();
        }
    }

    @AfterClass
    public static void parar() {
        // Some tests stop the server themselves; this stops it once more after the class's last
        // test.
        ServidorBus.parar();
    }

    protected static void reloj(String hora) {
        // The local time is read in the system zone and the clock uses that zone, so the app sees
        // the same wall-clock time.
        ServidorBus.reloj = Clock.fixed(LocalDateTime.parse(hora).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    protected void pulsar(View vista) {
        vista.performClick();
        // Work the click posts to the main looper runs before pulsar returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void pulsar(int id) {
        pulsar(activity.findViewById(id));
    }

    /** The row the list's adapter draws at that position. */
    protected static View fila(View lista, int posicion) {
        // A null convertView makes the adapter build a fresh row, so the row need not be on
        // screen; it has the row's content but is not the view shown.
        return ((ListView) lista).getAdapter().getView(posicion, null, (ListView) lista);
    }

    /** The tab shown in a tabbed screen's R.id.infoparadas. */
    protected static Fragment pestana(Fragment pestanas) {
        // Pending work runs first, so a tab just chosen is the one returned; gives null while no
        // tab is in R.id.infoparadas.
        shadowOf(Looper.getMainLooper()).idle();
        return pestanas.getChildFragmentManager().findFragmentById(R.id.infoparadas);
    }

    /** The position that the chooser's "last position" gives. */
    protected void guardarPosicion(float latitud, float longitud) {
        // commit rather than apply, so the values are written before the chooser reads them.
        activity.getSharedPreferences("posicionVieja", 0).edit().putFloat("latitud", latitud).putFloat("longitud", longitud).commit();
    }

    protected LocationManager gps(boolean encendido) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS follows the argument while the network provider stays on, so a GPS-off test can
        // still get a fix from the network.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, encendido);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    /** A fix next to La Riera. */
    protected static void recibirPosicion(LocationManager lm, String proveedor) {
        Location posicion = new Location(proveedor);
        posicion.setLatitude(41.5408);
        posicion.setLongitude(2.4434);
        shadowOf(lm).simulateLocation(posicion);
        // Idling delivers the simulated fix to listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    protected Fragment fragmento(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The messages of every alert shown so far. */
    protected static List<String> alertas() {
        // getShownDialogs keeps dismissed dialogs too, so alerts already closed or covered by a
        // later one are still listed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(Collectors.toList());
    }

    protected static String mensajeAlerta() {
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown or the latest one is closed, so Esperar.hasta
        // conditions can compare it with the expected text through equals.
        return alerta == null || !alerta.isShowing() ? null : shadowOf(alerta).getMessage().toString();
    }
}

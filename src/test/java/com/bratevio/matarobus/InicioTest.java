/*
 * Checks the home screen: its four shortcut tiles, the header that only other screens show, and
 * the notice panel filled from the stub server. Notices are fetched by the home fragment's
 * llamadaget task and rotated by its handlerCambiar. They are shown in the language set in the
 * default preferences. Tests set the clock, server state and language before abrirApp so the fetch
 * sees them.
 */
package com.bratevio.matarobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorBus;

public class InicioTest extends PruebaApp {

    private PrincipalActivityFragment inicio() {
        return (PrincipalActivityFragment) fragmento(PrincipalActivityFragment.TAG);
    }

    /**
     * Searches the whole activity, and findViewById returns the first view with that id in the
     * tree.
     */
    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tests that expect no panel wait for this task to finish, since the panel is hidden both
     * before and after the answer.
     */
    private void esperarAvisos() {
        Esperar.hasta(() -> inicio().llamadaget.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void abreEnInicioConSusCuatroAccesosYBackVuelveAEl() {
        abrirApp();
        int[] accesos = {R.id.infolineasview, R.id.comollegarview, R.id.tiemposllegadaview, R.id.paradascercanasview};
        String[] textos = {"Informació del servei", "Com arribar", "Temps d'arribada", "Parades properes"};
        // accesos and textos pair by index, and each tile's first child is its label.
        for (int i = 0; i < accesos.length; i++) {
            assertEquals(textos[i], ((TextView) ((LinearLayout) activity.findViewById(accesos[i])).getChildAt(0)).getText().toString());
        }
        assertEquals(View.GONE, activity.cabecera.getVisibility());

        pulsar(R.id.comollegarview);
        assertEquals(View.VISIBLE, activity.cabecera.getVisibility());
        // Idling the main looper lets the back-stack pop finish before the header is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.cabecera.getVisibility());
    }

    @Test
    public void muestraLosAvisosVigentesLosRotaYLeerMasAbreElTexto() {
        abrirApp();
        Esperar.hasta(() -> texto(R.id.incidenciastextviewtitle).length() > 0);
        assertEquals("Obres a la Riera", texto(R.id.incidenciastextviewtitle));
        assertEquals("Llegir més", texto(R.id.incidenciastextviewtext));
        // This notice's image comes from the server; the next one has none.
        ImageView imagen = activity.findViewById(R.id.incidenciasimageview);
        assertNotNull(inicio().imagenesavisos.get(0));
        assertSame(inicio().imagenesavisos.get(0), ((BitmapDrawable) imagen.getDrawable()).getBitmap());

        // Sending the message by hand runs one rotation step now instead of waiting for the timer.
        inicio().handlerCambiar.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Horaris d'hivern", texto(R.id.incidenciastextviewtitle));
        assertEquals(R.drawable.mbobras, shadowOf(imagen.getDrawable()).getCreatedFromResId());
        // Llegir més opens an alert titled with the notice and holding its full text.
        pulsar(R.id.incidenciastextviewtext);
        assertEquals("Els dissabtes la línia 2 passa cada hora.", mensajeAlerta());
        assertEquals("Horaris d'hivern", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void otroIdiomaQueElCatalanUsaLosCamposEs() {
        // The value is written before abrirApp so the app reads it when it starts; commit writes
        // it before returning.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("idioma", "es").commit();
        abrirApp();
        Esperar.hasta(() -> texto(R.id.incidenciastextviewtitle).length() > 0);
        assertEquals("Obras en la Riera", texto(R.id.incidenciastextviewtitle));
        pulsar(R.id.incidenciastextviewtext);
        assertEquals("Mientras duren las obras, las líneas 1 y 3 paran en la esquina de la calle de Sant Josep.", mensajeAlerta());
    }

    @Test
    public void sinAvisosVigentesElPanelQuedaOculto() {
        reloj("2026-01-05T10:00");
        abrirApp();
        esperarAvisos();
        // A server answer with no current notices leaves an empty avisos array, unlike the null
        // left when there is no answer at all.
        assertEquals(0, inicio().avisos.length());
        assertEquals(View.GONE, activity.findViewById(R.id.incidenciasview).getVisibility());
    }

    @Test
    public void sinRespuestaDelServicioNoHayAvisos() {
        ServidorBus.parar();
        abrirApp();
        esperarAvisos();
        // With no answer avisos is never set, yet the panel is hidden the same way.
        assertNull(inicio().avisos);
        assertEquals(View.GONE, activity.findViewById(R.id.incidenciasview).getVisibility());
    }
}

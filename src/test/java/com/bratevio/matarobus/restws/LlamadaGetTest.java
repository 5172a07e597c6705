/*
 * Exercises LlamadaGet directly against the stub server. llamar runs a request on the given path
 * and query and returns once the task has finished. The tests then read the HTTP status and body
 * it keeps.
 */
package com.bratevio.matarobus.restws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.PruebaApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorBus;

public class LlamadaGetTest extends PruebaApp {

    private static LlamadaGet llamar(String metodo) {
        LlamadaGet llamada = new LlamadaGet(metodo, 3000, false, "", RuntimeEnvironment.getApplication());
        llamada.execute("");
        Esperar.hasta(() -> llamada.getStatus() == AsyncTask.Status.FINISHED);
        return llamada;
    }

    @Test
    public void unaRespuestaDeErrorDaSuEstadoYSuCuerpo() {
        LlamadaGet llamada = llamar("horaspaso?linea=2&trayecto=1");
        // An error status still keeps the body, so the server's message can be read.
        assertEquals(400, llamada.gethttpStatus());
        assertTrue(llamada.getResultado().contains("no route 1 on line 2"));
    }

    @Test
    public void sinConexionElEstadoEsCeroYElResultadoVacio() {
        ServidorBus.parar();
        LlamadaGet llamada = llamar("lineas");
        // When no server is reached, the status stays 0 and the result is an empty string, not
        // null.
        assertEquals(0, llamada.gethttpStatus());
        assertEquals("", llamada.getResultado());
    }
}

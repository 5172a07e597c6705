/*
 * Robolectric tests of a stop's sheet, run against the ServidorBus server. Each opens the sheet
 * from the first name suggestion on the arrival-times search. They then check the estimate rows,
 * the line icons that filter them, reloading by button and by pull, favourites stored through
 * BDHelper, and the walking route. Rows are read from the list adapter as "line minutes
 * destination", and icon colours are read from their ShapeDrawable paint.
 */
package com.bratevio.matarobus.InfoLineas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratevio.matarobus.Esperar;
import com.bratevio.matarobus.PruebaApp;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Estimacionesrow;
import com.bratevio.matarobus.utils.BDHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servidor.ServidorBus;

public class FichaParadaTest extends PruebaApp {

    /** The sheet of Plaça de Santa Anna (lines 1, 2 and 3), found by name from arrival times. */
    private FichaParada_ActivityFragment abrirFicha() {
        abrirApp();
        pulsar(R.id.tiemposllegadaview);
        // Waits for the no-favourites text, so that the floating button is pressed on a loaded
        // screen.
        Esperar.hasta(() -> activity.findViewById(R.id.contenedortextonofavs).getVisibility() == View.VISIBLE);
        pulsar(R.id.fab);
        AutoCompleteTextView nombre = activity.findViewById(R.id.nombre_parada);
        Esperar.hasta(() -> nombre.getAdapter() != null);
        // The suggestion popup has no view in the test, so a bare ListView over the field's
        // adapter is handed to the listener to pick item 0 as a tap would.
        ListView sugerencias = new ListView(activity);
        sugerencias.setAdapter(nombre.getAdapter());
        nombre.getOnItemClickListener().onItemClick(sugerencias, null, 0, 0);
        // The sheet is added by tag and its rows come from background calls, so both are awaited.
        // abrirFicha returns at the first non-empty list.
        Esperar.hasta(() -> fragmento(FichaParada_ActivityFragment.TAG) != null);
        FichaParada_ActivityFragment ficha = (FichaParada_ActivityFragment) fragmento(FichaParada_ActivityFragment.TAG);
        Esperar.hasta(() -> !filas(ficha).isEmpty());
        return ficha;
    }

    /** Each row as "line minutes destination". */
    private static List<String> filas(FichaParada_ActivityFragment ficha) {
        ListAdapter adaptador = ((PullToRefreshListView) ficha.getView().findViewById(R.id.estimacionesListview)).getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps its adapter with header views; unwrapping keeps those out
        // of the rows.
        if (adaptador instanceof HeaderViewListAdapter) {
            adaptador = ((HeaderViewListAdapter) adaptador).getWrappedAdapter();
        }
        List<String> filas = new ArrayList<>();
        // A null adapter before loading gives an empty list, which is what the waits poll past.
        for (int i = 0; adaptador != null && i < adaptador.getCount(); i++) {
            Estimacionesrow fila = (Estimacionesrow) adaptador.getItem(i);
            filas.add(fila.getIcono() + " " + fila.getEstimacionSalida() + " " + fila.getDestino());
        }
        return filas;
    }

    private static int colorIcono(FichaParada_ActivityFragment ficha, int linea) {
        View icono = ((LinearLayout) ficha.getView().findViewById(R.id.correspondencias)).getChildAt(linea);
        return ((ShapeDrawable) icono.getBackground()).getPaint().getColor();
    }

    @Test
    public void laFichaMuestraDosBusesPorLineaComoMuchoYLasLineasFiltran() {
        FichaParada_ActivityFragment ficha = abrirFicha();
        assertEquals("Plaça de Santa Anna", ((android.widget.TextView) ficha.getView().findViewById(R.id.nombre)).getText().toString());
        // Line 1's third bus, at 10:13, is left out.
        assertEquals(Arrays.asList("3 1 min Cirera", "1 3 min Hospital", "1 3 min Estació", "2 7 min Rocafonda"), filas(ficha));
        assertEquals(3, ((LinearLayout) ficha.getView().findViewById(R.id.correspondencias)).getChildCount());

        pulsar(((LinearLayout) ficha.getView().findViewById(R.id.correspondencias)).getChildAt(0));
        assertEquals(Color.parseColor("#bbbbbb"), colorIcono(ficha, 0));
        assertEquals(Arrays.asList("3 1 min Cirera", "2 7 min Rocafonda"), filas(ficha));
        pulsar(((LinearLayout) ficha.getView().findViewById(R.id.correspondencias)).getChildAt(0));
        assertEquals(Color.parseColor("#E53935"), colorIcono(ficha, 0));
        assertEquals(4, filas(ficha).size());
    }

    @Test
    public void unaLineaQueFaltaEnLaListaDeLineasSeDibujaYFiltraConElColorDeReserva() {
        FichaParada_ActivityFragment ficha = abrirFicha();
        // Stop monitoring gives line 3, which the REST service's lines lack.
        activity.lineas.remove(2);
        ListView lista = ((PullToRefreshListView) ficha.getView().findViewById(R.id.estimacionesListview)).getRefreshableView();
        // Builds row 0 straight from the adapter to read the text shown in minutos2.
        View fila = ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter().getView(0, null, lista);
        assertEquals("1 min (844)", texto(fila, R.id.minutos2));

        LinearLayout iconos = ficha.getView().findViewById(R.id.correspondencias);
        // Two taps filter the line and show it again. The reload then rebuilds the icons as new
        // views, which must keep the same fallback colour.
        pulsar(iconos.getChildAt(2));
        pulsar(iconos.getChildAt(2));
        assertEquals(Color.parseColor("#6c3589"), colorIcono(ficha, 2));
        View antes = iconos.getChildAt(2);
        pulsar(R.id.linear_actualizar);
        Esperar.hasta(() -> iconos.getChildAt(2) != antes);
        assertEquals(Color.parseColor("#6c3589"), colorIcono(ficha, 2));
    }

    @Test
    public void dejarLaFichaMientrasCargaNoLaDibujaNiDejaElDialogo() throws Exception {
        FichaParada_ActivityFragment ficha = abrirFicha();
        // The reload is started and the sheet popped before the task ends. Once the tasks have
        // run, the loading dialog must not be left showing.
        ficha.getView().findViewById(R.id.linear_actualizar).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Esperar.tareas();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void soloLasLineasSinEstimacionTienenFilaEstimadaYLaMediaMinutoRedondeaHaciaAbajo() {
        reloj("2026-12-14T06:11:30");
        FichaParada_ActivityFragment ficha = abrirFicha();
        // abrirFicha can return with fewer rows, so all four are awaited here. The estimated row
        // has no destination and prints null.
        Esperar.hasta(() -> filas(ficha).size() == 4);
        // Line 2 has no bus on the road yet: its next one passes at 06:37.
        assertEquals(Arrays.asList("1 1 min Hospital", "3 4 min Port", "1 11 min Estació", "2 26 min (estimat) null"), filas(ficha));
    }

    @Test
    public void siElServicioSiriFallaLaFichaSeDibujaConLasEstimadas() {
        // With SIRI off, each line gets only its estimated row, listed in line order rather than
        // time order.
        ServidorBus.siriActivo = false;
        FichaParada_ActivityFragment ficha = abrirFicha();
        assertEquals(Arrays.asList("1 3 min (estimat) null", "2 7 min (estimat) null", "3 1 min (estimat) null"), filas(ficha));
    }

    @Test
    public void actualizarYTirarDeLaListaVuelvenACargar() {
        FichaParada_ActivityFragment ficha = abrirFicha();
        reloj("2026-12-14T10:02");
        pulsar(R.id.linear_actualizar);
        Esperar.hasta(() -> filas(ficha).get(0).equals("1 1 min Hospital"));

        reloj("2026-12-14T10:05");
        View lista = ficha.getView().findViewById(R.id.estimacionesListview);
        // Pointer goes down at y 50 and is dragged to 400 before release, far enough to trigger
        // pull to refresh; each event is 50 ms after the one before.
        int[][] gesto = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        long t = SystemClock.uptimeMillis();
        for (int[] paso : gesto) {
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, paso[0], 50, paso[1], 0));
        }
        Esperar.hasta(() -> filas(ficha).get(0).equals("2 2 min Rocafonda"));
    }

    @Test
    public void laEstrellaGuardaLaParadaConSusFiltrosYLaQuita() {
        FichaParada_ActivityFragment ficha = abrirFicha();
        pulsar(((LinearLayout) ficha.getView().findViewById(R.id.correspondencias)).getChildAt(1));
        pulsar(R.id.linear_favoritas);
        assertEquals(R.drawable.ic_favoritoson, shadowOf(((ImageView) ficha.getView().findViewById(R.id.favorita)).getDrawable()).getCreatedFromResId());
        android.database.Cursor fila = new BDHelper(activity).getReadableDatabase().rawQuery("SELECT nombre, filtros, corres FROM favoritas", null);
        assertTrue(fila.moveToFirst());
        assertEquals("Plaça de Santa Anna|1|3||1|2|3", fila.getString(0) + fila.getString(1) + "|" + fila.getString(2));

        // Reopened from the favourites, with its filters' icons in their lines' colours.
        abrirApp();
        pulsar(R.id.tiemposllegadaview);
        ListView favoritas = activity.findViewById(R.id.listaFavoritas);
        Esperar.hasta(() -> favoritas.getAdapter() != null && favoritas.getCount() == 1);
        View favorita = fila(favoritas, 0);
        LinearLayout iconos = favorita.findViewById(R.id.filtros);
        // One icon for each line kept in the saved filter.
        assertEquals(2, iconos.getChildCount());
        assertEquals(Color.parseColor("#8E24AA"), ((ShapeDrawable) iconos.getChildAt(1).getBackground()).getPaint().getColor());
        // Opening the favourite shows the star already on, and pressing it deletes the stored row.
        pulsar(favorita);
        FichaParada_ActivityFragment otra = (FichaParada_ActivityFragment) fragmento(FichaParada_ActivityFragment.TAG);
        assertEquals(R.drawable.ic_favoritoson, shadowOf(((ImageView) otra.getView().findViewById(R.id.favorita)).getDrawable()).getCreatedFromResId());
        pulsar(otra.getView().findViewById(R.id.linear_favoritas));
        assertEquals(0, new BDHelper(activity).getFavoritas().size());
    }

    @Test
    public void laRutaAPieVaDeLaPosicionElegidaALaParada() {
        FichaParada_ActivityFragment ficha = abrirFicha();
        // Saves the old position under posicionVieja, which the dialog's ultpos choice uses. saddr
        // is 41.5,2.5, daddr is the stop, and dirflg=w asks for walking.
        activity.getSharedPreferences("posicionVieja", 0).edit().putFloat("latitud", 41.5f).putFloat("longitud", 2.5f).commit();
        pulsar(R.id.linear_rutaapie);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.ultpos));
        Intent ruta = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=41.5,2.5&daddr=41.5398,2.4445&dirflg=w&view=map&t=m", ruta.getDataString());
        // The intent is sent to the maps app's package rather than to any browser.
        assertEquals("com.google.android.apps.maps", ruta.getComponent().getPackageName());
    }
}

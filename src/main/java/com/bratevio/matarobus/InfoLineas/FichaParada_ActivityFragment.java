/*
 * Shows a bus stop's upcoming arrivals. On creation it fetches real-time estimates with a SOAP
 * stop-monitoring call in TaskEstimaciones, then fills a pull-to-refresh list and a row of line
 * icons that act as filters. The fields hold the shared state: estimaciones keeps the latest
 * parsed rows, and the stop's filter list decides which lines are shown, at most two rows per
 * line. After parsing, onPostExecute checks whether any filtered line got no estimate; if so, it
 * queries a GET service for estimated times before calling cargarPantalla. The header actions
 * toggle the stop as a favourite in the local database, open directions, or reload.
 */
package com.bratevio.matarobus.InfoLineas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Estimacionesrow;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BDHelper;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.bratevio.matarobus.utils.Localizar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FichaParada_ActivityFragment extends Fragment {

    public static String TAG = "FichaParada_ActivityFragment";

    /**
     * Root view inflated in onCreateView; the click handlers and list lookups below all hang off
     * it.
     */
    View fragmentView;
    PrincipalActivity principalActivity;
    LinearLayout linear_rutaapie;
    LinearLayout linear_favoritas;
    LinearLayout correspondenciasView;
    LinearLayout linear_actualizar;
    ImageView favorita;
    private boolean esFavorita;
    private Parada parada;
    /**
     * Replaced with a fresh list at the start of each background load, so it only ever holds the
     * rows from the latest request plus any fallback rows added afterwards.
     */
    private ArrayList<Estimacionesrow> estimaciones = new ArrayList<>();
    private PullToRefreshListView listaEstimaciones;

    LlamadaGet llamadaGet;
    /**
     * The estimates task last started; leaving the screen cancels it.
     */
    private TaskEstimaciones taskEstimaciones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_ficha_parada, container, false);

        // A clickable root with an empty listener consumes taps on empty areas, so they are not
        // handled by whatever lies beneath this view.
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {

        });

        principalActivity = (PrincipalActivity) requireActivity();
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        t.setScreenName("FichaParada");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        linear_rutaapie = fragmentView.findViewById(R.id.linear_rutaapie);
        linear_rutaapie.setOnClickListener(view -> irComoLlegar());

        linear_favoritas = fragmentView.findViewById(R.id.linear_favoritas);
        linear_favoritas.setOnClickListener(view -> favorita());

        linear_actualizar = fragmentView.findViewById(R.id.linear_actualizar);
        linear_actualizar.setOnClickListener(view -> actualizar());

        correspondenciasView = fragmentView.findViewById(R.id.correspondencias);

        listaEstimaciones = fragmentView.findViewById(R.id.estimacionesListview);

        // The stop comes from the activity's current selection; its filter list is kept on that
        // object, so it persists across reloads of this screen.
        parada = principalActivity.paradaseleccionada;
        TextView nombre = fragmentView.findViewById(R.id.nombre);
        nombre.setText(parada.getNombre());

        // Sets the initial star icon from the stored state; favorita() reads the database again
        // before toggling.
        esFavorita = new BDHelper(getActivity()).esFavorita(parada);

        favorita = fragmentView.findViewById(R.id.favorita);
        if (esFavorita) {
            favorita.setImageResource(R.drawable.ic_favoritoson);
        } else {
            favorita.setImageResource(R.drawable.ic_favoritosoff);
        }

        // The first load starts here; onPreExecute records the running task in taskEstimaciones.
        new TaskEstimaciones().execute();

        return fragmentView;
    }

    /**
     * Draws the filter icons from the stop's line list and then rebuilds the estimates list; runs
     * only after a load has finished.
     */
    private void cargarPantalla() {
        // With no filters yet, the default is the selected line when one exists, otherwise every
        // line serving the stop, so the first view is never filtered to nothing.
        if (parada.getFiltros() == null || parada.getFiltros().size() == 0) {
            ArrayList<String> filtros = new ArrayList<>();
            if (principalActivity.lineaseleccionada != null) {
                filtros.add(principalActivity.lineaseleccionada.getIdLinea());
            } else {
                filtros.addAll(parada.getCorrespondencias());
            }
            parada.setFiltros(filtros);
        }

        // Clears the icons from a previous load so that a refresh does not duplicate them.
        correspondenciasView.removeAllViews();
        for (int i = 0; i < parada.getCorrespondencias().size(); i++) {
            String correspondencia = parada.getCorrespondencias().get(i);

            // Empty line ids get no icon.
            if (!correspondencia.equals("")) {
                TextView lineIcon;
                // Lines in the filter get their own colour and the rest get grey; the tag keeps
                // the line id for filtrarPor.
                if (parada.getFiltros().contains(correspondencia)) {
                    lineIcon = principalActivity.generarIconoLinea(correspondencia, "#ffffff", getColor(correspondencia), principalActivity.resize(20), "");
                } else {
                    lineIcon = principalActivity.generarIconoLinea(correspondencia, "#ffffff", "#bbbbbb", principalActivity.resize(20), "");
                }

                lineIcon.setTag(correspondencia);
                lineIcon.setOnClickListener(this::filtrarPor);

                correspondenciasView.addView(lineIcon);
            }
        }
        recargarListaEstimaciones();
    }

    /**
     * Returns the colour of the line with this id from principalActivity.lineas, or the fallback
     * "#6c3589" when no line matches.
     */
    public String getColor(String id_linea) {
        String color_icono = "#6c3589";
        for (int j = 0; j < principalActivity.lineas.size(); j++) {
            if (principalActivity.lineas.get(j).getIdLinea().equals(id_linea)) {
                color_icono = principalActivity.lineas.get(j).getColor();
                break;
            }
        }
        return color_icono;
    }

    /**
     * Toggles one line in or out of the stop's filter when its icon is tapped, recolours that icon
     * in place, and rebuilds the list from the estimates already loaded, without a new request.
     */
    public void filtrarPor(View view) {
        String linea = (String) view.getTag();

        // Same lookup as getColor: the first matching line in principalActivity.lineas, otherwise
        // the fallback colour.
        String color_icono = "#6c3589";
        for (int j = 0; j < principalActivity.lineas.size(); j++) {
            if (principalActivity.lineas.get(j).getIdLinea().equals(linea)) {
                color_icono = principalActivity.lineas.get(j).getColor();
                break;
            }
        }

        TextView text = (TextView) view;
        // The icon's background is cast to ShapeDrawable and its paint recoloured directly, so
        // nothing is regenerated.
        ShapeDrawable backgroundCercle = (ShapeDrawable) view.getBackground();

        // A selected line turns grey and is dropped from the filter; an unselected one gets its
        // line colour and is added. The text stays white either way.
        if (parada.getFiltros().contains(linea)) {
            parada.getFiltros().remove(linea);

            backgroundCercle.getPaint().setColor(Color.parseColor("#bbbbbb"));
            text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            parada.getFiltros().add(linea);

            backgroundCercle.getPaint().setColor(Color.parseColor(color_icono));
            text.setTextColor(Color.parseColor("#ffffff"));
        }

        view.setBackgroundDrawable(backgroundCercle);
        view.invalidate();

        recargarListaEstimaciones();
    }

    /**
     * Builds a new adapter over the filtered copy of estimaciones on every call.
     */
    public void recargarListaEstimaciones() {
        CustomAdapter adaptador = new CustomAdapter(getActivity(), R.layout.custom_row_view_estimaciones, filtrarEstimaciones(estimaciones));

        // The refresh listener is set again on each rebuild; a pull starts a new TaskEstimaciones.
        listaEstimaciones.setOnRefreshListener(refreshView -> new TaskEstimaciones().execute());

        listaEstimaciones.setAdapter(adaptador);
        // Stops the pull-to-refresh indicator, whether the reload came from a pull, a filter tap
        // or a load.
        listaEstimaciones.onRefreshComplete();
    }

    /**
     * Returns a new list and leaves the input untouched. Order is kept, and rows whose line is not
     * in the filter are dropped. Example: filters [A, B] with rows A, A, A, B, C gives A, A, B.
     */
    public ArrayList<Estimacionesrow> filtrarEstimaciones(ArrayList<Estimacionesrow> listaOriginal) {
        ArrayList<Estimacionesrow> listaNueva = new ArrayList<>();

        // One counter per filter entry, indexed in the same order as the filter list;
        // getIndiceFiltro maps a line id to its slot.
        int[] contadorFiltros = new int[parada.getFiltros().size()];
        for (int i = 0; i < parada.getFiltros().size(); i++) {
            contadorFiltros[i] = 0;
        }

        // Keep at most two estimates per selected line
        for (int i = 0; i < listaOriginal.size(); i++) {
            Estimacionesrow est = listaOriginal.get(i);
            if (parada.getFiltros().contains(est.getIcono())) {
                int indice = getIndiceFiltro(est.getIcono());
                if (contadorFiltros[indice] < 2) {
                    listaNueva.add(est);
                    contadorFiltros[indice]++;
                }
            }
        }

        return listaNueva;
    }

    /**
     * Returns the position of the line id in the filter list, or 0 when absent. Both callers check
     * contains() first, so that fallback is never used by them.
     */
    private int getIndiceFiltro(String id_linea) {
        for (int i = 0; i < parada.getFiltros().size(); i++) {
            if (parada.getFiltros().get(i).equals(id_linea)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reloads on the refresh action just as a pull does; each call starts a separate task.
     */
    public void actualizar() {
        new TaskEstimaciones().execute();
    }

    /**
     * A screen left while its estimates load draws nothing: the task and the fallback call are
     * cancelled, and the loading dialog they would have closed goes with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        taskEstimaciones.cancel(true);
        if (llamadaGet != null) llamadaGet.cancel(true);
        principalActivity.quitarProgressDialog(getActivity());
    }

    /**
     * Reads the stored state again instead of trusting esFavorita, so the toggle always flips what
     * the database holds; the icon is set before the write.
     */
    public void favorita() {
        esFavorita = new BDHelper(getActivity()).esFavorita(parada);
        if (!esFavorita) {
            favorita.setImageResource(R.drawable.ic_favoritoson);
            new BDHelper(getActivity()).anadirFavorita(parada);
        } else {
            favorita.setImageResource(R.drawable.ic_favoritosoff);
            new BDHelper(getActivity()).quitarFavorita(parada);
        }
    }

    public void irComoLlegar() {
        // Passes the stop position as a "lat,lng" string.
        new Localizar(requireActivity(), "FichaParada", parada.getLatitud() + "," + parada.getLongitud(), false, principalActivity);
    }

    /**
     * List adapter for the estimate rows; items is the filtered list handed in by
     * recargarListaEstimaciones.
     */
    private class CustomAdapter extends ArrayAdapter<Estimacionesrow> {
        private ArrayList<Estimacionesrow> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Estimacionesrow> objects) {
            super(context, textViewResourceId, objects);

            items = objects;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row starts
            // with an empty icon container.
            View v = inflater.inflate(R.layout.custom_row_view_estimaciones, null);

            try {
                Estimacionesrow item = items.get(position);

                // The colour is looked up by item.getId() against principalActivity.lineas, with
                // the same purple fallback as getColor.
                String color_icono = "#6c3589";
                for (int i = 0; i < principalActivity.lineas.size(); i++) {
                    if (principalActivity.lineas.get(i).getIdLinea().equals(item.getId())) {
                        color_icono = principalActivity.lineas.get(i).getColor();
                        break;
                    }
                }

                LinearLayout icono_linea_contenedor = v.findViewById(R.id.icono);
                TextView icono_linea = principalActivity.generarIconoLinea(item.getId(), "#ffffff", color_icono, principalActivity.resize(30), "");

                TextView minutos = v.findViewById(R.id.minutos);
                TextView minutos2 = v.findViewById(R.id.minutos2);
                TextView destino = v.findViewById(R.id.destino);

                icono_linea_contenedor.addView(icono_linea);

                // Only the departure time is displayed, because minutos is hidden. When a distance
                // is present it is appended, e.g. "7 min (350)". Fallback rows have a null
                // distance and show the text alone.
                if (item.getMetros() != null) {
                    minutos.setText(item.getEstimacionLlegada() + " (" + item.getMetros() + ")");
                    minutos.setVisibility(View.GONE);
                    minutos2.setText(item.getEstimacionSalida() + " (" + item.getMetros() + ")");
                    destino.setText(item.getDestino());
                } else {
                    minutos.setText(item.getEstimacionLlegada());
                    minutos.setVisibility(View.GONE);
                    minutos2.setText(item.getEstimacionSalida());
                    destino.setText(item.getDestino());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    /**
     * One load of estimates. It shows the loading dialog, parses the SOAP reply off the main
     * thread, then on the main thread either draws the screen or first chains the GET fallback.
     */
    private class TaskEstimaciones extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
            // Recorded here on the main thread so that onDestroy can cancel the most recent task.
            taskEstimaciones = this;
            principalActivity.mostrarProgressDialog(getResources().getString(R.string.cargando), getActivity());
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Cleared before the request, so a failed call leaves an empty list rather than
                // stale rows.
                estimaciones = new ArrayList<>();

                String metodo = "GetStopMonitoring";
                String soapAction = "http://tempuri.org/" + metodo;
                // SIRI GetStopMonitoring envelope asking for vehicles monitored at this stop id,
                // stamped with fresh request timestamps.
                String request = "" +
                        "<?xml version='1.0' encoding='utf-8'?>" +
                        "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>" +
                        "<soap:Body>" +
                        "<GetStopMonitoring xmlns='http://tempuri.org/'>" +
                        "<request>" +
                        "<ServiceRequestInfo xmlns=''>" +
                        "<RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + BratevioUtils.generateTimestamp() + "</RequestTimestamp>" +
                        "<AccountId xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_ID</AccountId>" +
                        "<AccountKey xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_KEY</AccountKey>" +
                        "</ServiceRequestInfo>" +
                        "<Request xmlns=''>" +
                        "<RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + BratevioUtils.generateTimestamp() + "</RequestTimestamp>" +
                        "<MonitoringRef xmlns='http://www.siri.org.uk/siri'>" + parada.getId() + "</MonitoringRef>" +
                        "</Request>" +
                        "</request>" +
                        "</GetStopMonitoring>" +
                        "</soap:Body>" +
                        "</soap:Envelope>";

                // Blocking call with a 15000 ms timeout. A null or malformed reply throws in the
                // lookups below, and the outer catch leaves estimaciones empty.
                SoapObject res = BratevioUtils.llamarWS(soapAction, request, 15000, getActivity());
                Log.d("RES", "RES:" + res);

                String timestamp = BratevioUtils.generateTimestamp();

                Log.d("timestamp:", timestamp);
                SoapObject answer = (SoapObject) res.getProperty("Answer");
                Log.d("answer:", answer.toString());
                SoapObject stopmonitoringdelivery = (SoapObject) answer.getProperty("StopMonitoringDelivery");
                // Cuts the fractional seconds off the server time so that it fits dateFormat,
                // which has no zone and so is read in the device's default zone.
                String responseTimestamp = firstWord(stopmonitoringdelivery.getProperty("ResponseTimestamp").toString(), '.');

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // This parser expects a numeric zone offset on the arrival and departure times.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                Log.d("timestamp", responseTimestamp);
                Date dateConsulta = dateFormat.parse(responseTimestamp);

                ArrayList<String> correspondenciasParada = new ArrayList<>();

                // Each child of the delivery is tried as a monitored visit. Children without the
                // expected fields throw inside the inner try and are skipped one by one.
                for (int i = 0; i < stopmonitoringdelivery.getPropertyCount(); i++) {
                    try {
                        Log.d("EYY", "EYY: " + stopmonitoringdelivery.getProperty(i));
                        SoapObject monitoredvehiclejourney = (SoapObject) ((SoapObject) stopmonitoringdelivery.getProperty(i)).getProperty("MonitoredVehicleJourney");

                        String lineRef = monitoredvehiclejourney.getProperty("LineRef").toString();
                        String destinationName = monitoredvehiclejourney.getProperty("DestinationName").toString();

                        int destinationRef = Integer.parseInt(monitoredvehiclejourney.getProperty("DestinationRef").toString());
                        String originName = monitoredvehiclejourney.getProperty("OriginName").toString();


                        // Collects the distinct lines seen in this reply; they become the stop's
                        // line list only if it has none yet.
                        if (!correspondenciasParada.contains(lineRef)) {
                            correspondenciasParada.add(lineRef);
                        }

                        SoapObject monitoredcall = (SoapObject) monitoredvehiclejourney.getProperty("MonitoredCall");

                        String distance = monitoredcall.getProperty("DistanceFromStop").toString();
                        String etaLlegada = monitoredcall.getProperty("ExpectedArrivalTime").toString();
                        String etaSalida = monitoredcall.getProperty("ExpectedDepartureTime").toString();

                        int vehicleRef = Integer.parseInt(monitoredvehiclejourney.getProperty("VehicleRef").toString());
                        int originRef = Integer.parseInt(monitoredvehiclejourney.getProperty("OriginRef").toString());

                        // Minutes from the server's response time, nudged down by 0.01 before
                        // rounding. Example: an ETA 450 s after the response gives 7.5 - 0.01 =
                        // 7.49, rounded to 7; exactly 300 s gives 4.99, rounded to 5.
                        int minutosLlegada = Math.round((float) ((format.parse(etaLlegada).getTime() - dateConsulta.getTime()) / 1000f / 60f - 0.01));
                        int minutosSalida = Math.round((float) ((format.parse(etaSalida).getTime() - dateConsulta.getTime()) / 1000f / 60f - 0.01));

                        // Drops vehicles already past their ETA and journeys whose destination is
                        // this stop itself.
                        if (minutosLlegada >= 0 && destinationRef != parada.getId()) {
                            Log.e("RECEIVED DATA", monitoredcall.toString());
                            Estimacionesrow row = new Estimacionesrow(lineRef, minutosLlegada + " min", minutosSalida + " min", distance, originName, destinationName, vehicleRef, originRef, destinationRef);
                            estimaciones.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The first successful load defines the stop's lines; later loads leave them
                // unchanged.
                if (parada.getCorrespondencias() == null) {
                    parada.setCorrespondencias(correspondenciasParada);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Returns the text before the first delim, e.g. "abc.def" with '.' gives "abc". With no
         * delim, indexOf gives -1 and substring throws, which the caller's catch absorbs.
         */
        public String firstWord(String text, char delim) {
            int index = text.indexOf(delim);
            return text.substring(0, index);
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Same default filter choice as in cargarPantalla, needed here because the counters
            // below are sized from the filter list.
            if (parada.getFiltros() == null || parada.getFiltros().size() == 0) {
                ArrayList<String> filtros = new ArrayList<>();
                if (principalActivity.lineaseleccionada != null) {
                    filtros.add(principalActivity.lineaseleccionada.getIdLinea());
                } else {
                    filtros.addAll(parada.getCorrespondencias());
                }
                parada.setFiltros(filtros);
            }

            // Counts up to two rows per filtered line, just as filtrarEstimaciones keeps them;
            // only whether a count is zero matters afterwards.
            int[] contadorFiltros = new int[parada.getFiltros().size()];
            for (int i = 0; i < parada.getFiltros().size(); i++) {
                contadorFiltros[i] = 0;
            }

            for (int i = 0; i < estimaciones.size(); i++) {
                Estimacionesrow est = estimaciones.get(i);
                if (parada.getFiltros().contains(est.getIcono())) {
                    int indice = getIndiceFiltro(est.getIcono());
                    if (contadorFiltros[indice] < 2) {
                        contadorFiltros[indice]++;
                    }
                }
            }

            // buscar becomes true as soon as any filtered line has no SOAP estimate.
            boolean buscar = false;
            for (int i = 0; i < parada.getFiltros().size(); i++) {
                if (contadorFiltros[i] == 0) {
                    buscar = true;
                    break;
                }
            }

            // Lines without any SOAP estimate fall back to the estimated time service
            if (buscar) {
                // The GET call has a 30000 ms timeout; the screen is drawn from its completion
                // callback rather than here.
                llamadaGet = new LlamadaGet("tiempoestimado?parada=" + parada.getId(), 30000, false, getResources().getString(R.string.cargando), getActivity());
                llamadaGet.execute("");
                // The callback reads the contadorFiltros captured from this run, so only lines
                // that lacked SOAP rows receive fallback rows.
                llamadaGet.completionCode = () -> {
                    if (llamadaGet.isLoading()) llamadaGet.quitarProgressDialog();

                    Log.d(TAG, llamadaGet.getResultado());
                    try {
                        JSONObject json = new JSONObject(llamadaGet.getResultado());

                        JSONArray resultados = json.getJSONArray("message");

                        for (int i = 0; i < parada.getFiltros().size(); i++) {
                            if (contadorFiltros[i] == 0) {
                                String id_linea = parada.getFiltros().get(i);
                                // For each line still at zero, only the first result whose
                                // id_linea matches, ignoring case, adds a row, using the same
                                // remaining time for arrival and departure.
                                for (int j = 0; j < resultados.length(); j++) {
                                    if (id_linea.equalsIgnoreCase(resultados.getJSONObject(j).getString("id_linea"))) {
                                        Estimacionesrow row = new Estimacionesrow(id_linea, resultados.getJSONObject(j).getString("tiemporestante") + " min " + getResources().getString(R.string.tiempoestimado), resultados.getJSONObject(j).getString("tiemporestante") + " min " + getResources().getString(R.string.tiempoestimado), null, null, null, 0, 0, 0);
                                        estimaciones.add(row);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    Log.d(TAG, llamadaGet.getResultado());
                    // Closes the activity's dialog and draws the screen, whether or not the
                    // fallback parse succeeded.
                    principalActivity.quitarProgressDialog(getActivity());
                    cargarPantalla();
                };
            } else {
                // Every filtered line already has an estimate, so the screen is drawn at once.
                principalActivity.quitarProgressDialog(getActivity());
                cargarPantalla();
            }
        }
    }
}

/*
 * Shows the passing time of one vuelta on one day type for every stop of the selected trayecto,
 * and lets the user change both. The times come from the "horaspaso" call once per trayecto and
 * stay on the trayecto as a JSON object keyed by day type, then vuelta, then stop id, all as
 * strings. The day spinner and the per-stop time picker both set tipodiaseleccionado and
 * vueltaseleccionada, then call cargarPantalla. cargarPantalla rebuilds the list adapter and keeps
 * the scroll position. Rows read those two fields each time they are drawn.
 */
package com.bratevio.matarobus.InfoLineas;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class InfoLineas_ParadasHorasActivityFragment extends Fragment {



    static String TAG = "InfoLineas_ParadasHorasActivityFragment";

    PrincipalActivity principalActivity;
    LlamadaGet llamadaGet;
    View fragmentView;
    Spinner tipodia;
    /**
     * A 1-based day type used as the first key into the times table; the spinner position is this
     * value minus one.
     */
    int tipodiaseleccionado;
    /**
     * The key of the vuelta whose times are shown; it falls back to 1 after every load or day
     * change.
     */
    int vueltaseleccionada;
    /**
     * Holds the first visible row so it survives an adapter rebuild.
     */
    int topscroll;
    /**
     * Day spinner listener. Choosing a day always resets to the first vuelta.
     */
    final AdapterView.OnItemSelectedListener seleccionTipodia = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Spinner position 0 maps to day type 1, and position 2 to day type 3.
            tipodiaseleccionado = i + 1;
            vueltaseleccionada=1;
            cargarPantalla();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        fragmentView = inflater.inflate(R.layout.fragment_paradas_horas,container,false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {
            //se consume el click sobre el fragment
        });

        principalActivity = (PrincipalActivity) requireActivity();
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        t.setScreenName("InformacionLineasHorasPaso");
        t.send(new HitBuilders.ScreenViewBuilder().build());
	    
        //cargar lista
        ListView listView = fragmentView.findViewById(R.id.listview);
        // The adapter is set before any times exist so the stop names show at once. Each time
        // reads "---" until the download ends, because the row lookup on a null table throws and
        // is caught.
        CustomAdapter customAdapter = new CustomAdapter(principalActivity,R.layout.custom_row_view_infoparadashoras, principalActivity.trayectoseleccionado.getParadas());
        listView.setAdapter(customAdapter);
        tipodia = fragmentView.findViewById(R.id.tiposdia);


        //si no se han descargado los horarios de paso...
        if ((principalActivity.trayectoseleccionado.getHorasdepaso() == null)){
            //Obtenemos las horas de paso

            llamadaGet =  new LlamadaGet("horaspaso?linea=" + principalActivity.trayectoseleccionado.getIdLinea() + "&trayecto=" + principalActivity.trayectoseleccionado.getIdTrayecto(),30000,true,getResources().getString(R.string.cargando),getActivity());
            llamadaGet.execute("");
            llamadaGet.completionCode = () -> {
                if (llamadaGet.isLoading()) {
                    llamadaGet.quitarProgressDialog();
                }
                if (llamadaGet.gethttpStatus() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject respuesta = new JSONObject(llamadaGet.getResultado());
                        // The "message" object carries "tipodia", today's day type, and "horas",
                        // the nested table of times.
                        JSONObject horaspaso = respuesta.getJSONObject("message");
                        principalActivity.trayectoseleccionado.setTipodiahoy(horaspaso.getInt("tipodia"));
                        principalActivity.trayectoseleccionado.setHorasdepaso(horaspaso.getJSONObject("horas"));
                        // The screen opens on today's day type and the first vuelta.
                        tipodiaseleccionado = principalActivity.trayectoseleccionado.getTipodiahoy();
                        vueltaseleccionada = 1;
                        // The listener is attached only after the times are stored, so picking a
                        // day never redraws without data.
                        tipodia.setOnItemSelectedListener(seleccionTipodia);
                        cargarPantalla();
                    }catch (Exception e){
                        e.printStackTrace();
                        BratevioUtils.alert(R.string.error,R.string.errordescargahoraspaso,principalActivity);
                    }
                }else{
                    BratevioUtils.alert(R.string.error,R.string.errordescargahoraspaso,principalActivity);
                }
            };
        }else{

            // The times are already on the trayecto: today's day type, as after a download.
            tipodiaseleccionado = principalActivity.trayectoseleccionado.getTipodiahoy();
            vueltaseleccionada = 1;
            tipodia.setOnItemSelectedListener(seleccionTipodia);
            cargarPantalla();
        }
        return fragmentView;
    }

    /**
     * Moves the spinner to tipodiaseleccionado, then replaces the adapter so every row rereads the
     * current day type and vuelta. Saving getFirstVisiblePosition first and calling setSelection
     * afterwards keeps the same stop at the top of the list.
     */
    final void cargarPantalla(){

        tipodia.setSelection(tipodiaseleccionado - 1);
        ListView listView = fragmentView.findViewById(R.id.listview);
        topscroll = 0;
        if (listView.getAdapter() != null){
            topscroll = listView.getFirstVisiblePosition();
        }
        CustomAdapter customAdapter = new CustomAdapter(principalActivity,R.layout.custom_row_view_infoparadashoras, principalActivity.trayectoseleccionado.getParadas());
        listView.setAdapter(customAdapter);
        listView.setSelection(topscroll);
    }

    private class CustomAdapter extends ArrayAdapter<Parada> {
        private ArrayList<Parada> items;
        private LayoutInflater inflater;
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater) principalActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final View view = inflater.inflate(R.layout.custom_row_view_infoparadashoras, null);

            try{
                final Parada parada = items.get(position);
                LinearLayout lineatop = view.findViewById(R.id.lineatop);

                LinearLayout lineabottom = view.findViewById(R.id.lineabottom);

                // Paints the first row's top connector and the last row's bottom connector white,
                // so the drawn route begins at the first stop and ends at the last.
                if (position == 0){
                    lineatop.setBackgroundColor(Color.WHITE);
                }
                if (position == items.size()-1){
                    lineabottom.setBackgroundColor(Color.WHITE);
                }

                TextView nombre = view.findViewById(R.id.nombre);
                nombre.setText(parada.getNombre().toUpperCase());
                TextView hora = view.findViewById(R.id.hora);
                // "---" stays when the day type, the vuelta or this stop's key is missing, for
                // example for a vuelta that skips this stop.
                String horasel = "---";
                // Captured as final so the tap handler below reads the same table.
                final JSONObject horasdepaso = principalActivity.trayectoseleccionado.getHorasdepaso();
                try{
                    JSONObject tipodia = horasdepaso.getJSONObject(tipodiaseleccionado + "");
                    JSONObject vuelta = tipodia.getJSONObject(vueltaseleccionada + "");
                    horasel = vuelta.getString(parada.getId() + "");
                }catch (Exception e){
                    e.printStackTrace();
                }
                hora.setText(horasel);



                // A tap gathers this stop's time from every vuelta of the current day type and
                // offers them in a picker.
                view.setOnClickListener(view1 -> {
                    ArrayList<String> horarios = new ArrayList<String>();
                    try {
                        Iterator<String> keys = horasdepaso.getJSONObject(tipodiaseleccionado + "").keys();
                        while (keys.hasNext()) {
                            // A vuelta without this stop throws here and is skipped, so the picker
                            // lists only vueltas that pass this stop.
                            try{
                                String clave = keys.next();
                                String horaPaso = horasdepaso.getJSONObject(tipodiaseleccionado + "").getJSONObject(clave).getString(parada.getId() + "");
                                horarios.add(horaPaso);
                            }catch (Exception e3){
                                e3.printStackTrace();
                            }
                        }
                        // Sorted as strings, so "08:15" comes before "14:30".
                        Collections.sort(horarios);
                    }catch (Exception e2 ){
                        e2.printStackTrace();
                    }
                    AlertDialog.Builder seleccionhora = new AlertDialog.Builder(principalActivity);
                    seleccionhora.setTitle(R.string.selecthoradepaso);
                    // Copied into an array because setItems takes one; inside the lambda this
                    // local hides the adapter's items list.
                    String[] items = new String[horarios.size()];
                    for (int o = 0 ; o < horarios.size(); o++){
                        items[o] = horarios.get(o);
                    }
                    seleccionhora.setItems(items, (dialogInterface, item) -> {

                        // The tapped time gives back the vuelta that passes this stop at it, so
                        // vueltas out of time order or without this stop keep their own keys.
                        JSONObject vueltas = horasdepaso.optJSONObject(tipodiaseleccionado + "");
                        Iterator<String> claves = vueltas.keys();
                        while (claves.hasNext()) {
                            String clave = claves.next();
                            JSONObject vuelta = vueltas.optJSONObject(clave);
                            // If two vueltas share the tapped time, the first one the key iterator
                            // yields wins.
                            if (vuelta != null && items[item].equals(vuelta.optString(parada.getId() + ""))) {
                                // Keys must parse as integers. When nothing matches,
                                // vueltaseleccionada is left unchanged and the screen is redrawn
                                // as it was.
                                vueltaseleccionada = Integer.parseInt(clave);
                                break;
                            }
                        }
                        cargarPantalla();
                        dialogInterface.dismiss();
                    });

                    seleccionhora.create().show();

                });

            }catch (Exception e){
                e.printStackTrace();
            }
            return view;

        }
    }
}

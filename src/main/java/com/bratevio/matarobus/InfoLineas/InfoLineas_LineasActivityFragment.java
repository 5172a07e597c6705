/*
 * Lists the bus lines held in PrincipalActivity and, when one is tapped, downloads its trayectos
 * and moves to the next screen. On creation it records a screen view and sets the shared header.
 * It fills the activity's lines list from the "lineas" call only when that list is empty;
 * otherwise it reuses what is already there. Rows come from an inner adapter over that same list.
 * A tap stores the line in lineaseleccionada and replaces its trayectos with the parsed response.
 * With several trayectos it opens the trayectos list; with exactly one it stores it in
 * trayectoseleccionado and opens the stops screen.
 */
package com.bratevio.matarobus.InfoLineas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Linea;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.clases.Trayecto;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoLineas_LineasActivityFragment extends Fragment {
    public static String TAG = "InfoLineas_LineasActivityFragment";


    ListView listaLineas;
    PrincipalActivity principalActivity;
    LlamadaGet llamadaGet;
    View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        fragmentView =  inflater.inflate(R.layout.fragment_list_lineas, container, false);
        // Making the root clickable with an empty listener stops taps on its blank areas from
        // reaching the views under this fragment.
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {
            //se consume el click sobre el fragment
        });
        listaLineas = fragmentView.findViewById(R.id.listaLineas);
        // requireActivity throws if the fragment is not attached, and the cast needs the host to
        // be PrincipalActivity, whose shared fields this screen reads and writes.
        principalActivity = (PrincipalActivity) requireActivity();
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        t.setScreenName("InformacionLineas");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        principalActivity.cabecera.setText(R.string.infolineas);
        principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.infoservicio));
        principalActivity.cabecera.setVisibility(View.VISIBLE);
        // The activity's list outlives this fragment, so it serves as a cache: the download runs
        // only the first time, and later visits draw straight from it.
        if (principalActivity.lineas.size() == 0){
            llamadaGet =  new LlamadaGet("lineas",30000,true,getResources().getString(R.string.cargando),getActivity());
            llamadaGet.execute("");
            // The callback closes the loading dialog if it is still shown. It then expects HTTP
            // 200 and a JSON body whose "message" field is an array of lines. Any other status, or
            // any parsing error, ends in the same download error alert.
            llamadaGet.completionCode = () -> {
                if (llamadaGet.isLoading()) {
                    llamadaGet.quitarProgressDialog();
                }
                if (llamadaGet.gethttpStatus() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject lineas = new JSONObject(llamadaGet.getResultado());
                        JSONArray lineasarray = lineas.getJSONArray("message");
                        // An empty array adds nothing and shows neither a list nor an alert.
                        if (lineasarray.length() > 0) {
                            for (int i = 0; i < lineasarray.length(); i++) {
                                JSONObject linea = lineasarray.getJSONObject(i);
                                // The id fills both of the first two arguments, the fifth and
                                // sixth are fixed as "#FFFFFF" and "1", and the last is null.
                                Linea lineadescargada = new Linea(linea.getString("id"), linea.getString("id"), linea.getString("name"), linea.getString("color"), "#FFFFFF", "1", null);
                                principalActivity.lineas.add(lineadescargada);
                                cargarLista();
                            }
                        }
                    } catch (Exception e) {
                        BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
                    }
                } else {
                    BratevioUtils.alert(R.string.error, R.string.errordescargalineas, principalActivity);
                }
            };
        }else{
            cargarLista();
        }
        return fragmentView;
    }

    private void cargarLista() {
        // The adapter wraps the activity's list itself rather than a copy built here, so rows show
        // whatever PrincipalActivity.lineas holds when the list is drawn.
        CustomAdapter adapter = new CustomAdapter(principalActivity, R.layout.custom_row_view_infolineas, principalActivity.lineas);
        listaLineas.setAdapter(adapter);
    }

    /**
     * Builds each row from a Linea: the upper-cased name tinted in the line's color, plus a line
     * icon. Each row carries its own tap handler that loads that line's trayectos.
     */
    private class CustomAdapter extends ArrayAdapter<Linea> {
        private ArrayList<Linea> items;
        private LayoutInflater inflater;
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Linea> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater) principalActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row, so nothing carries over from a previously drawn
            // position.
            final View view = inflater.inflate(R.layout.custom_row_view_infolineas, null);

            // Color.parseColor throws on a malformed color string. Such errors land in the catch
            // at the end, leaving the row partly filled and without a tap handler.
            try {
                final Linea linea = items.get(position);
                TextView nombre = view.findViewById(R.id.nombre);
                nombre.setText(linea.getNombre().toUpperCase());
                nombre.setTextColor(Color.parseColor(linea.getColor()));
                String color = linea.getColor();
                String fontcolor = linea.getFontColor();
                String tipolinea = linea.getTipo();
                LinearLayout icono = view.findViewById(R.id.icono);
                // The icon is drawn by the activity from the line id, font color, background
                // color, type and a size of resize(40).
                icono.addView(principalActivity.generarIconoLinea(linea.getIdLinea(), fontcolor, color, principalActivity.resize(40),tipolinea));
                view.setOnClickListener(view1 -> {
                    // Set before the download so the callback and the following screens all work
                    // on the same Linea.
                    principalActivity.lineaseleccionada = linea;
                    //Ha clicado en una linea, Obtenemos los trayectos
                    llamadaGet = new LlamadaGet("trayectos?linea=" + linea.getIdLinea(), 30000, true, getResources().getString(R.string.cargando), getActivity());
                    llamadaGet.execute("");
                    llamadaGet.completionCode = () -> {
                        if (llamadaGet.isLoading()) {
                            llamadaGet.quitarProgressDialog();
                        }
                        if (llamadaGet.gethttpStatus() == HttpURLConnection.HTTP_OK) {
                            try {
                                JSONObject trayectos = new JSONObject(llamadaGet.getResultado());
                                JSONArray trayectosarray = trayectos.getJSONArray("message");
                                // Replaced with a new list before parsing, so tapping the same
                                // line again does not append duplicates. If the array is empty,
                                // the line is left with no trayectos and the alert says so.
                                principalActivity.lineaseleccionada.setTrayectos(new ArrayList<Trayecto>());
                                if (trayectosarray.length() > 0) {
                                    for (int i = 0; i < trayectosarray.length(); i++) {
                                        JSONObject trayecto = trayectosarray.getJSONObject(i);
                                        //obtener coordenadas
                                        ArrayList<LatLng> coords = new ArrayList<LatLng>();
                                        // Route points use the capitalised keys "Latitude" and
                                        // "Longitude", unlike the lowercase keys read for stops
                                        // below.
                                        for (int numcoord = 0; numcoord < trayecto.getJSONArray("coords").length(); numcoord++) {
                                            JSONObject coordenada = trayecto.getJSONArray("coords").getJSONObject(numcoord);
                                            coords.add(new LatLng(coordenada.getDouble("Latitude"), coordenada.getDouble("Longitude")));
                                        }
                                        //obtener paradas
                                        ArrayList<Parada> paradas = new ArrayList<Parada>();
                                        for (int numpara = 0; numpara < trayecto.getJSONArray("stops").length(); numpara++) {
                                            JSONObject parada = trayecto.getJSONArray("stops").getJSONObject(numpara);
                                            // Collects the ids of every line that serves this
                                            // stop.
                                            ArrayList<String> lineas = new ArrayList<String>();
                                            for (int numlinea = 0; numlinea < parada.getJSONArray("lineas").length(); numlinea++) {
                                                lineas.add(parada.getJSONArray("lineas").getJSONObject(numlinea).getString("id"));
                                            }

                                            // Parada takes longitude before latitude, the reverse
                                            // of LatLng, and 0.0 and an empty list fill its
                                            // remaining fields.
                                            paradas.add(new Parada(parada.getInt("id"), parada.getString("name"), parada.getDouble("longitude"), parada.getDouble("latitude"), 0.0, lineas, new ArrayList<>()));
                                        }
                                        String timetableInicio = "";
                                        String timetableFin = "";
                                        // A missing or JSON-null "horario" leaves both start and
                                        // end times as empty strings.
                                        if (!trayecto.isNull("horario")) {
                                            timetableInicio = trayecto.getJSONObject("horario").getString("inicio");
                                            timetableFin = trayecto.getJSONObject("horario").getString("fin");
                                        }
                                        // Each trayecto is tagged with the tapped line's id.
                                        Trayecto trayectodescargado = new Trayecto(linea.getIdLinea(), trayecto.getInt("id"), trayecto.getString("name"), timetableInicio, timetableFin, "", coords, paradas);
                                        principalActivity.lineaseleccionada.getTrayectos().add(trayectodescargado);
                                    }
                                    // The count after parsing chooses the next screen: more than
                                    // one opens the trayecto picker, and exactly one skips it.
                                    if (principalActivity.lineaseleccionada.getNumeroTrayectos() > 1) {
                                        principalActivity.transitionToFragment(InfoLineas_TrayectosActivityFragment.class.getName(),InfoLineas_TrayectosActivityFragment.TAG );
                                    } else {
                                        if (principalActivity.lineaseleccionada.getNumeroTrayectos() == 1) {
                                            principalActivity.trayectoseleccionado = principalActivity.lineaseleccionada.getTrayectos().get(0);
                                            principalActivity.transitionToFragment(InfoLineas_ParadasActivityFragment.class.getName(),InfoLineas_ParadasActivityFragment.TAG );
                                        } else {
                                            BratevioUtils.alert(R.string.error, R.string.sintrayectos, principalActivity);
                                        }
                                    }
                                } else {
                                    BratevioUtils.alert(R.string.error, R.string.sintrayectos, principalActivity);
                                }
                            } catch (Exception e) {
                                // A missing key or a wrong type anywhere in the response throws a
                                // JSONException and ends here as a trayectos download error.
                                e.printStackTrace();
                                BratevioUtils.alert(R.string.error, R.string.errordescargatrayectos, principalActivity);
                            }
                        } else {
                            BratevioUtils.alert(R.string.error, R.string.errordescargatrayectos, principalActivity);
                        }
                    };
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }


    }
}

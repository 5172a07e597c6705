/*
 * Runs the nearby-stops screen. It sets the header, offers list and map tabs, and on creation runs
 * a background SOAP search for stops around the user's position. The task reads each returned
 * stop, computes its distance from the user, sorts the stops nearest first and stores them on
 * PrincipalActivity with setParadas. Both child fragments read the stops from there. When the
 * search ends, the task shows the list tab, an error dialog or a "none nearby" notice. If the
 * activity has no lines, a separate JSON request fills principalActivity.lineas, which the list
 * uses for icon colours.
 */
package com.bratevio.matarobus.ParadasCercanas;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Linea;
import com.bratevio.matarobus.clases.Parada;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ParadasCercanas_PrincipalFragment extends Fragment {
    public static String TAG = "ParadasCercanas_PrincipalFragment";
    LlamadaGet llamadaGet;
    View fragmentView;
    PrincipalActivity principalActivity;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask always runs after the
     * background step ends.
     */
    private boolean errorConexion;
    LinearLayout lista, mapa;
    /**
     * Underlines under the two tabs; the selected tab's underline gets the blue colour, the other
     * the light background colour.
     */
    LinearLayout borderlista, bordermapa;
    /**
     * The search under way; leaving the screen cancels it.
     */
    private TaskParadasCercanas taskParadasCercanas;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_paradas_cercanas_tabs, container, false);
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(v -> {
            //Evitar pulsar cosas por debajo
        });
        principalActivity = (PrincipalActivity) requireActivity();
        // The header is shared with the activity, so it is set each time this screen's view is
        // created.
        principalActivity.cabecera.setText(R.string.paradascercanas);
        principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.paradascercanas));
        principalActivity.cabecera.setVisibility(View.VISIBLE);

        borderlista = fragmentView.findViewById(R.id.borderlista);
        bordermapa = fragmentView.findViewById(R.id.bordermapa);
        lista = fragmentView.findViewById(R.id.lista);
        mapa = fragmentView.findViewById(R.id.mapa);

        // The list tab starts marked as selected because a successful search opens the list.
        borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
        mapa.setClickable(true);
        lista.setClickable(true);
        lista.setOnClickListener(v -> {
            borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            bordermapa.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            // Each tap builds a new child that reads the stops at creation. A tab opened before
            // the search ends shows whatever list the activity holds at that moment.
            Fragment fragment = Fragment.instantiate(requireActivity(), ParadasCercanas_ListaFragment.class.getName());
            getChildFragmentManager().beginTransaction().replace(R.id.infoparadas, fragment).commit();
        });
        mapa.setOnClickListener(v -> {
            bordermapa.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            borderlista.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            Fragment fragment = Fragment.instantiate(requireActivity(), ParadasCercanas_MapaFragment.class.getName());
            getChildFragmentManager().beginTransaction().replace(R.id.infoparadas, fragment).commit();
        });

        // Carga las líneas de nuevo, si las necesitan
        if(principalActivity.lineas == null || principalActivity.lineas.size() == 0) {
            cargarlineas();
        }

        // The task is kept in a field so onDestroy can cancel it. A new search starts each time
        // the view is created.
        taskParadasCercanas = new TaskParadasCercanas();
        taskParadasCercanas.execute("");

        return fragmentView;
    }

    /**
     * A screen left during the search draws nothing: the task is cancelled, and its loading dialog
     * goes with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask runs onCancelled instead of onPostExecute. The loading dialog
        // opened in onPreExecute is therefore removed here.
        taskParadasCercanas.cancel(true);
        principalActivity.quitarProgressDialog(getActivity());
    }

    /**
     * Fetches the "lineas" resource with a 30000 ms timeout and a loading message, then appends
     * one line to principalActivity.lineas for each entry of the reply's "message" array. A status
     * other than 200, or a reply that does not parse, shows the errordescargalineas alert. Lines
     * already appended before a parse failure stay in the list.
     */
    public void cargarlineas(){
        llamadaGet = new LlamadaGet("lineas", 30000, true, getResources().getString(R.string.cargando), getActivity());
        llamadaGet.execute("");

        llamadaGet.completionCode = () -> {
            // The loading dialog is closed first, so it goes away whatever the outcome.
            if (llamadaGet.isLoading()) llamadaGet.quitarProgressDialog();
            int HTTPResult = llamadaGet.gethttpStatus();
            if (HTTPResult == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(llamadaGet.getResultado());
                    JSONArray messages = obj.getJSONArray("message");
                    if(messages.length() > 0) {
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject l = messages.getJSONObject(i);
                            // The JSON id fills both of the first two arguments, and every line
                            // gets white text.
                            Linea linea = new Linea(l.getString("id"), l.getString("id"), l.getString("name"), l.getString("color"), "#FFFFFF", "1", null);
                            principalActivity.lineas.add(linea);
                        }
                    }
                }catch(Exception e){
                    BratevioUtils.alert(R.string.error,R.string.errordescargalineas, principalActivity);
                }
            } else {
                BratevioUtils.alert(R.string.error,R.string.errordescargalineas, principalActivity);
            }
        };
    }

    // Cálculo de la distancia en metros
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For two identical points, rounding can push the argument just above 1. acos then returns
        // NaN.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist * 1000);
    }

    /* ::	This function converts decimal degrees to radians						 :: */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /* ::	This function converts radians to decimal degrees						 :: */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Orders stops nearest first. Double.compare places NaN distances after all others.
     */
    public class DistanceComparator implements Comparator<Parada>{
        @Override
        public int compare(Parada paradaMasCercana,Parada paradaMenosCercana){
            return Double.compare(paradaMasCercana.getDistancia(), paradaMenosCercana.getDistancia());
        }
    }

    /**
     * The loading dialog shows in onPreExecute, the web call and parsing run off the main thread,
     * and onPostExecute picks the outcome on the main thread.
     */
    private class TaskParadasCercanas extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
            principalActivity.mostrarProgressDialog(getResources().getString(R.string.cargando),getActivity());
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Reset at the start so an earlier run's error does not carry over.
                errorConexion = false;

                String ServicioWeb = "http://tempuri.org/StopPointsDiscovery";

                // The request embeds the current timestamp and the user's latitude and longitude,
                // read from the activity at this moment.
                String requestXml = "<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><soap:Body><StopPointsDiscovery xmlns='http://tempuri.org/'><request><Request xmlns=''><RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + BratevioUtils.generateTimestamp() + "</RequestTimestamp><AccountId xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_ID</AccountId><AccountKey xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_KEY</AccountKey><Circle xmlns='http://www.siri.org.uk/siri'><Latitude>" + principalActivity.getLatitud() + "</Latitude><Longitude>" + principalActivity.getLongitud() + "</Longitude><Precision>300</Precision></Circle><LineRef xmlns='http://www.siri.org.uk/siri' /><StopPointsDetailLevel xmlns='http://www.siri.org.uk/siri'>full</StopPointsDetailLevel></Request></request></StopPointsDiscovery></soap:Body></soap:Envelope>";

                int tiempoDeEspera = 15000;
                // The call is given 15000 ms. A null result means no usable reply.
                SoapObject resultado = BratevioUtils.llamarWS(ServicioWeb, requestXml, tiempoDeEspera,getActivity());
                Log.d("RESULTADO","RESULTADO" + resultado);

                // A null result, or a reply without the expected structure (caught below), counts
                // as a connection error.
                if(resultado == null){
                    errorConexion = true;
                }else{
                    // Each child of Answer is one stop. A missing or mistyped Answer throws and is
                    // caught by the outer handler as a connection error.
                    SoapObject answer = (SoapObject) resultado.getProperty("Answer");
                    double latitud;
                    double longitud;
                    ArrayList<Parada> paradas = new ArrayList<Parada>();

                    for(int i = 0; i < answer.getPropertyCount(); i++){
                        try {
                            SoapObject stopPoint = (SoapObject) answer.getProperty(i);
                            // A non-numeric StopPointRef, or a missing Location or Lines, throws
                            // here or below. Only that stop is skipped and the rest are kept.
                            int idparada = Integer.parseInt(stopPoint.getProperty("StopPointRef").toString());
                            // The name joins the trimmed StopName and the reference, so "Centre"
                            // with reference 42 becomes "Centre - 42".
                            String nombre = stopPoint.getProperty("StopName").toString().trim() + " - " + stopPoint.getProperty("StopPointRef").toString();

                            SoapObject location = (SoapObject) stopPoint.getProperty("Location");
                            latitud = Double.parseDouble(location.getProperty("Latitude").toString());
                            longitud = Double.parseDouble(location.getProperty("Longitude").toString());

                            SoapObject Lineas = (SoapObject) stopPoint.getProperty("Lines");
                            ArrayList<String> idlineas = new ArrayList<String>();

                            // Repeated line references are dropped, keeping first-seen order, so
                            // 1, 3, 1 gives [1, 3].
                            for (int k = 0; k < Lineas.getPropertyCount(); k++) {
                                String idlinea = (((SoapObject) Lineas.getProperty(k)).getProperty("LineRef").toString());
                                if(!idlineas.contains(idlinea)){
                                    idlineas.add(idlinea);
                                }
                            }

                            // 'K' makes the result metres, which is what the list shows.
                            double distancia = distance(principalActivity.getLatitud(),principalActivity.getLongitud(),latitud,longitud,'K');
                            // The constructor takes longitude before latitude. The filters start as a
                            // copy of the lines, so toggling one in the stop sheet keeps its line.
                            Parada parada = new Parada(idparada, nombre, longitud, latitud, distancia, idlineas, new ArrayList<>(idlineas));
                            paradas.add(parada);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Lists of zero or one stop are already in order, so the sort is skipped.
                    if (paradas.size() > 1) {
                        Collections.sort(paradas, new DistanceComparator());
                    }

                    Log.d("Paradas","Paradas: " + paradas.size());
                    // An empty list is stored too, and onPostExecute reads it. When resultado is
                    // null this is not reached, and the activity keeps the list it held before.
                    principalActivity.setParadas(paradas);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorConexion = true;
            }
            // The return value is not read; the outcome reaches onPostExecute through
            // errorConexion and the activity's stop list.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The loading dialog is removed before any of the three outcomes.
            principalActivity.quitarProgressDialog(getActivity());
            // On a connection error, a dialog that cannot be dismissed by tapping outside is
            // shown. OK only closes it, and the screen stays.
            if (errorConexion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.error))
                        .setMessage(getResources().getString(R.string.imposibleConectar))
                        .setCancelable(false)
                        .setNegativeButton("OK", (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.setOnShowListener(dialog -> {
                    // getButton returns the button only once the dialog is showing, so the button
                    // background is set in the show listener.
                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.coloralert));
                    negativeButton.invalidate();
                });
                alert.show();
            }else if(principalActivity.getParadas().size() == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.atencion))
                        .setMessage(getResources().getString(R.string.noCercanas))
                        .setCancelable(false)
                        .setNegativeButton("OK", (dialog, id) -> {
                            dialog.cancel();
                            principalActivity.onBackPressed();
                        });
                AlertDialog alert = builder.create();
                alert.setOnShowListener(dialog -> {
                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.coloralert));
                    negativeButton.invalidate();
                });
                alert.show();
            }else{
                // On success the list tab opens, matching the underline set as selected in
                // onCreateView.
                Fragment lista_paradas = Fragment.instantiate(requireActivity(), ParadasCercanas_ListaFragment.class.getName());
                getChildFragmentManager().beginTransaction().replace(R.id.infoparadas, lista_paradas).commit();
            }
        }
    }
}

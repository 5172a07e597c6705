/*
 * Hosts the points-of-sale screen: sets the activity's header, offers list and map tabs, and
 * downloads nearby points for the activity's current position. Results go into the activity's
 * puntos_venta list, which the list and map child fragments read, so that list is reset to empty
 * before the request starts. When loading succeeds, the list tab is shown in the infoparadas
 * container. An HTTP error, an unparseable reply or an empty result shows an alert and leaves the
 * screen through the activity's back handling.
 */
package com.bratevio.matarobus.PuntosVenta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Puntos;
import com.bratevio.matarobus.restws.LlamadaGet;
import com.bratevio.matarobus.utils.BratevioUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Puntos_RecargaFragment extends Fragment{
    LinearLayout borderlista, bordermapa;
    LinearLayout lista, mapa;
    LlamadaGet llamadaGet;
    PrincipalActivity principalActivity;
    View fragmentView;
    public static String TAG="Puntos_RecargaFragment";
    private boolean errorConexion;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_puntos_venta_tabs, container, false);

        // Consuming taps on the root keeps them from reaching views behind this fragment.
        fragmentView.setClickable(true);
        fragmentView.setOnClickListener(view -> {

        });

        principalActivity =(PrincipalActivity) requireActivity();

        principalActivity.cabecera.setText(R.string.infolineas);
        principalActivity.cabecera.setBackgroundColor(getResources().getColor(R.color.infoservicio));
        principalActivity.cabecera.setVisibility(View.VISIBLE);

        // A new list replaces the old one, so points from an earlier visit never remain; the child
        // fragments see points only after the download callback adds them.
        principalActivity.puntos_venta = new ArrayList<Puntos>();

        borderlista=fragmentView.findViewById(R.id.borderlista);
        bordermapa=fragmentView.findViewById(R.id.bordermapa);
        lista=fragmentView.findViewById(R.id.lista);
        mapa=fragmentView.findViewById(R.id.mapa);


        // The list tab starts highlighted because the list fragment is the one shown after a
        // successful load.
        borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));

        mapa.setClickable(true);
        lista.setClickable(true);

        // Each tab click highlights its own border, resets the other border to the light
        // background and replaces whatever child fragment is in infoparadas; neither click starts
        // a new download.
        lista.setOnClickListener(view -> {
            borderlista.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            bordermapa.setBackgroundColor(getResources().getColor(R.color.background_material_light));

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.infoparadas, instantiate(requireActivity(),PuntosVenta_ListaFragment.class.getName()))
                    .commit();
        });
        mapa.setOnClickListener(view -> {
            bordermapa.setBackgroundColor(getResources().getColor(R.color.mataro_azul));
            borderlista.setBackgroundColor(getResources().getColor(R.color.background_material_light));

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.infoparadas, instantiate(requireActivity(), PuntosVenta_MapaFragment.class.getName()))
                    .commit();
        });

        cargarPuntosCercanos(principalActivity.getLatitud(),principalActivity.getLongitud());
        return fragmentView;
    }

    /**
     * Sends the coordinates as lat and lng query parameters to the puntosdeventa endpoint; the
     * request runs asynchronously, and its outcome is handled in completionCode.
     */
    public void cargarPuntosCercanos(double lat, double lng){
        llamadaGet = new LlamadaGet("puntosdeventa?lat="+lat+"&lng="+lng, 30000, true, getResources().getString(R.string.cargando), getActivity());
        llamadaGet.execute("");

        llamadaGet.completionCode = () -> {
            // Any progress dialog still showing is dismissed before the outcome is handled, so
            // every branch below starts without it.
            if(llamadaGet.isLoading()){
                llamadaGet.quitarProgressDialog();
            }
            if(llamadaGet.gethttpStatus()==HttpURLConnection.HTTP_OK){
                // ha ido bien
                try{
                    JSONObject jsonPrincipal=new JSONObject(llamadaGet.getResultado());
                    // Expects a JSON object whose message key holds an array of point objects; a
                    // missing key or malformed body throws and falls into the catch below.
                    JSONArray jsonArray=jsonPrincipal.getJSONArray("message");
                    if(jsonArray.length()>0){
                        for(int i=0; i<jsonArray.length();i++){
                            JSONObject jsonp= jsonArray.getJSONObject(i);
                            // id and estado arrive as integers and are stored as strings, so 7
                            // becomes "7". The coordinates arrive as strings and are parsed to
                            // doubles, with longitude passed to the constructor before latitude,
                            // and distance is read as a number. One bad entry throws and abandons
                            // the whole load.
                            Puntos punto=new Puntos(String.valueOf(jsonp.getInt("id")),
                                    jsonp.getString("title"),
                                    jsonp.getString("direccion"),
                                    jsonp.getInt("tipo"),
                                    Double.parseDouble(jsonp.getString("longitud")),
                                    Double.parseDouble(jsonp.getString("latitud")),
                                    jsonp.getString("creada"),
                                    String.valueOf(jsonp.getInt("estado")),
                                    jsonp.getDouble("distance"));

                            principalActivity.puntos_venta.add(punto);
                        }
                    }
                    // This check sits outside the length test, so an empty array ends the same way
                    // as a failure: an alert, then back.
                    if(principalActivity.puntos_venta.size()==0){
                        BratevioUtils.alert(R.string.error, R.string.errordescargapuntos, principalActivity);
                        principalActivity.onBackPressed();
                        return;
                    }
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.infoparadas, Fragment.instantiate(requireActivity(),PuntosVenta_ListaFragment.class.getName()))
                            .commit();
                } catch (Exception e) {
                    BratevioUtils.alert(R.string.error, R.string.errordescargapuntos, principalActivity);
                    principalActivity.onBackPressed();
                }
            }else{
                BratevioUtils.alert(R.string.error, R.string.errordescargapuntos, principalActivity);
                principalActivity.onBackPressed();
            }
        };
    }
}

/*
 * Plots the nearby stops held by the main activity as markers on a map, fits the camera around
 * them once the map has loaded, and opens a stop's sheet when its marker's info window is tapped.
 * Markers and stops are linked by position: idmarkers keeps marker ids in the same order as
 * getParadas(), so the index of a tapped marker's id picks its stop. The map is requested once the
 * activity exists, and all setup runs in onMapReady.
 */
package com.bratevio.matarobus.ParadasCercanas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratevio.matarobus.InfoLineas.FichaParada_ActivityFragment;
import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Parada;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ParadasCercanas_MapaFragment extends SupportMapFragment implements OnMapReadyCallback{
    static String TAG = "ParadasCercanas_MapaFragment";
    PrincipalActivity principalActivity;
    private GoogleMap mapView;
    /**
     * Marker ids by stop position; entry i belongs to stop i, and is null where that stop's marker
     * could not be added.
     */
    ArrayList<String> idmarkers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getMapAsync calls onMapReady on the main thread once the map can be used.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap mMap) {
        mapView = mMap;
        // Removes markers left from an earlier setup, so every marker on the map has an entry in
        // the new idmarkers.
        mapView.clear();
        principalActivity = (PrincipalActivity) this.requireActivity();

        Tracker mTracker = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        mTracker.setScreenName("ParadasCercanasMapa");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // añadimos las paradas
        idmarkers = new ArrayList<>();
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        // One 20 by 35 dp icon is built once and shared by all markers. resizeDrawable casts to
        // BitmapDrawable, so this resource must be a bitmap.
        Drawable paradaDrawable = resizeDrawable(getResources().getDrawable(R.drawable.ic_parada_mapa), resize(20), resize(35));

        // After a connection error no stops are loaded, and the map shows none.
        for(int i=0; principalActivity.getParadas() != null && i < principalActivity.getParadas().size(); i++){
            Parada parada = principalActivity.getParadas().get(i);
            try {
                Marker m = mapView.addMarker(new MarkerOptions().position(new LatLng(parada.getLatitud(), parada.getLongitud())).title(parada.getNombre()).
                        icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) paradaDrawable).getBitmap())));
                idmarkers.add(m.getId());
                // Only stops that got a marker widen the bounds.
                b.include(new LatLng(parada.getLatitud(), parada.getLongitud()));
            }catch(Exception e){
                e.printStackTrace();
                // The stop keeps its place without a marker, so later ids still match their stops.
                idmarkers.add(null);
            }
        }

        // The camera waits for map load because newLatLngBounds needs the laid-out map size. 30 is
        // the padding in pixels. LatLngBounds.Builder.build() needs at least one included point;
        // with none the camera stays where it is.
        mapView.setOnMapLoadedCallback(() -> {
            try {
                mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 30));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });

        mapView.setOnInfoWindowClickListener(marker -> {
            try {
                // An id that is not in the list gives -1. get then throws, and the catch below
                // logs it, so nothing opens.
                int index = idmarkers.indexOf(marker.getId());
                Parada parada = principalActivity.getParadas().get(index);
                if(parada != null){
                    principalActivity.paradaseleccionada = parada;
                    Fragment parada_fragment = new FichaParada_ActivityFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_paradas_cercanas_tabs,parada_fragment);
                    transaction.commit();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });

    }

    /**
     * Scales the bitmap to exactly x by y pixels without keeping its aspect ratio. For example, a
     * 40 by 60 bitmap sized to 60 by 105 is scaled by 1.5 and 1.75. The filter flag smooths the
     * scaled pixels.
     */
    public Drawable resizeDrawable(Drawable image, int x, int y) {
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        int width = b.getWidth();
        int height = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) x) / width, ((float) y) / height);
        Bitmap bitmapResized = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(bitmapResized);
    }

    /**
     * Converts dp to pixels for the current screen. At density 3, 20 dp gives 60 pixels, and the
     * cast drops any fraction.
     */
    public int resize(int tam){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tam, getResources().getDisplayMetrics());
    }
}

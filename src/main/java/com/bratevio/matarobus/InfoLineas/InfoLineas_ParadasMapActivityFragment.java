/*
 * Shows the selected route on a Google map, with one resized marker per stop and a polyline
 * through the route's points, and records a screen view. onActivityCreated requests the map, and
 * onMapReady builds everything. idmarkers is kept index-aligned with the stop list so that a
 * marker can be mapped back to its stop. The camera fits the stop bounds only after the map has
 * loaded. Tapping a marker's info window stores the matching stop in the activity's
 * paradaseleccionada. resizeDrawable and resize scale the marker icon from dp to pixels.
 */
package com.bratevio.matarobus.InfoLineas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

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
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class InfoLineas_ParadasMapActivityFragment extends SupportMapFragment implements OnMapReadyCallback {
    static String TAG = "InfoLineas_ParadasMapActivityFragment";

    PrincipalActivity principalActivity;
    private GoogleMap mapView;
    ArrayList<String> idmarkers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result is delivered to onMapReady on this fragment, because this fragment is passed
        // as the callback.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap mapView) {
        this.mapView = mapView;
        // Clearing first means a repeated callback starts from an empty map, in step with the
        // fresh idmarkers list created below.
        mapView.clear();
        principalActivity = (PrincipalActivity) requireActivity();

        // Get tracker.
        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("InformacionLineasMapa");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Marker ids, in the same order as the stops
        idmarkers=new ArrayList<>();


        // The icon is 20×35 dp, converted to pixels by resize. At a density of 2.0 it becomes
        // 40×70 px. The drawable must be a BitmapDrawable, or the cast in resizeDrawable throws.
        Drawable d=resizeDrawable(getResources().getDrawable(R.drawable.ic_parada_mapa), resize(20), resize(35));

        // Only stops whose marker was added reach builder.include, because the include comes after
        // addMarker inside the same try.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        Marker marker;
        for(int i=0;i<principalActivity.trayectoseleccionado.getParadas().size();i++)
        {
            Parada parada=principalActivity.trayectoseleccionado.getParadas().get(i);
            try
            {
                Log.d(TAG, "Parada "+parada.getNombre()+": "+parada.getLatitud()+"/"+parada.getLongitud());
                marker=mapView.addMarker(new MarkerOptions()
                        .position(new LatLng(parada.getLatitud(), parada.getLongitud()))
                        .title(parada.getNombre())
                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)d).getBitmap()))
                );

                // This is added at index i, so idmarkers.get(i) is the marker of stop i.
                idmarkers.add(marker.getId());

                builder.include(new LatLng(parada.getLatitud(), parada.getLongitud()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // The stop keeps its place without a marker, so later ids still match their stops.
                idmarkers.add(null);
            }
        }

        // The polyline follows getPuntos in order, separately from the stops. Its colour comes
        // from R.color.mataro_azul.
        PolylineOptions polylineOptions=new PolylineOptions();
        polylineOptions.color(principalActivity.getResources().getColor(R.color.mataro_azul));

        // Add all coordinates
        for(int i=0;i<principalActivity.trayectoseleccionado.getPuntos().size();i++)
            polylineOptions.add(principalActivity.trayectoseleccionado.getPuntos().get(i));

        // Add polyline to map
        try
        {
            // If the polyline fails, the error is only logged, and the markers already added stay
            // on the map.
            mapView.addPolyline(polylineOptions);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Bounds with padding need the map's laid-out size, so the camera waits for the loaded
        // callback. The padding is 30 px. If no stop was included, builder.build() throws
        // IllegalStateException and the camera stays where it is.
        mapView.setOnMapLoadedCallback(() -> {
            try
            {
                LatLngBounds bounds = builder.build();
                mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
        });

        mapView.setOnInfoWindowClickListener(marker1 -> {
            try
            {
                // indexOf gives the stop's position. If the id is absent, -1 makes get throw
                // IndexOutOfBoundsException, which the catch logs. Null placeholders never match a
                // real id.
                int id=idmarkers.indexOf(marker1.getId());
                Parada parada = principalActivity.trayectoseleccionado.getParadas().get(id);
                if(parada!=null)
                {
                    // This only records the selection; no navigation happens here.
                    principalActivity.paradaseleccionada = parada;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * The scale factors are target size divided by source size. For a 100×140 source scaled to
     * 40×70 they are 0.4 and 0.5. Passing true turns on filtering while scaling.
     */
    public Drawable resizeDrawable(Drawable image, int newWidth, int newHeight) {
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return new BitmapDrawable(resizedBitmap);
    }

    /**
     * Converts dp to pixels using the display density, and the int cast truncates. For example, 35
     * dp at a density of 2.625 gives 91.875, so it returns 91.
     */
    public int resize(int dimensionDps){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionDps, getResources().getDisplayMetrics());
    }
}

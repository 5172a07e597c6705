/*
 * Draws the shared points of sale on a Google map: one marker for the activity's current position
 * and one for each entry in the activity's puntos_venta list, then fits the camera around them.
 * The map is requested in onActivityCreated, and all the drawing happens in onMapReady, which
 * rebuilds the markers from scratch each time it runs. resizeDrawable and resize prepare the
 * marker icons at a density-independent size.
 */
package com.bratevio.matarobus.PuntosVenta;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import com.bratevio.matarobus.PrincipalActivity;
import com.bratevio.matarobus.R;
import com.bratevio.matarobus.clases.Puntos;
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

public class PuntosVenta_MapaFragment extends SupportMapFragment implements OnMapReadyCallback {
    ArrayList<String> idmarkers;
    static String TAG = "PuntosVenta_MapaFragment";
    PrincipalActivity principalActivity;
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(this);
    }
    private GoogleMap mapView;

    @Override
    public void onMapReady(GoogleMap gmap) {
        this.mapView=gmap;
        // Clearing first means a repeated onMapReady does not stack new markers on top of old
        // ones.
        gmap.clear();
        principalActivity =(PrincipalActivity) requireActivity();

        Tracker t = principalActivity.getTracker(PrincipalActivity.TrackerName.APP_TRACKER);
        t.setScreenName("PuntosVentaMapa");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        idmarkers=new ArrayList<String>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Drawable pinMapa = resizeDrawable(getResources().getDrawable(R.drawable.ic_marker_cll), principalActivity.resize(17), principalActivity.resize(30));
        mapView.addMarker(new MarkerOptions()
                .position(new LatLng(principalActivity.getLatitud(), principalActivity.getLongitud()))
                .title(getResources().getString(R.string.posicionseleccionada))
                .snippet("")
                .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) pinMapa).getBitmap())));
        // The current position goes into the bounds before any point, so builder.build() has at
        // least one location even when the list is empty and does not throw.
        builder.include(new LatLng(principalActivity.getLatitud(), principalActivity.getLongitud()));

        Marker marker = null;
        // One 20 by 20 dp icon is created once and shared by every point marker.
        Drawable drawable = resizeDrawable(getResources().getDrawable(R.drawable.ic_puntosventa), resize(20), resize(20));
        for(int i=0; i<principalActivity.puntos_venta.size();i++){
            Puntos p=principalActivity.puntos_venta.get(i);
            // A failure on one point is printed and that point is skipped, so it adds neither a
            // marker id nor a bounds entry; later points are still drawn.
            try{
                marker = mapView.addMarker(new MarkerOptions()
                    .position(new LatLng(p.getLatitud(), p.getLongitud()))
                    .title(p.getTitle())
                    .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) drawable).getBitmap())));
                idmarkers.add(marker.getId());
                builder.include(new LatLng(p.getLatitud(), p.getLongitud()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera move waits for the map to finish loading because newLatLngBounds needs the
        // map's laid-out size; the 30 is padding in pixels around the fitted area.
        mapView.setOnMapLoadedCallback(() -> {
            mapView.moveCamera( CameraUpdateFactory.newLatLngBounds( builder.build(), 30 ) );
        });
    }

    /**
     * Scales the drawable's bitmap to exactly width by height pixels and stretches it if the
     * aspect ratio differs: a 100x200 bitmap asked for 40x60 gets xScale 0.4 and yScale 0.3. The
     * image must be a BitmapDrawable, or the cast throws.
     */
    public Drawable resizeDrawable(Drawable image,int width, int height) {
        Bitmap b = ((BitmapDrawable)image).getBitmap();

        int bWidth = b.getWidth();// use real width;
        int bHeight = b.getHeight();// use real height;
        float xScale =((float) width) / bWidth;
        float yScale = ((float) height) / bHeight;
        Matrix me=new Matrix();
        me.postScale(xScale, yScale);
        Bitmap sizedbmp=Bitmap.createBitmap(b,0,0,bWidth, bHeight, me, true);
        return new BitmapDrawable(sizedbmp);
    }

    /**
     * Converts dp to pixels for the current display and truncates the result; at a density of 2.0,
     * resize(20) returns 40.
     */
    public int resize(int valor){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }
}

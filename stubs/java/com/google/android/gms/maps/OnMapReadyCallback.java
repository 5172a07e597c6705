// Stand-in for Google Maps' OnMapReadyCallback (Google Play services client).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

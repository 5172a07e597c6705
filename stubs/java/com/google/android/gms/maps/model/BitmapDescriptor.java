// Stand-in for Google Maps' BitmapDescriptor (Google Play services client): a marker's icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}

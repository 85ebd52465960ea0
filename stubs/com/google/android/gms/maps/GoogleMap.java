// Stand-in for Google Maps' GoogleMap: it keeps the markers, lines and camera that it is given,
// and its MapView draws them; a snapshot is a bitmap of that view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view::invalidate);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** The markers still on the map. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** The lines still on the map. */
    public List<Polyline> getPolylines() {
        List<Polyline> shown = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                shown.add(polyline);
            }
        }
        return shown;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.zoom;
        if (update.bounds != null) {
            double span = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude,
                    update.bounds.northeast.longitude - update.bounds.southwest.longitude);
            // Bounds zoom ignores the view size and is capped at 17: a span of 0.01 degrees gives
            // floor(log2(36000)) = 15, while the library fits the bounds to the map's pixels.
            zoom = span <= 0 ? 17 : (float) Math.min(17, Math.floor(Math.log(360 / span) / Math.log(2)));
        }
        camera = new CameraPosition(update.target, zoom);
        view.invalidate();
        if (cameraIdleListener != null) {
            new Handler(Looper.getMainLooper()).post(cameraIdleListener::onCameraIdle);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, unlike the library, which animates before the camera goes idle.
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        boolean laid_out = view.getWidth() > 0 && view.getHeight() > 0;
        Bitmap bitmap = Bitmap.createBitmap(laid_out ? view.getWidth() : 256, laid_out ? view.getHeight() : 256, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The callback runs synchronously here, while the library delivers snapshots later.
        callback.onSnapshotReady(bitmap);
    }
}

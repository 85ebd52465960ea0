// Stand-in for Google Maps' MapView: a plain view that draws the lines and markers of its map
// around the camera's target; there are no map tiles on this host.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 240, 228));
    }

    /**
     * These lifecycle calls do nothing here; the library's MapView needs them forwarded to run the
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private float[] toScreen(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        // Latitude is scaled linearly here, without the Mercator stretch of the library's map.
        double pixelsPerDegree = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360
                * getResources().getDisplayMetrics().density;
        return new float[]{(float) (getWidth() / 2.0 + (point.longitude - target.longitude) * pixelsPerDegree),
                (float) (getHeight() / 2.0 - (point.latitude - target.latitude) * pixelsPerDegree)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(6);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            for (int i = 1; i < line.getPoints().size(); i++) {
                float[] from = toScreen(line.getPoints().get(i - 1));
                float[] to = toScreen(line.getPoints().get(i));
                canvas.drawLine(from[0], from[1], to[0], to[1], paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            float[] at = toScreen(marker.getPosition());
            Drawable icon = marker.getIcon() == null ? null : getContext().getDrawable(marker.getIcon().resourceId);
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(at[0], at[1], 12, paint);
            } else {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds((int) at[0] - w / 2, (int) at[1] - h / 2, (int) at[0] + w / 2, (int) at[1] + h / 2);
                icon.draw(canvas);
            }
        }
    }
}

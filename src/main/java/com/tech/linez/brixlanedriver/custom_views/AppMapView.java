/*
 * A map view that asks its parent not to intercept touches from the moment a finger goes down
 * until it lifts, so drags reach the map instead of a scrolling container around it.
 */
package com.tech.linez.brixlanedriver.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

public class AppMapView extends MapView {

    public AppMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only ACTION_DOWN and ACTION_UP change the flag, and every event still reaches the map
        // through super.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("locked");
                // Disallow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("unlocked");
                // Allow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

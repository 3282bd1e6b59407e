// Stand-in for AMap's map object: keeps the camera, markers and lines and reports camera moves; it draws nothing.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    // The screen point where the camera target is drawn; null means the centre of the view.
    private Point pointToCenter;
    private OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    boolean destroyed;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        Point center = center();
        return new Projection(camera.target, camera.zoom, center.x, center.y);
    }

    private Point center() {
        return pointToCenter != null ? pointToCenter : new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
    }

    /** The camera changes at once; the listener hears of it afterwards on the main thread, as after a drawn frame. */
    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                    onCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** Nothing is drawn, so there is nothing to animate: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        }
        LatLng sw = update.bounds.southwest;
        LatLng ne = update.bounds.northeast;
        double world = Projection.worldSize(0);
        double spanX = Projection.x(ne.longitude, world) - Projection.x(sw.longitude, world);
        double spanY = Projection.y(sw.latitude, world) - Projection.y(ne.latitude, world);
        double midY = (Projection.y(sw.latitude, world) + Projection.y(ne.latitude, world)) / 2;
        double midLatitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * midY / world))));
        LatLng target = new LatLng(midLatitude, (sw.longitude + ne.longitude) / 2);
        // The bounds are fitted around the centre point, which setPointToCenter may have moved.
        Point center = center();
        float zoom = camera.zoom;
        int width = 2 * Math.min(center.x, mapView.getWidth() - center.x) - 2 * update.padding;
        int height = 2 * Math.min(center.y, mapView.getHeight() - center.y) - 2 * update.padding;
        if (width > 0 && height > 0) {
            double fit = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE, spanY > 0 ? height / spanY : Double.MAX_VALUE);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        }
        return new CameraPosition(target, zoom);
    }

    /** Called by MapView once it has a size: what the real map does after its first frame. */
    void mapLoaded() {
        if (!destroyed && onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    /** A finger drag on the MapView: the map follows the finger. */
    void dragBy(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
        camera = new CameraPosition(target, camera.zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /** The finger is lifted after a drag. */
    void dragEnded() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChangeFinish(camera);
        }
    }
}

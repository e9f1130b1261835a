// Stand-in for the Tencent map renderer: a View keeping centre, zoom, markers, polygons and overlays, drawn plainly on a blank background.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polygon;
import com.tencent.mapsdk.raster.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No map tiles: the view draws its polygons, overlays, markers and the shown info window over a
 * plain background, the centre in the middle and 256 * 2^zoom pixels per 360 degrees. A long
 * press reports its point to the long-press listener; a tap on a marker goes to the marker-press
 * listener, a tap on the shown info window (above its marker) to the info-window listener. The
 * perform* methods do the same gestures without touches (a drag only that way).
 */
public class MapView extends View implements Marker.Owner {
    private static final int MARKER_SIZE = 48;
    private static final int INFO_WINDOW_HEIGHT = 70;
    private static final int INFO_WINDOW_HALF_WIDTH = 150;

    private final MapController controller = new MapController(this);
    private LatLng center = new LatLng(0, 0);
    private int zoom = 10;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();
    private Marker infoWindowMarker;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongPress(fromScreen(e.getX(), e.getY()));
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tap(e.getX(), e.getY());
            }
        });
    }

    /**
     * These lifecycle callbacks do nothing in this stub, whereas the SDK's MapView expects the
     * activity to forward them so it can start, pause and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** The map is done with: everything on it goes. */
    public void onDestroy() {
        markers.clear();
        polygons.clear();
        overlays.clear();
        infoWindowMarker = null;
    }

    public MapController getController() {
        return controller;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        invalidate();
        return polygon;
    }

    public void add(OverlayItem item) {
        overlays.add(item);
        invalidate();
    }

    /** Removes the overlay items; markers and polygons stay. */
    public void clearAllOverlays() {
        overlays.clear();
        invalidate();
    }

    public void refreshMap() {
        invalidate();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    public List<OverlayItem> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean showInfoWindow) {
        if (showInfoWindow && markers.contains(marker)) {
            infoWindowMarker = marker;
        }
        invalidate();
    }

    public void performLongPress(LatLng latLng) {
        if (controller.mapLongPressListener != null) {
            controller.mapLongPressListener.onMapLongPress(latLng);
        }
    }

    public void performMarkerPress(Marker marker) {
        if (controller.markerPressListener != null) {
            controller.markerPressListener.onMarkerPressed(marker);
        }
    }

    public void performInfoWindowClick(Marker marker) {
        if (marker == infoWindowMarker && controller.inforWindowClickListener != null) {
            controller.inforWindowClickListener.onInforWindowClick(marker);
        }
    }

    /** Drags a draggable marker to latLng: drag start, the move, drag end. */
    public void performMarkerDrag(Marker marker, LatLng latLng) {
        if (!marker.isDraggable()) {
            return;
        }
        OnMarkerDragedListener listener = controller.markerDragListener;
        if (listener != null) {
            listener.onMarkerDragStart(marker);
        }
        marker.setPosition(latLng);
        if (listener != null) {
            listener.onMarkerDrag(marker);
            listener.onMarkerDragEnd(marker);
        }
    }

    private boolean tap(float x, float y) {
        if (infoWindowMarker != null) {
            float mx = screenX(infoWindowMarker.getPosition());
            float my = screenY(infoWindowMarker.getPosition());
            if (Math.abs(x - mx) <= INFO_WINDOW_HALF_WIDTH && y >= my - MARKER_SIZE - INFO_WINDOW_HEIGHT && y < my - MARKER_SIZE) {
                performInfoWindowClick(infoWindowMarker);
                return true;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float mx = screenX(marker.getPosition());
            float my = screenY(marker.getPosition());
            if (Math.abs(x - mx) <= MARKER_SIZE / 2 && y >= my - MARKER_SIZE && y <= my) {
                performMarkerPress(marker);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    private float screenX(LatLng latLng) {
        return (float) (getWidth() / 2.0 + (latLng.getLongitude() - center.getLongitude()) * pixelsPerDegree());
    }

    private float screenY(LatLng latLng) {
        return (float) (getHeight() / 2.0 - (latLng.getLatitude() - center.getLatitude()) * pixelsPerDegree());
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(center.getLatitude() - (y - getHeight() / 2.0) / pixelsPerDegree(),
                center.getLongitude() + (x - getWidth() / 2.0) / pixelsPerDegree());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        for (Polygon polygon : polygons) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(screenX(point), screenY(point));
                } else {
                    path.lineTo(screenX(point), screenY(point));
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (OverlayItem item : overlays) {
            LatLng point = new LatLng(item.getPoint().getLatitudeE6() / 1e6, item.getPoint().getLongitudeE6() / 1e6);
            drawPin(canvas, screenX(point), screenY(point), null, item.getMarker());
        }
        for (Marker marker : markers) {
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            drawPin(canvas, screenX(marker.getPosition()), screenY(marker.getPosition()), bitmap, null);
        }
        if (infoWindowMarker != null) {
            float x = screenX(infoWindowMarker.getPosition());
            float y = screenY(infoWindowMarker.getPosition()) - MARKER_SIZE;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(x - INFO_WINDOW_HALF_WIDTH, y - INFO_WINDOW_HEIGHT, x + INFO_WINDOW_HALF_WIDTH, y, paint);
            paint.setColor(0xFF333333);
            paint.setTextSize(24);
            String title = infoWindowMarker.getTitle();
            String snippet = infoWindowMarker.getSnippet();
            canvas.drawText(title == null ? "" : title, x - INFO_WINDOW_HALF_WIDTH + 10, y - INFO_WINDOW_HEIGHT + 30, paint);
            canvas.drawText(snippet == null ? "" : snippet, x - INFO_WINDOW_HALF_WIDTH + 10, y - 10, paint);
        }
    }

    /** A picture standing on the point (bottom centre), or a plain dot when there is none. */
    private void drawPin(Canvas canvas, float x, float y, Bitmap bitmap, Drawable drawable) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
        } else if (drawable != null) {
            drawable.setBounds((int) x - MARKER_SIZE / 2, (int) y - MARKER_SIZE, (int) x + MARKER_SIZE / 2, (int) y);
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(x, y - MARKER_SIZE / 2f, MARKER_SIZE / 4f, paint);
        }
    }
}

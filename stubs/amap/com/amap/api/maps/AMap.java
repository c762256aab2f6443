// Stand-in for the AMap SDK: the map controller. It keeps what the app adds (markers, lines),
// the camera (centre and zoom) and the listeners; its view, a TextureMapView, draws it all at
// the linear projection of Projection on a plain background. Camera moves (by the app or by
// dragging the view) reach OnCameraChangeListener; the view being attached first reaches
// OnMapLoadedListener; a tap on a marker reaches OnMarkerClickListener (and, when that does not
// take it, opens the marker's info window: the adapter's view, or its title and snippet), a tap
// on an open info window reaches OnInfoWindowClickListener, and any other tap reaches
// OnMapClickListener.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Overlays;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
    public static final int MAP_TYPE_NAVI = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** True when the app has handled the tap; false lets the map open the info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null for the default frame. */
        View getInfoWindow(Marker marker);

        /** What goes in the default frame, or null for the title and snippet. */
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final long FRAME_MS = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Overlays overlays = new Overlays(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final boolean scrollGestures;
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;
    private TextureMapView view;
    private CameraUpdate waitingForSize;
    private boolean loaded;
    private boolean cameraNewsPosted;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(AMapOptions options) {
        scrollGestures = options == null || options.scrollGestures;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public Marker addMarker(MarkerOptions options) {
        return overlays.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return overlays.addPolyline(options);
    }

    /** Removes every marker and line. */
    public void clear() {
        overlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** The stand-in moves at once and then tells the callback it has finished. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // The stand-in draws one plain map: no location layer (the app draws its own location
    // markers), no styles, labels, buildings or map types. These settings change nothing.

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationType(int type) {
    }

    public void setCustomMapStylePath(String path) {
    }

    public void setMapCustomEnable(boolean enabled) {
    }

    public void showMapText(boolean show) {
    }

    public void showBuildings(boolean show) {
    }

    public void setMapType(int type) {
    }

    // ---- for Projection and TextureMapView ----

    LatLng target() {
        return target;
    }

    float zoom() {
        return zoom;
    }

    int width() {
        return view == null ? 0 : view.getWidth();
    }

    int height() {
        return view == null ? 0 : view.getHeight();
    }

    void attach(TextureMapView view) {
        this.view = view;
    }

    void detach(TextureMapView view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    /** The first time a view of this map is attached, the map counts as loaded. */
    void attached() {
        if (loaded) {
            return;
        }
        loaded = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    void sizeChanged() {
        if (waitingForSize != null && width() > 0 && height() > 0) {
            CameraUpdate update = waitingForSize;
            waitingForSize = null;
            apply(update);
        }
    }

    void draw(Canvas canvas) {
        overlays.draw(canvas, projection);
        if (view != null && overlays.animating()) {
            view.postInvalidateDelayed(FRAME_MS);
        }
    }

    boolean scrollable() {
        return scrollGestures;
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void drag(float dx, float dy) {
        double k = Projection.pixelsPerDegree(zoom);
        double cos = Math.cos(Math.toRadians(target.latitude));
        target = new LatLng(target.latitude + dy * cos / k, target.longitude - dx / k);
        invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position());
        }
    }

    void dragEnded() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(position());
        }
    }

    void tap(float x, float y) {
        Marker marker = overlays.infoWindowAt(x, y, projection);
        if (marker != null) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
            return;
        }
        marker = overlays.markerAt(x, y, projection);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                openInfoWindow(marker);
            }
            return;
        }
        overlays.showInfoWindow(null, null);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    // ---- inside ----

    private CameraPosition position() {
        return new CameraPosition(target, zoom);
    }

    private void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private void apply(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            if (width() <= 0 || height() <= 0) {
                // fitted when the view has its size
                waitingForSize = update;
                return;
            }
            fit(update);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
        waitingForSize = null;
        invalidate();
        postCameraNews();
    }

    /** Centres the rectangle and takes the largest zoom that shows it inside the padding. */
    private void fit(CameraUpdate update) {
        LatLng sw = update.bounds.southwest;
        LatLng ne = update.bounds.northeast;
        target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double cos = Math.cos(Math.toRadians(target.latitude));
        double room = Math.max(1, width() - 2.0 * update.padding);
        double roomY = Math.max(1, height() - 2.0 * update.padding);
        double k = Double.MAX_VALUE;
        if (ne.longitude - sw.longitude > 0) {
            k = Math.min(k, room / (ne.longitude - sw.longitude));
        }
        if (ne.latitude - sw.latitude > 0) {
            k = Math.min(k, roomY * cos / (ne.latitude - sw.latitude));
        }
        if (k != Double.MAX_VALUE) {
            zoom = clampZoom((float) (Math.log(k * 360 / 256) / Math.log(2)));
        }
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** Listeners hear of camera moves after the call that made them, once per round. */
    private void postCameraNews() {
        if (cameraNewsPosted) {
            return;
        }
        cameraNewsPosted = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                cameraNewsPosted = false;
                if (cameraChangeListener != null) {
                    CameraPosition position = position();
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private void openInfoWindow(Marker marker) {
        Bitmap window = null;
        if (infoWindowAdapter != null) {
            View whole = infoWindowAdapter.getInfoWindow(marker);
            if (whole != null) {
                window = render(whole);
            } else {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(render(contents));
                }
            }
        }
        if (window == null && !TextUtils.isEmpty(marker.getTitle())) {
            window = textWindow(marker.getTitle(), marker.getSnippet());
        }
        overlays.showInfoWindow(window == null ? null : marker, window);
    }

    private float density() {
        return view == null ? 1f : view.getResources().getDisplayMetrics().density;
    }

    private static Bitmap render(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = Math.max(1, v.getMeasuredWidth());
        int h = Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The default frame: a white box with a grey border around the contents. */
    private Bitmap frame(Bitmap contents) {
        int pad = Math.round(8 * density());
        Bitmap bitmap = Bitmap.createBitmap(contents.getWidth() + 2 * pad, contents.getHeight() + 2 * pad,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawBox(canvas, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(contents, pad, pad, null);
        return bitmap;
    }

    private Bitmap textWindow(String title, String snippet) {
        float d = density();
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(14 * d);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(Color.BLACK);
        Paint snippetPaint = new Paint(titlePaint);
        snippetPaint.setFakeBoldText(false);
        snippetPaint.setColor(Color.DKGRAY);
        boolean hasSnippet = !TextUtils.isEmpty(snippet);
        float line = 18 * d;
        int pad = Math.round(8 * d);
        float textWidth = Math.max(titlePaint.measureText(title), hasSnippet ? snippetPaint.measureText(snippet) : 0);
        int w = Math.round(textWidth) + 2 * pad;
        int h = Math.round(line * (hasSnippet ? 2 : 1)) + 2 * pad;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawBox(canvas, w, h);
        canvas.drawText(title, pad, pad + line - 4 * d, titlePaint);
        if (hasSnippet) {
            canvas.drawText(snippet, pad, pad + 2 * line - 4 * d, snippetPaint);
        }
        return bitmap;
    }

    private void drawBox(Canvas canvas, int w, int h) {
        float r = 4 * density();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawRoundRect(new RectF(0.5f, 0.5f, w - 0.5f, h - 0.5f), r, r, paint);
    }
}

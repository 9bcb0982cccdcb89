// Stand-in for Google Maps (Play services maps): a map without tiles. It keeps its markers,
// circles and camera position and draws them on a plain background, projected (Web Mercator)
// around the camera target at the camera zoom; the view's content description lists them.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    private static final double METRES_PER_DEGREE = 111320;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private View view;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.setContentDescription(describe());
                view.invalidate();
            }
        }
    };

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /**
     * Google Maps returns a Circle from addCircle that can later be changed or removed; this stub
     * returns nothing, so a circle stays as it was added.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
        redraw.run();
    }

    View createView(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                render(this, canvas);
            }
        };
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        redraw.run();
        return view;
    }

    private void render(View v, Canvas canvas) {
        float density = v.getResources().getDisplayMetrics().density;
        // pixels per degree of longitude: the world is 256 dp wide at zoom 0
        double scale = 256 * Math.pow(2, cameraPosition.zoom) * density / 360;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (CircleOptions circle : circles) {
            float[] c = project(circle.getCenter(), v, scale);
            float r = (float) (circle.getRadius() / (METRES_PER_DEGREE * Math.cos(Math.toRadians(circle.getCenter().latitude))) * scale);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c[0], c[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width is treated as dp and multiplied by density here, whereas Google
            // Maps reads it as screen pixels.
            paint.setStrokeWidth(circle.getStrokeWidth() * density);
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c[0], c[1], r, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int size = (int) (32 * density);
        for (Marker marker : markers) {
            float[] p = project(marker.getPosition(), v, scale);
            // A marker without an icon gets no pin here, and its title is always drawn under the
            // point; Google Maps draws its default pin and shows the title only in the info
            // window.
            if (marker.getIcon() != null) {
                Drawable icon = v.getResources().getDrawable(marker.getIcon().getResourceId(), null);
                icon.setBounds((int) p[0] - size / 2, (int) p[1] - size, (int) p[0] + size / 2, (int) p[1]);
                icon.draw(canvas);
            }
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p[0], p[1] + paint.getTextSize(), paint);
            }
        }
    }

    /** Screen point of a position: the camera target is the centre of the view. */
    private float[] project(LatLng position, View v, double scale) {
        LatLng target = cameraPosition.target;
        double x = (position.longitude - target.longitude) * scale;
        double y = (mercatorY(target.latitude) - mercatorY(position.latitude)) * scale;
        return new float[] {(float) (v.getWidth() / 2.0 + x), (float) (v.getHeight() / 2.0 + y)};
    }

    private static double mercatorY(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }

    private String describe() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map at %.5f, %.5f, zoom %.1f",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
        for (Marker marker : markers) {
            text.append(String.format(Locale.US, "; marker %s at %.5f, %.5f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        for (CircleOptions circle : circles) {
            text.append(String.format(Locale.US, "; circle of %.0f m at %.5f, %.5f", circle.getRadius(),
                    circle.getCenter().latitude, circle.getCenter().longitude));
        }
        return text.toString();
    }
}

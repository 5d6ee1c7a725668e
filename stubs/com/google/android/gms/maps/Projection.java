// Stand-in for Google Play Services' com.google.android.gms.maps.Projection: Web Mercator with
// 256 px tiles, the camera target at the centre of the map view's padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double targetX;
    private final double targetY;

    /**
     * Projects with no bearing or tilt, unlike the library's Projection, which follows the
     * camera's rotation and tilt.
     */
    Projection(LatLng target, float zoom, double centerX, double centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.worldSize = worldSize(zoom);
        this.targetX = worldX(target.longitude, worldSize);
        this.targetY = worldY(target.latitude, worldSize);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude, worldSize) - targetX + centerX),
                (int) Math.round(worldY(location.latitude, worldSize) - targetY + centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - centerX + targetX;
        double y = point.y - centerY + targetY;
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}

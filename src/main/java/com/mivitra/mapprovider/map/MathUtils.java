package com.mivitra.mapprovider.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Custom Math Utils
 *
 */
public class MathUtils {

    /**
     * Is ray crossing edge
     *
     * @param point  point
     * @param vertex vertex1
     * @param edge   edge (vertex2)
     * @return is ray crossing edge or not
     */
    public static boolean isRayCrossingEdge(LatLng point, LatLng vertex, LatLng edge) {
        // Longitude is x and latitude is y. The ray runs from the point toward increasing
        // longitude.
        double px = point.longitude;
        double py = point.latitude;
        double ax = vertex.longitude;
        double ay = vertex.latitude;
        double bx = edge.longitude;
        double by = edge.latitude;
        // Orders the endpoints so that a is the lower-latitude one.
        if (ay > by) {
            ax = edge.longitude;
            ay = edge.latitude;
            bx = vertex.longitude;
            by = vertex.latitude;
        }
        // alter longitudes to cater for 180 degree crossings
        if (px < 0 || ax < 0 || bx < 0) {
            px += 360;
            ax += 360;
            bx += 360;
        }
        // if the point has the same latitude as a or b, increase slightly py
        if (py == by || py == ay) py += 0.00000001;

        // if point is above, below or to the right of the point returns false
        if (py > by || py < ay || px > Math.max(ax, bx)) {
            return false;
        }
        // if point is to the left of the point return true
        if (px < Math.min(ax, bx)) {
            return true;
        }

        // Compares the slope from a to the point with the slope from a to b. The point is left of
        // the edge when its slope is at least the edge's. Vertical lines use infinity.
        double red = (ax != px) ? ((py - ay) / (px - ax)) : Double.POSITIVE_INFINITY;
        double blue = (ax != bx) ? ((by - ay) / (bx - ax)) : Double.POSITIVE_INFINITY;
        return red >= blue;
    }

    public static boolean isInsidePolygon(LatLng target, ArrayList<LatLng> points) {
        int count = 0;
        // Each vertex pairs with the next, and the last wraps to the first. An odd number of
        // crossings means inside; an empty list gives false.
        int total = points.size();
        int next = 0;
        for (LatLng vertex : points) {
            next = next + 1;
            LatLng edge = points.get(next >= total ? 0 : next);
            if (isRayCrossingEdge(target, vertex, edge)) {
                count = count + 1;
            }

        }
        return count % 2 == 1;
    }

    /**
     * Check point is inside/outside china territory
     *
     * @param target point
     * @return is inside china territory or not
     */
    public static boolean contains(Context context, LatLng target) {
        if (target == null) {
            return false;
        }
        // Each asset line is "lat,lng". An IOException keeps the points read so far, and an empty
        // list gives false. Malformed numbers are not caught.
        ArrayList<LatLng> points = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("china_polygon.txt"), "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                String[] ab = mLine.split(",");
                LatLng point1 = new LatLng(Double.parseDouble(ab[0]), Double.parseDouble(ab[1]));
                points.add(point1);
            }
        } catch (IOException ignored) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return isInsidePolygon(target, points);
    }

    public static float radiansToDegrees(float r) {
        return (float) ((180 * r) / Math.PI);
    }

    public static float degreesToRadians(float d) {
        return (float) (Math.PI * d) / 180;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static float normalizeRadians(float radians) {
        if (radians < 0 || radians > Math.PI * 2) {
            double r = radians % (Math.PI * 2);
            return (float) (r < 0 ? r + Math.PI * 2 : r);
        }
        return radians;
    }
}

/*
 * Wraps a marker from either the Google Maps SDK or the Tencent raster SDK behind one generic
 * type. It also carries the position, icon resource, anchor and alpha the marker was built with. A
 * Builder fills these values, a map implementation reads them to create the SDK marker, and the
 * result is attached with setObject. Each mutator checks the runtime type of the attached object
 * and forwards to the matching SDK. When the object is null or of any other type, the SDK side is
 * left untouched.
 */
package com.mivitra.mapprovider.map;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class QUpMarker<T> {

    /**
     * The SDK marker this wrapper drives; null unless it was supplied through the Builder or
     * setObject.
     */
    public T object;
    public double lat;
    public double lon;
    public int resId;
    /**
     * Anchor values. The Google map fragment applies them as anchor(u, v), and only when both are
     * above zero.
     */
    public float v;
    public float u;
    public float alpha;

    /**
     * Private, so instances come only from Builder.build.
     */
    private QUpMarker(T object, double lat, double lon, int resId, float v, float u, float alpha) {
        this.object = object;
        this.lat = lat;
        this.lon = lon;
        this.resId = resId;
        this.v = v;
        this.u = u;
        this.alpha = alpha;
    }

    public void remove() {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).remove();
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).remove();
            }
        }
    }

    public void setTitle(String title) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setTitle(title);
                // An empty or null title also hides any open info window, so no blank window stays
                // on screen.
                if (TextUtils.isEmpty(title)) {
                    ((Marker) object).hideInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((com.tencent.mapsdk.raster.model.Marker) object).hideInfoWindow();
                }
            }
        }
    }

    public void showInfoWindow() {
        if (object != null) {
            if (object instanceof Marker) {
                // Nothing is shown when the marker has no title, which keeps this consistent with
                // setTitle's hiding rule.
                if (!TextUtils.isEmpty(((Marker) object).getTitle())) {
                    ((Marker) object).showInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                if (!TextUtils.isEmpty(((com.tencent.mapsdk.raster.model.Marker) object).getTitle())) {
                    ((com.tencent.mapsdk.raster.model.Marker) object).showInfoWindow();
                }
            }
        }
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * The cached alpha is updated even when no SDK marker is attached.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setAlpha(alpha);
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setAlpha(alpha);
            }
        }
    }

    /**
     * Changes only the displayed icon; resId keeps the value it got from the Builder.
     */
    public void setIcon(int res) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromResource(res));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromResource(res));
            }
        }
    }

    public int getResId() {
        return resId;
    }

    public void setIcon(Bitmap bitmap) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    public float getV() {
        return v;
    }

    public float getU() {
        return u;
    }

    public float getAlpha() {
        return alpha;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * The coordinates are cached before forwarding, so getLat and getLon report the latest
     * position even with no SDK marker attached.
     */
    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setPosition(new LatLng(lat, lon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setPosition(new com.tencent.mapsdk.raster.model.LatLng(lat, lon));
            }
        }
    }

    public static class Builder<T> {

        public T object;
        public double lat;
        public double lon;
        public int resId;
        public float v;
        public float u;
        /**
         * Defaults to fully opaque. The other fields default to zero, which the Google map
         * fragment treats as no icon resource and no custom anchor.
         */
        public float alpha = 1.0f;

        public Builder() {
        }

        public Builder<T> object(T object) {
            this.object = object;
            return this;
        }

        public Builder<T> lat(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            this.lon = lon;
            return this;
        }

        public Builder<T> u(float u) {
            this.u = u;
            return this;
        }

        public Builder<T> v(float v) {
            this.v = v;
            return this;
        }

        public Builder<T> resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder<T> alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * Values that were never set stay at their defaults; for example, lat and lon stay at 0.0.
         */
        public QUpMarker<T> build() {
            return new QUpMarker<>(object, lat, lon, resId, v, u, alpha);
        }
    }
}

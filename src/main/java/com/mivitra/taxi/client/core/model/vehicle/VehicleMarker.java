/*
 * Moves and turns one vehicle's map marker, and loads the marker's icon from a URL; the marker is
 * held as a plain Object and is either a Google Maps marker or a Tencent map SDK marker. A new
 * position goes through animate, which gets a turn toward the new point from getObjectAnimator and
 * then chains a slide along the straight line produced by the linear evaluators. The running set
 * is kept in mAnimatorSet so the next update can cancel it. rotation turns the marker at once
 * without moving it, and setUrl passes a Glide bitmap on to makeFinalIcon.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.mapprovider.map.MathUtils;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;

public class VehicleMarker implements Serializable {

    public String userId;

    /**
     * Latest turn-then-slide animation started by animate, kept so that a later update can cancel
     * it while it is still running.
     */
    public AnimatorSet mAnimatorSet;

    /**
     * Any object that is not a Google Marker is cast to the Tencent Marker type by the animation
     * code; the animators drive it by reflection through its rotation and position properties.
     */
    public Object marker;

    /**
     * Last URL passed to setUrl, recorded before the image arrives, so a repeat of the same URL is
     * ignored both during and after the load.
     */
    public String mUrl;

    public VehicleMarker(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public void animate(final JsonArray coordinates) {

        // Coordinates come as [longitude, latitude]: index 1 is the latitude and index 0 the
        // longitude.
        LatLng latLng = new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
        animate(latLng);
    }

    /**
     * Builds a rotation animator from the marker's current rotation to the bearing from startLoc
     * to endLoc. It returns null when both points have exactly the same latitude and longitude,
     * and callers treat that as nothing to do.
     */
    @Nullable
    private ObjectAnimator getObjectAnimator( Location startLoc, Location endLoc) {
        if (startLoc.getLatitude() == endLoc.getLatitude() && startLoc.getLongitude() == endLoc.getLongitude()) return null;
        float toDegree = startLoc.bearingTo(endLoc);
       // toRadians holds the marker's current rotation in radians and startRadians the target
       // bearing in radians; startRad and endRad are their normalized forms.
       float toRadians = MathUtils.degreesToRadians(marker instanceof Marker ? ((Marker) marker).getRotation() : ((com.tencent.mapsdk.raster.model.Marker) marker).getRotation());

        float startRadians = MathUtils.degreesToRadians(toDegree);

        float startRad = MathUtils.normalizeRadians(toRadians);
        float endRad = MathUtils.normalizeRadians(startRadians);

        // rotate the shorter way round
        if (endRad > startRad && endRad - startRad > Math.PI) {
            endRad = (float) (endRad - (Math.PI * 2));
        } else if (endRad < startRad && startRad - endRad > Math.PI) {
            startRad = Double.valueOf(startRad - (Math.PI * 2)).floatValue();
        }

        // Back to degrees for the animator: startRadians now holds the target angle and toRadians
        // the starting angle.
        startRadians = MathUtils.radiansToDegrees(endRad);
        toRadians = MathUtils.radiansToDegrees(startRad);



        // The property name makes the animator call setRotation on the marker object by
        // reflection.
        return ObjectAnimator.ofFloat(
                marker, "rotation", toRadians, startRadians);
    }

    /**
     * Turns the marker toward latLng, then slides it there in a straight line. If latLng equals
     * the current position, nothing starts and any running animation carries on.
     */
    public void animate(LatLng latLng) {
        if(marker instanceof Marker) {
            TypeEvaluator<LatLng> finalT = this::linear;

            LatLng oldLatLng = ((Marker) marker).getPosition();
            Location oldLoc = new Location("GPS");
            oldLoc.setLatitude(oldLatLng.latitude);
            oldLoc.setLongitude(oldLatLng.longitude);

            Location newLoc = new Location("GPS");
            newLoc.setLatitude(latLng.latitude);
            newLoc.setLongitude(latLng.longitude);

            ObjectAnimator objectAnimator = getObjectAnimator(oldLoc, newLoc);
            if (objectAnimator== null) return;

            // Only the end value is given, so the start position is read through the marker's
            // getPosition getter; each frame comes from linear.
            ObjectAnimator valueAnimator = ObjectAnimator.ofObject(marker, "position",
                    finalT, latLng);
            final AnimatorSet animatorSet = new AnimatorSet();
            // AnimatorSet applies this duration to each child, so the turn takes one second and
            // the slide takes another second after it.
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new LinearInterpolator());

            // before makes the slide wait until the turn has finished.
            animatorSet.play(objectAnimator).before(valueAnimator);


            // Cancelling the previous set stops two animators from writing the marker's position
            // at the same time; the marker stays wherever the cancelled set left it.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                Log.e("sss", "onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
                mAnimatorSet.cancel();
            }
            mAnimatorSet = animatorSet;
            mAnimatorSet.start();


        }else {
            // Same steps for the Tencent marker, with the target converted to that SDK's LatLng so
            // the evaluator and the position setter receive the matching type.
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> finalT = this::linear;

            com.tencent.mapsdk.raster.model.LatLng oldLatLng = ((com.tencent.mapsdk.raster.model.Marker) marker).getPosition();

            com.tencent.mapsdk.raster.model.LatLng newLatLng = new com.tencent.mapsdk.raster.model.LatLng(latLng.latitude, latLng.longitude);

            Location oldLoc = new Location("GPS");
            oldLoc.setLatitude(oldLatLng.getLatitude());
            oldLoc.setLongitude(oldLatLng.getLongitude());

            Location newLoc = new Location("GPS");
            newLoc.setLatitude(newLatLng.getLatitude());
            newLoc.setLongitude(newLatLng.getLongitude());

            ObjectAnimator objectAnimator = getObjectAnimator(oldLoc, newLoc);
            if (objectAnimator== null) return;

            ObjectAnimator valueAnimator = ObjectAnimator.ofObject(marker, "position",
                    finalT, newLatLng);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new LinearInterpolator());

            animatorSet.play(objectAnimator).before(valueAnimator);


            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                Log.e("sss", "onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
                mAnimatorSet.cancel();
            }
            mAnimatorSet = animatorSet;
            mAnimatorSet.start();
        }
    }

    /**
     * Turns the marker to face from coordinates toward toCoordinates, both in [longitude,
     * latitude] order, without moving it. Duration 0 makes the change immediate, and because the
     * set is not stored, animate never cancels it.
     */
    public void rotation(final JsonArray coordinates, final JsonArray toCoordinates) {
        LatLng latLng = new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
        LatLng toLatLng = new LatLng(toCoordinates.get(1).getAsDouble(), toCoordinates.get(0).getAsDouble());


        Location oldLoc = new Location("GPS");
        oldLoc.setLatitude(latLng.latitude);
        oldLoc.setLongitude(latLng.longitude);

        Location newLoc = new Location("GPS");
        newLoc.setLatitude(toLatLng.latitude);
        newLoc.setLongitude(toLatLng.longitude);

        ObjectAnimator objectAnimator = getObjectAnimator(oldLoc, newLoc);
        if (objectAnimator== null) return;

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(0);
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.play(objectAnimator);

        animatorSet.start();

    }


    /**
     * Equality rests on userId alone; the marker, animation and URL are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof  VehicleMarker && userId.equals(((VehicleMarker) obj).getUserId());
    }

    /**
     * Plain linear interpolation of degrees: at fraction 0.5 from (10, 20) to (12, 24) it returns
     * (11, 22).
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        return new LatLng(startValue.latitude + fraction * (endValue.latitude - startValue.latitude),
                startValue.longitude + fraction * (endValue.longitude - startValue.longitude));
    }

    /**
     * Same interpolation for the Tencent LatLng type, used as the evaluator in the else branch of
     * animate.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction, com.tencent.mapsdk.raster.model.LatLng startValue, com.tencent.mapsdk.raster.model.LatLng endValue) {
        return new com.tencent.mapsdk.raster.model.LatLng(startValue.getLatitude() + fraction * (endValue.getLatitude() - startValue.getLatitude()),
                startValue.getLongitude() + fraction * (endValue.getLongitude() - startValue.getLongitude()));
    }


    /**
     * Starts a Glide bitmap load only for a non-empty URL that differs from the last one; the
     * bitmap arrives later through onResourceReady and is applied by makeFinalIcon.
     */
    public synchronized void setUrl(String url, RequestManager glide) {
        if(!TextUtils.isEmpty(url) && !url.equals(this.mUrl)){
            this.mUrl = url;

            glide.asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            makeFinalIcon(resource);
                        }
                    });
        }
    }

    /**
     * Wraps the bitmap in the descriptor type of whichever SDK the marker belongs to and leaves
     * any other marker type untouched. Any exception is swallowed, so the marker keeps its
     * previous icon.
     */
    private synchronized void makeFinalIcon(Bitmap mIcon) {
        try {
            if(marker instanceof Marker) {
                BitmapDescriptor mIntermediateIcon = BitmapDescriptorFactory.fromBitmap(mIcon);
                ((Marker) marker).setIcon(mIntermediateIcon);
            }else if(marker instanceof com.tencent.mapsdk.raster.model.Marker) {
                com.tencent.mapsdk.raster.model.BitmapDescriptor mIntermediateIcon = com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(mIcon);
                ((com.tencent.mapsdk.raster.model.Marker) marker).setIcon(mIntermediateIcon);
            }
        } catch (Exception ignored) {
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returned as Object; callers must check which SDK's Marker it is before casting.
     */
    public Object getMarker() {
        return marker;
    }

    /**
     * userId stays null with this constructor.
     */
    public VehicleMarker(Object marker) {
        this.marker = marker;
    }
}

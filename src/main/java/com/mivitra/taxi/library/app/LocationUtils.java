/*
 * Wraps the Google Play services and runtime-permission checks made before location work.
 * checkLocationSettings first verifies Play services, showing an error dialog when the user can
 * fix the problem. It then asks the Settings API whether a high-accuracy request can be met, and
 * either calls the Listener or launches the system resolution, whose outcome returns to the
 * caller's onActivityResult under the given request code. requestPermission asks directly or shows
 * RationaleDialog first, and the isPermissionGranted overloads read the arrays from
 * onRequestPermissionsResult. The three dialog fragments keep their settings in argument bundles
 * and can finish the host activity when dismissed.
 */
package com.mivitra.taxi.library.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mivitra.taxi.R;

/**
 * Utility class for checking if location providers are active or not. It will
 * attempt to resolve common issues if they exist, as well as request for necessary
 * permissions if they are missing.
 */
public abstract class LocationUtils {
    /**
     * True only for ConnectionResult.SUCCESS; missing, disabled or out-of-date services all give
     * false.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Finds the first index where permissions holds the requested name and returns whether the
     * same index in grantResults is granted; an absent name gives false. For example, permissions
     * {CAMERA, ACCESS_FINE_LOCATION} with results {GRANTED, DENIED} gives false for
     * ACCESS_FINE_LOCATION.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * The listener is called only when no further user action is needed; when a dialog is shown,
     * the caller must handle its outcome itself under requestCode.
     */
    public static void checkLocationSettings(final Activity activity, final int requestCode, final Listener listener) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        final int checkGooglePlayServices = api.isGooglePlayServicesAvailable(activity);
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            // google play services is missing or update is required
            //  return code could be
            // SUCCESS,
            // SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED,
            // SERVICE_DISABLED, SERVICE_INVALID.
            if (api.isUserResolvableError(checkGooglePlayServices)) {
                // The cast requires the activity to be a FragmentActivity whenever this branch
                // runs.
                ErrorDialogFragment
                        .newInstance(requestCode, checkGooglePlayServices)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
            } else if (listener != null) {
                // An error the user cannot resolve lets the flow continue as if the check had
                // passed.
                listener.onSuccess();
            }
        } else {
            final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .build();
            // The settings check is issued right after connect without waiting for it; the result
            // callback disconnects the client.
            googleApiClient.connect();
            // Intervals are in milliseconds and displacement in meters: updates at most every 500
            // ms, normally every 700 ms, only after 3 m of movement, at high accuracy. The device
            // settings are checked against these demands.
            LocationRequest locationRequest = LocationRequest.create()
                    .setFastestInterval(500)
                    .setInterval(700)
                    .setSmallestDisplacement(3f)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            LocationSettingsRequest request = builder.build();
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, request);
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Disconnecting before the switch releases the client whatever status comes
                    // back.
                    googleApiClient.disconnect();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS: {
                            if (listener != null)
                                listener.onSuccess();
                        }
                        break;
                        // In this case, the default case, and when starting the resolution throws,
                        // the listener is not called, so the caller gets no callback.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            //setting to high accuracy is unavailable, not much we can do.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            //high accuracy is disabled and will be enabled with the following
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException ex) {
                                // Ignore the error.
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Call to request permission. This function will display rationale message to explain why permissions are needed.
     *
     * @param activity    the activity
     * @param requestCode the return code
     * @param permission  the permission
     * @param finish      true if activity should finish when dialog is dismissed.
     */
    public static void requestPermission(final FragmentActivity activity, final int requestCode,
                                         final String permission, final boolean finish) {
        // This is true when the user has denied the permission before without choosing not to be
        // asked again; RationaleDialog then makes the request itself once OK is pressed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestCode, finish)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // No rationale needed. Request the permission directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    requestCode);
        }
    }

    /**
     * Compares the arrays position by position and counts the indexes where the names match and
     * the grant succeeded; the result is true only if that count equals the length of
     * permissionsToCheck. For example, both arrays {A, B} with results {GRANTED, DENIED} count 1
     * of 2, so the result is false; the same names in a different order do not match.
     * permissionsToCheck needs at least as many entries as permissions, since both are read with
     * the same index.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String[] permissionsToCheck) {
        int count = 0;
        for (int i = 0; i < permissions.length; i++) {
            if(permissionsToCheck[i].equals(permissions[i])) {
                count += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
        }
        return count == permissionsToCheck.length;
    }

    /**
     * Listener notified when no further resolution is needed.
     */
    public interface Listener {
        void onSuccess();
    }

    /**
     * An error dialog for a Google Play Services error code.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Keys for the argument bundle, which survives the fragment being recreated by the system.
         */
        public static final String ERROR_CODE_KEY = "errorCode";
        public static final String REQUEST_CODE_KEY = "requestCode";

        public static ErrorDialogFragment newInstance(int requestCode, int errorCode) {
            Bundle args = new Bundle();
            args.putInt(REQUEST_CODE_KEY, requestCode);
            args.putInt(ERROR_CODE_KEY, errorCode);

            ErrorDialogFragment error = new ErrorDialogFragment();
            error.setArguments(args);
            return error;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getErrorDialog ties the dialog's resolution to requestCode, so its outcome reaches
            // the activity's onActivityResult.
            final int requestCode = getArguments().getInt(REQUEST_CODE_KEY);
            final int errorCode = getArguments().getInt(ERROR_CODE_KEY);
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            return api.getErrorDialog(
                    getActivity(),
                    errorCode,
                    requestCode);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Rationale dialog that will request for permissions.
     */
    public static class RationaleDialog extends DialogFragment {
        public static final String REQUEST_CODE_KEY = "requestCode";
        public static final String FINISH_KEY = "finish";

        /**
         * Set from the arguments in onCreateDialog and read in onDismiss; true means the host
         * activity finishes when the dialog closes.
         */
        public boolean finishOnDismiss = false;

        public static RationaleDialog newInstance(int requestCode, boolean finish) {
            Bundle b = new Bundle();
            b.putInt(REQUEST_CODE_KEY, requestCode);
            b.putBoolean(FINISH_KEY, finish);

            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(b);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle bundle = getArguments();
            final int requestCode = bundle.getInt(REQUEST_CODE_KEY);
            finishOnDismiss = bundle.getBoolean(FINISH_KEY);

            // Non-cancelable, so the dialog closes only through OK or Cancel; OK always requests
            // ACCESS_FINE_LOCATION, whatever permission was passed to requestPermission.
            return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // After click on Ok, request for the permission.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                requestCode);
                        // Clearing the flag after requesting keeps the activity open while the
                        // system prompt is up; Cancel leaves the flag as it is, so finish=true
                        // closes the activity.
                        finishOnDismiss = false;
                    })
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                getActivity().finish();
            }
        }
    }

    /**
     * Dialog shown when permission has been denied.
     */
    public static class PermissionDeniedDialog extends DialogFragment {
        public static final String FINISH_KEY = "finish";

        /**
         * Same role as in RationaleDialog, but nothing here clears it, so finish=true closes the
         * activity once OK dismisses the dialog.
         */
        public boolean finishOnDismiss = false;

        public static PermissionDeniedDialog newInstance(boolean finish) {
            Bundle b = new Bundle();
            b.putBoolean(FINISH_KEY, finish);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(b);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            finishOnDismiss = getArguments().getBoolean(FINISH_KEY);

            // OK has no listener and only dismisses the dialog, which then runs onDismiss.
            return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                getActivity().finish();
            }
        }
    }
}

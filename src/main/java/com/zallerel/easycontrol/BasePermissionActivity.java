package com.zallerel.easycontrol;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public abstract class BasePermissionActivity extends AppCompatActivity {

    /**
     * Request a runtime permission. If the permission has not been granted, a request to grant the
     * permission will be shown to the user.
     *
     * @param permissions The required permission.
     * @param callbackId The callback id that will be returned in
     *                   {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    public void requestPermissionsIfNeeded(String[] permissions, int callbackId) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if every
        // permission is granted. Three permissions with one denied give -1.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean permissionRationale = false;
        for (String permission : permissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            permissionRationale = permissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // With an empty array the sum stays 0, and the grant callback runs without any request.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, callbackId);
        } else {
            onPermissionGranted(callbackId);
        }
    }

    /**
     * Subclasses should override this method to take specific action when a requested permission is
     * granted.
     *
     * @param requestCode The callback id passed to {@link #requestPermissionsIfNeeded(String[], int)}.
     */
    public abstract void onPermissionGranted(int requestCode);
    /**
     * Called from the result handler when any result is denied or the result array is empty.
     */
    public abstract void onPermissionDenied(int requestCode);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same sum rule as the request. An empty grantResults array is treated as a denial.
        int sum = 0;
        for (int grantResult : grantResults) {
            sum = sum + grantResult;
        }
        if ((grantResults.length > 0) && (sum == PackageManager.PERMISSION_GRANTED)) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }
}

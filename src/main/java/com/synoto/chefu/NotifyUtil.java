/*
 * Shows short toasts and keeps at most one progress dialog in a static field. showProgress hides
 * any dialog still held before it makes a new one, and hideProgress dismisses that dialog and
 * forgets it.
 */
package com.synoto.chefu;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the one shared progress dialog.
 */
public class NotifyUtil {
    private static ProgressDialog progressDialog = null;

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress dialog over context, replacing one still showing.
     */
    public static void showProgress(Context context) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            // Anything dismiss throws is only printed. The field is still cleared below, so a
            // later call never reuses this dialog.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}

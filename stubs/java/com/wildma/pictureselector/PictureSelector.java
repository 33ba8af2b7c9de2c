// Stand-in for PictureSelector (com.wildma.pictureselector), written for this app: no registry
// serves the library here. selectPicture opens PictureSelectActivity, which lets the user pick an
// image and returns its file path under the extra "image_Path" for the caller's request code.
// Only the members the app calls.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * The crop arguments are accepted for the caller's sake: the picked image is returned as it
     * is, uncropped.
     */
    public void selectPicture(boolean cropEnabled, int cropWidth, int cropHeight, int aspectX, int aspectY) {
        activity.startActivityForResult(new Intent(activity, PictureSelectActivity.class), requestCode);
    }
}

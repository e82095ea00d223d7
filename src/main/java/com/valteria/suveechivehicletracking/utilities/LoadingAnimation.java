package com.valteria.suveechivehicletracking.utilities;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A "Loading..." dialog shown while a request is running. stopAnim does nothing when the dialog is
 * not showing.
 */
public class LoadingAnimation {

    private ProgressDialog mProgressDialog;

    public LoadingAnimation(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
    }

    public void startAnim(Context context) {
        mProgressDialog.show();
    }

    public void stopAnim() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}

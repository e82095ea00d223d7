package com.valteria.suveechivehicletracking.utilities;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message in a dialog with an OK button.
 */
public class DisplayAlert {

    public void displayAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}

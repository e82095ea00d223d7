/*
 * Shows the content of a pushed notification in a dialog that cannot be cancelled. The Name, date,
 * Vehicleno and description extras are read into fields, either from the launching intent or from
 * a later intent delivered to the running activity. Name becomes both the action-bar title and the
 * dialog title, and description becomes the dialog body. Pressing OK finishes the activity, and
 * pausing, stopping or destroying it dismisses any open dialog.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;

public class NewPushNotification extends AppCompatActivity {
    String VehicleString;
    String dateString;
    String NameString;
    String descriptionString;
    String Name;
    ProgressDialog loading;
    TextView date,vehiclno;
    Toolbar toolbar;
    TextView description;
    EditText remarks,closedBy;
    private static final int ALERT_DIALOG = 1;
    AlertDialog alertDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_push_notification);
            Bundle extras = getIntent().getExtras();
            // If the activity starts with no extras, getString on the null bundle throws a
            // NullPointerException, which the empty catch below swallows, leaving the screen
            // blank.
            NameString = extras.getString("Name");
            dateString = extras.getString("date");
            VehicleString = extras.getString("Vehicleno");
            descriptionString = extras.getString("description");

            // Sends the launch intent down the same path as later deliveries, so onNewIntent
            // rereads the extras and shows the dialog.
            onNewIntent(getIntent());
        }
        catch (NullPointerException e){

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }



    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {

            // The layout is set again on each delivery, which resets the screen before the new
            // content is shown.
            setContentView(R.layout.activity_new_push_notification);
            NameString = extras.getString("Name");
            dateString = extras.getString("date");
            VehicleString = extras.getString("Vehicleno");
            descriptionString = extras.getString("description");
            // a message without a Name extra gets an empty title
            String name = NameString != null ? NameString : "";
            showDialog(ALERT_DIALOG);
            SpannableStringBuilder titleText = new SpannableStringBuilder(name);
            // The span runs from 0 to the name's length, so it colours the whole title; an empty
            // name gives an empty span.
            titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Requires the activity's theme to provide an action bar.
            getSupportActionBar().setTitle(titleText);

            showCustomDialog();
        }


    }

    private void showCustomDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_notification, viewGroup, false);

        TextView title = (TextView) dialogView.findViewById(R.id.titlenew);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        title.setText(NameString);
        // Null extras leave the dialog's title or body empty.
        description.setText(descriptionString);

        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog = builder.create();
        // Back presses and touches outside the dialog leave it open; only OK closes it, by
        // finishing the activity, whose lifecycle callbacks then dismiss it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    public void onDestroy(){

            super.onDestroy();
            // Each dismiss clears the reference, so after onPause and onStop have run this usually
            // finds null, and the check avoids a second dismiss.
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

    @Override
    public void onStop(){

        super.onStop();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    @Override
    public void onPause(){

        super.onPause();
        // Leaving the foreground dismisses the dialog, and no resume callback shows it again; it
        // only reappears when a new intent arrives.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}

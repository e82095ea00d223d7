/*
 * Shows the dashboard after login, with a clock that shows the server's time. onCreate titles the
 * action bar from the stored user name, places DashboardFragment under the tag DASH, and starts a
 * CountDownTimer whose one-second ticks each run a GetData task. That task fetches the time off
 * the main thread and writes it into timerText when done. onDestroy cancels the timer so ticks
 * stop with the activity, and onBackPressed routes back presses to whichever tagged fragment is
 * visible.
 */
package com.valteria.suveechivehicletracking.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.fragments.DashboardFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity {
    /**
     * Written by GetData.onPostExecute after each tick's request.
     */
    private TextView timerText;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer serverTimeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            String welcomeMessage = "Welcome, " + preferences.getString("user_name", null);

            final SpannableStringBuilder welcomeText = new SpannableStringBuilder(welcomeMessage);
            welcomeText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, welcomeMessage.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(welcomeText);

            timerText=(TextView) findViewById(R.id.timer) ;
            // Written by LoginActivity; a missing or non-numeric value makes parseLong throw
            // NumberFormatException, leaving itimer at 0.
            String stimer=preferences.getString("timer",null);
            long itimer = 0;
            try {
                itimer = Long.parseLong(stimer);
            } catch (NumberFormatException e) {
                // no usable timer preference; the dashboard still opens
            }
            System.out.println(itimer);
            // Refreshes the server time once per second
            serverTimeTimer = new CountDownTimer(1000000000, 1000) {

               public void onTick(long millisUntilFinished) {
                    new GetData(timerText).execute("");


                }

               public void onFinish() {

                }

            }.start();
            // The DASH tag is the one onBackPressed looks the dashboard up by.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DashboardFragment(), "DASH").commit();

        }
    catch (Exception e){

    }
    }

    @Override
    protected void onDestroy() {
        if (serverTimeTimer != null) {
            serverTimeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts to url and reads the body one char at a time; each char goes through getBytes in the
     * platform charset and back from UTF-8, which returns the same char on Android, whose default
     * charset is UTF-8. Any exception leaves the result empty.
     */
    private String readStream(String url) {
        String result = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpResponse response = httpClient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            // convert inputstream to string
            StringBuilder sb = new StringBuilder();
            InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
            int temp=0;
            while ((temp = in.read()) != -1)
            {
                char character = (char) temp;
                String value = Character.toString(character);
                byte[] utf8Bytes = value.getBytes();
                String utf8EncodedString = new String(utf8Bytes, "UTF-8");
                sb.append(utf8EncodedString);
            }
            inputStream.close();
            result = sb.toString();
        } catch(Exception e){
            Log.e("TAG", "Error converting result "+e.toString());
        }


        return result;
    }

    @Override
    public void onBackPressed() {
        // Both fragments are found by tag; back goes to the dashboard's own handler when it is
        // visible, pops the back stack when the fleet list is visible, and otherwise does nothing.
        DashboardFragment dashBoardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentByTag("DASH");
        Fragment fleetListFragment = getSupportFragmentManager().findFragmentByTag("FLEET_LIST");
        if (dashBoardFragment != null)
            if (dashBoardFragment.isVisible()) {
                dashBoardFragment.onBackPressed();
            }
        if (fleetListFragment != null) {
            if (fleetListFragment.isVisible()) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }

    }
    /**
     * doInBackground fetches the time off the main thread, and onPostExecute runs on the main
     * thread, where it may set the view's text.
     */
    private class GetData extends AsyncTask<String,Void,String> {

        private TextView display;

        GetData(TextView display) {
            this.display = display;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            HttpGet httpGetMethod = new HttpGet("http://tracker.example/loco/servertime.php");

            HttpResponse response = null;

            try {

                HttpClient httpclient = new DefaultHttpClient();

                response = httpclient.execute(httpGetMethod);

            } catch (Exception e) {

            }

            // If execute failed, response is still null and this read throws; the catch maps that,
            // like any read failure, to an empty result.
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line = null;

                while ((line = reader.readLine()) != null) {

                    // Lines are joined without separators, so a single numeric line comes through
                    // unchanged.
                    result += line;

                }

            } catch (Exception e) {

                result = "";

            }

            return result;

        }



        protected void onPostExecute(String result) {

            // Formats in the device's default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

            long times;
            try {
                // An empty or non-numeric result returns early, leaving the last shown time on
                // screen.
                times = Long.parseLong(result);
            } catch (NumberFormatException e) {
                // no usable server time, e.g. the request failed
                return;
            }

            // The body is taken as seconds and multiplied by 1000 for the milliseconds Date
            // expects, so 5 becomes 5000.
            Date date = new Date(times * 1000);

            display.setText(dateFormat.format(date));

        }
    }


}

/*
 * Plots two temperature series for one unit over a date range chosen by the launching screen, as
 * two lines on a single chart. onCreate titles the action bar from the stored user name and then
 * calls Graph_List. Graph_List posts the user name and the intent's start_date, end_date and
 * unitno extras to the replay endpoint while a blocking progress dialog is shown. The success
 * listener turns each element of the returned data array into a LineBean, keeps them in
 * mLineBeanList and builds both line sets from that list. Tapping a point finds its bean again by
 * x value, so list order and x values must stay in step.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.valteria.suveechivehicletracking.R;
import com.valteria.suveechivehicletracking.models.LineBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineChartActivity extends AppCompatActivity {
    /**
     * Found in onCreate before Graph_List runs, because the response listener configures and fills
     * it.
     */
    private LineChart mChart;
    /**
     * Parsed rows in server order; each row's index is also its x value on the chart, which the
     * tap listener relies on to find that row's report time.
     */
    private List<LineBean> mLineBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_line_chart);
        // user_name is written by the login screen from the login response, so the title shows
        // whoever last signed in.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String welcomeMessage = "Welcome, " + preferences.getString("user_name", null);
        final SpannableStringBuilder welcomeText = new SpannableStringBuilder(welcomeMessage);
        // The span runs from 0 to the string's length, so every character of the title takes the
        // fixed colour.
        welcomeText.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, welcomeMessage.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        getSupportActionBar().setTitle(welcomeText);

        mChart = (LineChart) this.findViewById(R.id.lineChart);
        mChart.setTouchEnabled(true);
        // Created empty before Graph_List so the response listener has a list to append to.
        mLineBeanList = new ArrayList<>();
        Graph_List();

    }
    /**
     * Sends the replay request; the list and chart are filled later in Volley's callbacks, so
     * nothing after the queue add can use the data.
     */
    private void Graph_List(){
        final ProgressDialog loading;
        loading = new ProgressDialog(this);
        loading.setMessage("Please Wait...");
        // Not cancellable, so the screen stays blocked until one of the listeners dismisses it.
        loading.setCancelable(false);
        loading.show();
        String url;
        String server_name;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        server_name=preferences.getString("server_name", null);
        url="https://"+server_name;


        // getParams below is consulted when Volley builds the POST body, so the extras and the
        // stored name are read at send time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracker.example/tracking/api/replayData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray returnedArray;
                        try {
                            Log.d("JSON", response);
                            // Dismissed before parsing so the screen is usable whatever the body
                            // holds; Dialog allows the repeated dismiss in the catch.
                            loading.dismiss();

                            JSONObject object = new JSONObject(response);

                            // getJSONArray throws when the key is missing or not an array; that
                            // lands in the catch, which shows the same no-data toast as an empty
                            // array does.
                            returnedArray = object.getJSONArray("data");
                            if (returnedArray != null && returnedArray.length() > 0) {
                                for (int i = 0; i < returnedArray.length(); i++) {
                                    JSONObject replayObject = returnedArray.getJSONObject(i);

                                    // Values are kept as the raw strings; conversion to numbers
                                    // waits until the chart entries are built.
                                    LineBean lineBean = new LineBean();
                                    lineBean.setTempAString(replayObject.getString("tempA"));
                                    lineBean.setTempBString(replayObject.getString("tempB"));
                                    lineBean.setDateString(replayObject.getString("reportTime1"));
                                    mLineBeanList.add(lineBean);
                                }
                                mChart.getDescription().setEnabled(false);
                                mChart.setDragDecelerationFrictionCoef(0.95f);


                                ArrayList<Entry> values = new ArrayList<>();
                                ArrayList<Entry> values1 = new ArrayList<>();

                                // Example: rows with tempA "21.5", tempB "19" at index 0 and "22",
                                // "18.4" at index 1 give values (0,21.5),(1,22) and values1
                                // (0,19),(1,18.4). A value that is not a number makes parseFloat
                                // throw, and the catch shows the no-data toast with no chart set.
                                for (int i = 0; i < mLineBeanList.size(); i++) {

                                    // The row index is used as x instead of the report time, so
                                    // points are evenly spaced whatever the gap between their
                                    // times.
                                    float val = i;
                                    float val_a = Float.parseFloat(mLineBeanList.get(i).getTempAString());
                                    float val_b = Float.parseFloat(mLineBeanList.get(i).getTempBString());

                                    values.add(new Entry(val, val_a));
                                    values1.add(new Entry(val, val_b));


                                }
                                // Both sets share one LineData, so they are drawn on the same axes
                                // and both appear in the legend.
                                LineData data = new LineData();

                                LineDataSet set1 = new LineDataSet(values, "Temperature A");
                                set1.setCircleColor(ContextCompat.getColor(LineChartActivity.this, R.color.tempA));
                                set1.setColor(ContextCompat.getColor(LineChartActivity.this, R.color.tempA));
                                data.addDataSet(set1);

                                LineDataSet set2 = new LineDataSet(values1, "Temperature B");
                                set2.setCircleColor(Color.parseColor("#25b72f"));
                                set2.setColor(Color.parseColor("#25b72f"));
                                data.addDataSet(set2);

                                mChart.setData(data);
                                mChart.setHighlightPerTapEnabled(true);
                                mChart.animateY(800, Easing.EasingOption.EaseInOutQuad);
                                mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                    @Override
                                    public void onValueSelected(Entry e, Highlight h) {
                                        // h.getX() is the tapped entry's x, which equals the row
                                        // index, so the int cast gives the row back; the third
                                        // point has x 2.0 and shows the date of
                                        // mLineBeanList.get(2).
                                        Toast.makeText(LineChartActivity.this, mLineBeanList.get((int)h.getX()).getDateString(), Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onNothingSelected() {

                                    }
                                });

                            } else {

                                Toast.makeText(LineChartActivity.this, "No Data for this input", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Catches JSON errors and number format errors alike, so any malformed
                            // row leaves the chart empty and shows the no-data toast.
                            loading.dismiss();
                            Log.d("Tag", String.valueOf(e));
                            Toast.makeText(LineChartActivity.this, "No Data for this input", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AlertDialog.Builder builder;
                        // Dismissed before the type checks; an error matching none of the branches
                        // below only closes the progress dialog and shows nothing.
                        loading.dismiss();
                        // TimeoutError and NoConnectionError are tested first; in Volley
                        // NoConnectionError is a subclass of NetworkError, so this order keeps it
                        // out of the NetworkError branch below.
                        if (error instanceof TimeoutError ||error instanceof NoConnectionError){

                            builder=new AlertDialog.Builder(LineChartActivity.this);
                            builder.setTitle("No connection");
                            builder.setMessage(" Network Timeout  error please try again ");
                            // The handler is empty; an AlertDialog closes itself when one of its
                            // buttons is pressed.
                            builder.setPositiveButton("ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {



                                }
                            });
                            builder.show();

                        }else if (error instanceof AuthFailureError){

                            builder=new AlertDialog.Builder(LineChartActivity.this);
                            builder.setTitle("Connection Error");
                            builder.setMessage(" Connection authentication failure  error please try again");

                            builder.setPositiveButton("ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            builder.show();

                        }else if (error instanceof ServerError ){
                            builder=new AlertDialog.Builder(LineChartActivity.this);
                            builder.setTitle("Connection Error");
                            builder.setMessage("Connection error please try again");

                            builder.setPositiveButton("ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            builder.show();
                        }else if (error instanceof NetworkError) {
                            builder = new AlertDialog.Builder(LineChartActivity.this);
                            builder.setTitle("Connection Error");
                            builder.setMessage("Network connection error please try again");

                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            builder.show();
                        }else if (error instanceof ParseError) {
                            builder = new AlertDialog.Builder(LineChartActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("Parse error");

                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            builder.show();

                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form field names read by the replay endpoint; three values come from the
                // launching intent and the user name from default preferences.
                Map<String, String> params = new HashMap<>();
                params.put("username",PreferenceManager.getDefaultSharedPreferences(LineChartActivity.this).getString("user_name", null));
                params.put("start_date", getIntent().getStringExtra("start_date"));
                params.put("end_date", getIntent().getStringExtra("end_date"));
                params.put("unitno", getIntent().getStringExtra("unitno"));
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why they can touch the
        // chart, dialog and toasts directly.
        RequestQueue requestQueue = MySingletonFirebase.getmInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }
}

package com.valteria.suveechivehicletracking.activities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on the application context.
 */
public class MySingletonFirebase {

    private static MySingletonFirebase mInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private MySingletonFirebase(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static synchronized MySingletonFirebase getmInstance(Context context) {
        // Made again only when the application changes (each Robolectric test has its own).
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new MySingletonFirebase(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQue(Request<T> request) {
        mRequestQueue.add(request);
    }
}

// Stand-in for the Places SDK entry point (com.google.android.libraries.places.api.Places).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initialize(Context context, String apiKey) {
        sInitialized = true;
    }
}

package com.valteria.suveechivehicletracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.SharedPrefManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.TrackerServer;

/** Base of the tests: the app under Robolectric, talking to the stand-in server from stubs/. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Loads the stand-in server outside the sandboxes, so that every test class shares one. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubs").build();
        }
    }

    @Before
    public void startServer() throws Exception {
        TrackerServer.start();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What LoginActivity stores for a signed-in user of the server's data file, and a device token. */
    protected static void signIn(String user) {
        boolean admin = user.equals("admin");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("user_name", user).putString("user_id", admin ? "1" : "2")
                .putString("company_id", "1").putString("panic", admin ? "1" : "0")
                .putString("temp", admin ? "1" : "0").putString("timer", "60")
                .putString("user_logged_in", "true").putString("server_name", "tracker.example").commit();
        SharedPrefManager.getInstance(context()).saveDeviceToken("token-" + user);
    }

    /** Opens the sign-in screen and sends this user name and password. */
    protected static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.activity_login_edittext_user_name, user);
        type(activity, R.id.activity_login_edittext_password, password);
        activity.findViewById(R.id.activity_login_button_proceed).performClick();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The map that a screen's map fragment hands out (on the main thread, after the call). */
    protected static GoogleMap map(AppCompatActivity activity, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The message of the latest dialog showing one (DisplayAlert's and the AlertDialogs). */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}

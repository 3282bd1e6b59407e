package com.daltedor.sdg2c;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltedor.sdg2c.misc.UserAction;
import com.daltedor.sdg2c.utils.SharedPreferences;
import com.daltedor.sdg2c.view.LoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: the stand-in server with fresh seed state, a logged-in session, and waiting for replies. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server once and reloads its seed state; also installs Picasso's provider, which the
     * manifest declares but the host doesn't start.
     */
    public static StandInServer server() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.daltedor.sdg2c.com.squareup.picasso");
        return StandInServer.reset();
    }

    /** Opens a session for that user on the server and keeps its token where the app reads it. */
    public static void loginAs(StandInServer server, String userName) {
        String token = "test-token-" + userName;
        server.store.sessions.put(token, userName);
        SharedPreferences.getInstance().setString("token", token);
    }

    /** Logs the seed user 13800000000 in through the login screen's password mode, as a person does. */
    public static LoginActivity logInThroughTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.change_way).performClick();
        type(login, R.id.et_username, "13800000000");
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> UserAction.getInstance().getLocalUser() != null);
        return login;
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads), or fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the activity has started another screen and returns the intent it started it with. */
    public static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the screen's send-code button and returns the code the server sent to that phone once the countdown starts. */
    public static String sentCode(StandInServer server, Activity activity, int sendButton, String phone) {
        activity.findViewById(sendButton).performClick();
        TextView send = activity.findViewById(sendButton);
        waitFor(() -> send.getText().toString().startsWith("重新发送("));
        return server.store.smsCodes.get(phone);
    }

    /** The text that the TextView with that id under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the field with that id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

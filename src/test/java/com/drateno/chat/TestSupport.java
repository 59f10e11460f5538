/*
 * Static helpers for Robolectric tests. backend() keeps one BackendStub per test application and
 * points the app's URLs at it. loginAs signs in through ApiClient and sets WACApplication's
 * current user. The other helpers drive the main looper, the started services and the views. The
 * two static fields keep the stub and its application together across calls; comparing the
 * application is how a new test is detected. backend() or loginAs must run before any request,
 * because pointApp is what aims the app at the stub.
 */
package com.drateno.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.drateno.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in once, points the app at it, and drives screens the way a person does.
 */
public final class TestSupport {

    private static BackendStub backend;
    private static Application backendApplication;

    /**
     * The backend stand-in of the running test: each test gets a fresh one, seeded anew.
     */
    public static BackendStub backend() throws IOException {
        // A different application object means a new test has begun. The old stub is stopped
        // before a fresh one starts, so only one runs at a time.
        if (backendApplication != RuntimeEnvironment.getApplication()) {
            if (backend != null) {
                backend.stop();
            }
            backend = BackendStub.start();
            backendApplication = RuntimeEnvironment.getApplication();
        }
        // pointApp repeats on every call, not only after a start, so URLs changed during a test
        // are aimed back at the stub.
        backend.pointApp();
        return backend;
    }

    /**
     * Logs the user in on the stand-in, as the login screen does, and keeps the user as the app's current user.
     */
    public static LoginRequest loginAs(String userName, String password) throws Exception {
        backend();
        LoginRequest request = new LoginRequest();
        request.setUserName(userName);
        request.setPassword(password);
        request.setLoginType(AppConstants.LOGIN_TYPE);
        // The response is read into a LoginRequest as well, and that object, not the request,
        // becomes the current user.
        LoginRequest user = ApiClient.post(AppConstants.imsUrl + "/login", request, LoginRequest.class);
        WACApplication.getInstance().setCurrentUser(user);
        return user;
    }

    /**
     * Runs the services the app started, as the system would.
     */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent service;
        // The loop runs until the shadow's queue is empty, so a service started from another
        // service's startCommand also runs.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // The service is created and then given one start, with flags 0 and startId 1.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms, idling the looper each time, 500 times for the ten seconds. The final
        // call asserts, so a timeout fails with a message.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling runs the work the change posted to the main looper before the test goes on.
        idle();
    }

    public static void click(Activity activity, int id) {
        // Idling lets the click's posted work finish before the next step.
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

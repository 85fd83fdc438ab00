/*
 * Shared base for Robolectric tests that talk to the in-process stub API server. The server is
 * started once and reused while the static field holds it. Before each test, api.url is pointed at
 * it, internet permission is granted and the user is marked logged out. waitFor drives the main
 * looper so asynchronous callbacks get delivered, and storeReseller fetches and saves the reseller
 * synchronously.
 */
package com.garrilin.streannott;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Runs the app under Robolectric against the stub API server, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The null check means only the first call starts a server; later classes reuse it, so
        // impression counts build up across tests.
        if (server == null) {
            server = new ApiServer(0);
            server.start();
        }
    }

    @Before
    public void pointAppAtServer() {
        // This runs before every test, so a test that pointed api.url at unreachable port 1 does
        // not affect the next one.
        System.setProperty("api.url", "http://localhost:" + server.port() + "/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Cleared each time because tests wait for this static flag to turn true as the sign that
        // a login finished.
        AppController.isUserLoggedIn = false;
    }

    /** Runs the main looper, its clock 10 ms on each turn, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // idleFor also runs delayed tasks falling due in those 10 ms, so timed callbacks fire;
            // the 5 ms sleep gives background threads real time to deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void storeReseller() {
        // Blocks on the reseller request and stores the result, so tests can open LoginActivity
        // directly instead of going through the splash screen.
        RetrofitTasks.storeReseller(AppController.getInstance().getApiInterface().getReseller().blockingGet());
    }
}

/*
 * Base class of the Robolectric test classes. Once per class it starts a LoginServer that accepts
 * only USER with PASSWORD and passes its URL to the app through the ivs.login.url property. Before
 * each test it resets the static Config and Registry state. It also provides helpers to run the
 * main looper, build resumed activities, read the next started intent and build a patient.
 */
package com.lanvenor.ivs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.stubs.LoginServer;
import com.lanvenor.ivs.utils.Registry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Shared set-up of the Robolectric tests: the login stand-in, static state reset, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    protected static final String USER = "medico", PASSWORD = "segreto";
    protected static LoginServer server;

    @BeforeClass
    public static void startLoginServer() throws Exception {
        // Port 0 asks for a free port, as in Launch.
        server = new LoginServer(0, Collections.singletonMap(USER, PASSWORD));
        // Set before any test runs, so every login made in the class goes to this server.
        System.setProperty("ivs.login.url", server.getUrl());
    }

    @AfterClass
    public static void stopLoginServer() {
        server.stop();
    }

    /** Static state carries from test to test in Robolectric's class loader. */
    @Before
    public void resetState() {
        Config.fasi.clear();
        Config.scatti.clear();
        // The lists are emptied first, so init() starts from empty lists rather than from what the
        // previous test left.
        Config.init();
        Registry.set_paziente(null);
        Registry.set_session(null);
        Registry.set_main_activity(null);
        Registry.set_shouldStartSplashAfterLogin(false);
        // A fresh last-login time keeps AbstractActivity.onResume from starting a silent login in
        // the middle of a test.
        Registry.setLastLoginTime(System.currentTimeMillis());
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds, each with 20 ms of real sleep for background threads and 100 ms of
        // looper time, which is about 5 s of wall clock and 25 s of simulated time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity started by anyone (activity or application context), or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Paziente patient(String nome, String cognome, String sesso) {
        Paziente p = new Paziente();
        p.nome = nome;
        p.cognome = cognome;
        p.sesso = sesso;
        p.dataNascita = "1.01.1960";
        p.altezza = 175;
        p.peso = 70;
        p.sessioni.add(new Session());
        return p;
    }
}

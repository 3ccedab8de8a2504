package com.pelbefen.century;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a new user would (launcher intent, API server from stubs/ running),
 * follows the screens it opens and prints each one. Run it with: mvn test -Dtest=StartApp
 * (its name keeps plain `mvn test` from picking it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        try {
            Activity screen = app.launch();
            while (screen != null) {
                app.settle(500);
                System.out.println("SCREEN: " + AppDriver.describe(screen));
                screen = app.follow(screen, 5000);
            }
        } finally {
            app.close();
        }
    }
}

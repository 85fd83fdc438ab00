/*
 * Walks the startup path as a user would. It builds the splash screen and waits until it finishes,
 * then starts the recorded next activity with the same intent. Once the login screen's ad volume
 * control is shown, it prints the visible view tree and renders the decor view into a PNG. It does
 * not extend ServerBase: it borrows only waitFor, and it sets no api.url and starts no server.
 */
package com.garrilin.streannott;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user would, Robolectric being the host, against the stub server that is
 * already running (java stubs/server/ApiServer.java): mvn -q test -Dtest=StartExample
 * Prints what the login screen shows and saves it as target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Granted by hand because ServerBase's per-test setup does not run for this class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // waitFor keeps the main looper turning so the splash's asynchronous work can complete and
        // call finish.
        ServerBase.waitFor(splash::isFinishing);
        // The intent the splash started is recorded by Robolectric rather than launched, so the
        // next screen has to be built by hand from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashscreenActivity opened " + next.getComponent().getShortClassName());
        // Reusing the recorded intent carries over any extras the splash put on it, and visible()
        // attaches the window so views report as shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        // Both checks are needed: findViewById is null until the ad view is inflated, and isShown
        // stays false until it and its parents are visible.
        ServerBase.waitFor(() -> login.findViewById(R.id.adVolume) != null && login.findViewById(R.id.adVolume).isShown());
        print(login.getWindow().getDecorView(), "");
        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is non-zero only because the
        // activity was made visible, and NATIVE graphics mode makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/login.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Text views print their text and hint in quotes; a missing hint prints as null through
        // string concatenation.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\" hint \"" + ((TextView) view).getHint() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}

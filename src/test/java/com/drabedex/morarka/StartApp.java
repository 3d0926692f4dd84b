package com.drabedex.morarka;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start. Robolectric is the app's host, with the stand-in server of stubs/ in-process. This
 * finds the launcher activity in the manifest and starts it as a tap on the icon would, lets the
 * app run and follows each activity it opens, saving a picture of each screen under
 * target/screens/. On the way it does what a visitor does: chooses English, and signs in as the
 * server's demo guest. Run it alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    private int screen;

    @Test
    public void start() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Host.start(intent);
            String name = activity.getClass().getSimpleName();
            if (name.equals("SelectLanguage")) {
                Spinner languages = activity.findViewById(R.id.select_lang);
                Host.waitFor(() -> languages.getCount() > 1);
                save(activity);
                languages.setSelection(1);
                activity.findViewById(R.id.proceed).performClick();
            } else if (name.equals("LoginView")) {
                TextView signIn = activity.findViewById(R.id.sign_in);
                Host.waitFor(() -> signIn.getText().length() > 0);
                save(activity);
                signIn.performClick();
            } else if (name.equals("LoginActivity")) {
                ((TextView) activity.findViewById(R.id.email)).setText("demo@museum.test");
                ((TextView) activity.findViewById(R.id.password)).setText("Museum2024");
                save(activity);
                activity.findViewById(R.id.email_sign_in_button).performClick();
            } else {
                Host.run(3000);
                save(activity);
                if (name.equals("MainActivity")) {
                    return;
                }
            }
            intent = Host.nextStarted(activity);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens", ++screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + file);
    }
}

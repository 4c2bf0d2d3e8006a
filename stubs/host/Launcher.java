package host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import accountservice.AccountService;
import hub.StandInHub;

/**
 * Starts the app with Robolectric as its host (run it with {@code mvn -q -o test -Dtest=Launcher}):
 * starts the stand-in sign-in service and hub on 127.0.0.1, points the app's settings at them,
 * sends the manifest's launcher intent, runs the app until LiveAudioActivity shows, prints the
 * texts on screen and writes the screen to target/launch/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        AccountService accounts = new AccountService(new File("stubs/accountservice/accounts.json"));
        String backend = accounts.start(0);
        StandInHub hub = new StandInHub(0);
        try {
            for (String type : new String[]{"production", "development"}) {
                System.setProperty("reportit.backend." + type, backend);
                System.setProperty("reportit.hub." + type, hub.getUrl());
            }
            System.out.println("Sign-in service " + backend + ", hub " + hub.getUrl());

            Host host = new Host();
            host.launch();
            assertTrue("LiveAudioActivity did not show", host.runUntil(
                    () -> host.top() != null && host.top().getClass().getSimpleName().equals("LiveAudioActivity"), 30000));
            host.run(2000);

            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            StringBuilder texts = new StringBuilder();
            for (View window : windows) {
                if (window.isShown()) {
                    collectTexts(window, texts);
                }
            }
            System.out.println("On screen (" + host.top().getClass().getSimpleName() + "):" + texts);
            System.out.println("Screenshot: " + screenshot(host.top(), windows));
            host.close();
        } finally {
            for (String type : new String[]{"production", "development"}) {
                System.clearProperty("reportit.backend." + type);
                System.clearProperty("reportit.hub." + type);
            }
            hub.close();
            accounts.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.append("\n  ").append(text.getText());
            } else if (text.getHint() != null) {
                texts.append("\n  [").append(text.getHint()).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The activity's window, with any window over it (a dialog) drawn centred on a dimmed screen. */
    private static File screenshot(Activity activity, List<View> windows) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : windows) {
            if (window != screen && window.isShown() && window.getWidth() > 0) {
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/launch/main-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}

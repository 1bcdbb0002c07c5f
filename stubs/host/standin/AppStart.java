// The start of the app here (README: mvn -B -Pstart test): the stand-in server on the sample data,
// then the app as the home screen's launcher starts it, with the permission prompt answered "allow".
// It runs until MainActivity shows MainFragment, prints the screen and the URL its WebView loaded,
// saves a picture of the window as target/main-screen.png, and stops.
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.torvotro.webhard.filecitystreaming4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = AppRun.startServer(new File("stubs/host/sample-data"));
        try {
            Activity main = AppRun.launchToMain();
            WebView web = main.findViewById(R.id.webview);
            assertTrue("MainFragment loaded nothing", AppRun.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
            System.out.println("screen: " + main.getClass().getName());
            System.out.println("WebView URL: " + shadowOf(web).getLastLoadedUrl());

            View root = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

package com.priletix.write.post.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: Splash launched in Robolectric, the host, as the launcher would. What the screen
 * shows is written to a PNG, whose path is printed. Not a test: `mvn test -Dtest=StartSplash`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSplash {

    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View pantalla = splash.getWindow().getDecorView();
        Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(captura));
        File png = new File("target/splash.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            captura.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Splash's screen: " + png);
    }
}

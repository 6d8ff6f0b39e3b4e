/*
 * Drives the Splash activity under Robolectric to check what its notes grid does. Each test first
 * writes real JPEG files and their preference keys, then builds the activity, clicks a mode button
 * and grid cells, and checks the started intents, dialogs, files and stored keys. The preferences
 * hold a count under numNotes and one path per note under nota1..notaN, numbered from 1, while the
 * files on disk are numbered from 0. After every interaction the main looper is idled so that
 * posted work runs before the assertions.
 */
package com.priletix.write.post.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Reopens the private preferences by name on each call, so assertions read whatever was last
     * committed.
     */
    private SharedPreferences notas() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.slug), Context.MODE_PRIVATE);
    }

    /**
     * Writes n real 600x600 JPEG notes and stores them as nota1..notaN; returns their paths.
     */
    private String[] guardarNotas(int n) throws Exception {
        // Notes live under the external storage root, and mkdirs simply returns false when the
        // folder already exists.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "writepostnote");
        carpeta.mkdirs();
        String[] rutas = new String[n];
        // The count goes into the same editor as the paths, so one commit stores them all
        // together.
        SharedPreferences.Editor editor = notas().edit().putInt("numNotes", n);
        for (int i = 0; i < n; i++) {
            // The file index starts at 0 but the key at 1: with n = 3, files nota0..nota2.jpg are
            // stored under the keys nota1..nota3.
            File nota = new File(carpeta, "nota" + i + ".jpg");
            // ImageIO writes a black 600x600 image, giving a real decodable JPEG whose 600-pixel
            // width the first test uses to prove that thumbnails are scaled down.
            ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", nota);
            rutas[i] = nota.getPath();
            editor.putString("nota" + (i + 1), rutas[i]);
        }
        // commit writes synchronously, so the keys exist before the activity is built and reads
        // them.
        editor.commit();
        return rutas;
    }

    private Splash splash() {
        // setup() takes the activity through create, start and resume, and idling then runs
        // anything posted during startup before views are inspected.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private GridView grid(Splash splash) {
        return (GridView) splash.findViewById(R.id.imagenesGrid);
    }

    private void tocar(Splash splash, int posicion) {
        GridView grid = grid(splash);
        // Goes through the grid's item-click path, with the position also used as the id;
        // getChildAt only works for a cell that has been laid out.
        grid.performItemClick(grid.getChildAt(posicion), posicion, posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nota(int n) {
        // Takes the key number starting at 1 and returns null when that key is absent.
        return notas().getString("nota" + n, null);
    }

    /**
     * Searches the view tree depth first for the first Button whose text equals texto exactly, or
     * returns null; used to press dialog buttons by their label.
     */
    private static Button boton(View vista, String texto) {
        if (vista instanceof Button && texto.equals(((Button) vista).getText().toString())) return (Button) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button encontrado = boton(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheNotesInOrderAndHandsTheBannerToTheAdStandIn() throws Exception {
        String[] rutas = guardarNotas(4);
        GridView grid = grid(splash());

        // With three columns, four notes fill one row plus one cell of the next.
        assertEquals(3, grid.getNumColumns());
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(rutas[i], grid.getAdapter().getItem(i));
            BitmapDrawable miniatura = (BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable();
            // Every thumbnail must be decoded smaller than the 600-pixel source image.
            assertTrue("decoded down to cell size", miniatura.getBitmap().getWidth() < 600);
        }
        // The ad and analytics classes only log, so their calls are detected through ShadowLog by
        // tag and message prefix.
        assertTrue(ShadowLog.getLogsForTag("InMediation").stream().anyMatch(l -> l.msg.startsWith("banner")));
        assertTrue(ShadowLog.getLogsForTag("Common").stream().anyMatch(l -> l.msg.startsWith("analytics")));
    }

    @Test
    public void newNoteAsksForPermissionsAndOpensTheEditorOnlyWhenGranted() {
        Splash splash = splash();
        splash.findViewById(R.id.add).performClick();
        // Tapping add must request exactly these two permissions, in this order.
        String[] pedidos = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(pedidos));

        // A denial must show the toast and keep the activity open; the grant below must start
        // Editor and finish.
        splash.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        splash.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Editor.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingANoteOpensItInTheEditor() throws Exception {
        String[] rutas = guardarNotas(3);
        Splash splash = splash();
        // Position 1 is the second cell, so the img extra must be rutas[1], which is stored under
        // nota2.
        tocar(splash, 1);

        Intent abrir = shadowOf(splash).getNextStartedActivity();
        assertEquals(Editor.class.getName(), abrir.getComponent().getClassName());
        assertEquals(rutas[1], abrir.getStringExtra("img"));
        assertTrue(splash.isFinishing());

        // The started intent is given to a fresh Editor to check that it loads exactly one image
        // object from that path.
        Editor editor = Robolectric.buildActivity(Editor.class, abrir).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.objetos.size());
        assertTrue(editor.objetos.get(0) instanceof EdImageView);
        assertNotNull(((EdImageView) editor.objetos.get(0)).getDrawable());
    }

    @Test
    public void deletingANoteAsksThenRemovesItsFileAndMovesTheLaterNotesDown() throws Exception {
        String[] rutas = guardarNotas(5);
        Splash splash = splash();
        // Delete mode is entered first, and from then on each tap asks for confirmation instead of
        // opening the note.
        splash.findViewById(R.id.borrar).performClick();

        tocar(splash, 1);
        Dialog pregunta = ShadowDialog.getLatestDialog();
        assertTrue(pregunta.isShowing());
        // Answering No must leave both the count and the file untouched.
        boton(pregunta.getWindow().getDecorView(), "No").performClick();
        assertFalse(pregunta.isShowing());
        assertEquals(5, notas().getInt("numNotes", 0));
        assertTrue(new File(rutas[1]).exists());

        tocar(splash, 1);
        boton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(rutas[1]).exists());
        assertEquals(4, notas().getInt("numNotes", 0));
        // Deleting the second of five notes moves later paths down one key: nota2..nota4 now hold
        // rutas[2..4], and the count drops to 4.
        assertEquals(Arrays.asList(rutas[0], rutas[2], rutas[3], rutas[4]), Arrays.asList(nota(1), nota(2), nota(3), nota(4)));
        assertEquals(4, grid(splash).getAdapter().getCount());
    }

    @Test
    public void aNoteWhoseFileCannotBeDeletedStaysAsItWas() throws Exception {
        String[] rutas = guardarNotas(3);
        // With the file already gone the delete cannot succeed: the dialog still closes, but the
        // count and keys must stay as written.
        new File(rutas[0]).delete();
        Splash splash = splash();
        splash.findViewById(R.id.borrar).performClick();

        tocar(splash, 0);
        Dialog pregunta = ShadowDialog.getLatestDialog();
        boton(pregunta.getWindow().getDecorView(), "Yes").performClick();
        assertFalse(pregunta.isShowing());
        assertEquals(3, notas().getInt("numNotes", 0));
        assertEquals(Arrays.asList(rutas), Arrays.asList(nota(1), nota(2), nota(3)));
    }

    @Test
    public void sharingANoteOpensTheChooserWithItsFile() throws Exception {
        String[] rutas = guardarNotas(2);
        Splash splash = splash();
        splash.findViewById(R.id.compartir).performClick();
        tocar(splash, 1);

        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent enviar = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("image/jpg", enviar.getType());
        assertEquals(Uri.parse("file://" + rutas[1]), enviar.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void swappingTwoNotesSwapsTheirKeysOnceTheAnimationEnds() throws Exception {
        String[] rutas = guardarNotas(5);
        Splash splash = splash();
        Object antes = grid(splash).getAdapter();
        splash.findViewById(R.id.cambio).performClick();

        // In swap mode two taps pick the pair; positions 1 and 3 correspond to the keys nota2 and
        // nota4.
        tocar(splash, 1);
        tocar(splash, 3);
        // Keys change only when the animation ends, so one second of looper time is run first; the
        // grid must then also have a new adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(rutas[3], nota(2));
        assertEquals(rutas[1], nota(4));
        assertNotSame(antes, grid(splash).getAdapter());
        assertFalse(splash.isFinishing());
    }
}

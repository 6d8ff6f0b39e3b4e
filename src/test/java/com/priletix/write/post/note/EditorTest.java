/*
 * Robolectric tests that drive the Editor activity with synthesized clicks and touches, then check
 * its fields, its views and pixels rendered from them. Helpers idle the main looper after each
 * action so layout and redraws settle, build one- and two-finger events, and read stroke colour
 * and width back from bitmaps that Editor.getBitmapFromView returns. A content provider registered
 * under the authority galeria answers path queries for gallery uris. JPEGs written with ImageIO
 * give the photo, camera and save flows real files to decode. Each test builds its own editor with
 * a full lifecycle.
 */
package com.priletix.write.post.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Native graphics mode makes drawing onto bitmaps yield real pixels, which pixel and grosor read
 * back; the colour and width checks depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Exact colours the tests expect: a stroke in the opening colour reads back as black, an empty
     * canvas as white.
     */
    private static final int NEGRO = Color.BLACK;
    private static final int BLANCO = Color.WHITE;

    /**
     * Runs every task queued on the main looper, so posted layout, redraws and callbacks finish
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows lets
     * views get laid out, since the tests' coordinates rely on their sizes.
     */
    private static Editor editor() {
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        idle();
        return editor;
    }

    /**
     * The folder under external storage where the tests expect photos and saved notes; opening the
     * editor must create it.
     */
    private static File carpeta() {
        return new File(Environment.getExternalStorageDirectory(), "writepostnote");
    }

    /**
     * Writes a black 400 by 300 JPEG to external storage and returns its file, giving the photo
     * tests a real picture to decode.
     */
    private static File jpeg(String nombre) throws Exception {
        File foto = new File(Environment.getExternalStorageDirectory(), nombre);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        return foto;
    }

    /**
     * The preferences file that ImageAdapter also reads: named by the slug string, holding
     * numNotes and the paths under nota1, nota2 and so on.
     */
    private static SharedPreferences notas(Context context) {
        return context.getSharedPreferences(context.getString(R.string.slug), Context.MODE_PRIVATE);
    }

    /**
     * Sends a single-pointer event through dispatchTouchEvent, so the view's normal dispatch,
     * children included, handles it as a real touch would.
     */
    private static void tocar(View vista, int accion, float x, float y) {
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
    }

    /**
     * A one-finger gesture through the points given as x, y pairs: down, moves, up.
     */
    private static void gesto(View vista, float... xy) {
        // Steps over x, y pairs: the first is the down, the last the up, any between a move. With
        // a single pair i is 0, so only a down is sent and no up follows, which is why taps pass
        // the same point twice.
        for (int i = 0; i < xy.length; i += 2) {
            int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            tocar(vista, accion, xy[i], xy[i + 1]);
        }
        // One idle after the whole gesture, so redraws and any work posted on the up finish before
        // assertions.
        idle();
    }

    /**
     * Pointer 0 keeps the default id 0 and pointer 1 gets id 1, so the two fingers can be told
     * apart.
     */
    private static MotionEvent dosDedos(int accion, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] dedos = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] puntos = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        dedos[1].id = 1;
        puntos[0].x = x0;
        puntos[0].y = y0;
        puntos[1].x = x1;
        puntos[1].y = y1;
        // After the coordinates come metaState and buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags, all 0.
        return MotionEvent.obtain(0, 0, accion, 2, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int pixel(View vista, int x, int y) {
        return Editor.getBitmapFromView(vista).getPixel(x, y);
    }

    /**
     * How many dark pixels the column x crosses between y0 and y1: the width of a level stroke.
     */
    private static int grosor(View vista, int x, int y0, int y1) {
        // Counts pixels whose red channel is under 128. For a black level stroke of width 10
        // crossing column x this yields about 10; callers allow a tolerance of 1 because
        // anti-aliased edges may fall either side of the threshold.
        Bitmap imagen = Editor.getBitmapFromView(vista);
        int oscuros = 0;
        for (int y = y0; y < y1; y++) if (Color.red(imagen.getPixel(x, y)) < 128) oscuros++;
        return oscuros;
    }

    /**
     * performClick runs the click listener directly, with no touch events; idling afterwards lets
     * its effects settle.
     */
    private static void pulsar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * True when any message logged under the tag InMediation starts with the text; the opening
     * test checks for messages beginning with banner and interstitial.
     */
    private static boolean registrado(String texto) {
        return ShadowLog.getLogsForTag("InMediation").stream().anyMatch(l -> l.msg.startsWith(texto));
    }

    /**
     * Takes the last started activity, checks it is a chooser and returns the intent wrapped in
     * its EXTRA_INTENT, the one a target would receive.
     */
    private static Intent compartido(Editor editor) {
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A gallery app's provider: row 1 is the photo at the path that its path query names.
     */
    public static class Galeria extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o) {
            // Only the DATA column is offered, which Editor.getPath is expected to read.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getLastPathSegment().equals("1")) cursor.addRow(new Object[]{uri.getQueryParameter("ruta")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void openingIsFullScreenWithTheFirstColourADefaultLayerAndThePhotosFolder() {
        Editor editor = editor();

        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The twenty swatches color1 to color20 are found by resource name, each background
        // expected to be colour c1 to c20 in turn.
        for (int i = 1; i <= 20; i++) {
            View muestra = editor.findViewById(editor.getResources().getIdentifier("color" + i, "id", editor.getPackageName()));
            int color = editor.getResources().getColor(editor.getResources().getIdentifier("c" + i, "color", editor.getPackageName()));
            assertEquals(color, ((ColorDrawable) muestra.getBackground()).getColor());
        }
        int c1 = editor.getResources().getColor(R.color.c1);
        assertEquals(c1, editor.color_actual);
        assertEquals(c1, ((ColorDrawable) editor.color_ej.getBackground()).getColor());
        // nombrecolor shows the c1 colour resource read as a string.
        assertEquals(editor.getString(R.color.c1), editor.nombrecolor.getText().toString());
        assertEquals(1, editor.drawViewsList.size());
        // The current layer must be the topmost child of contenedor.
        assertSame(editor.drawViewActual, editor.contenedor.getChildAt(editor.contenedor.getChildCount() - 1));
        assertTrue(carpeta().isDirectory());
        assertTrue(registrado("banner") && registrado("interstitial"));
    }

    @Test
    public void strokesDrawWithTheCurrentBrushAndEachBrushStartsALayer() {
        Editor editor = editor();
        // A level line at y 50 from x 20 to 100; column 60 lies in its middle.
        gesto(editor.contenedor, 20, 50, 60, 50, 100, 50);
        assertEquals(NEGRO, pixel(editor.contenedor, 60, 50));

        pulsar(editor, R.id.pincel1);
        gesto(editor.contenedor, 20, 100, 100, 100);
        // Half-alpha black over white gives a red near 127, hence the band from 64 to 192; a solid
        // stroke would read 0 and an empty spot 255.
        int marcador = pixel(editor.contenedor, 60, 100);
        assertTrue("translucent marker", Color.red(marcador) > 64 && Color.red(marcador) < 192);

        // Each brush button starts a layer: there are two after pincel1, so pincel2 makes 3,
        // pincel3 4 and botonDibujo 5, that is 3 + i.
        int[] botones = {R.id.pincel2, R.id.pincel3, R.id.botonDibujo};
        for (int i = 0; i < botones.length; i++) {
            pulsar(editor, botones[i]);
            assertEquals(3 + i, editor.drawViewsList.size());
            assertSame(editor.drawViewActual, editor.contenedor.getChildAt(editor.contenedor.getChildCount() - 1));
        }
        gesto(editor.contenedor, 20, 150, 100, 150);
        assertEquals(NEGRO, pixel(editor.contenedor, 60, 150));
    }

    @Test
    public void aSwatchColoursTheLayerOrTheSelectedTextAndStartsALayerWithTheSecondBrush() {
        Editor editor = editor();
        int rojo = editor.getResources().getColor(R.color.c3);
        pulsar(editor, R.id.color3);
        assertEquals(rojo, editor.color_actual);
        assertEquals(rojo, ((ColorDrawable) editor.color_ej.getBackground()).getColor());
        assertEquals(editor.getString(R.color.c3), editor.nombrecolor.getText().toString());
        gesto(editor.contenedor, 20, 50, 100, 50);
        assertEquals(rojo, pixel(editor.contenedor, 60, 50));

        pulsar(editor, R.id.pincel2);
        pulsar(editor, R.id.color5);
        // Three layers by now; the swatch tapped later while text is selected must leave the count
        // unchanged.
        assertEquals(3, editor.drawViewsList.size());

        pulsar(editor, R.id.botonTexto);
        pulsar(editor, R.id.ok_text);
        // With the placed text selected, the swatch recolours the text rather than starting a
        // layer.
        pulsar(editor, R.id.color7);
        EdTextView texto = (EdTextView) editor.objetos.get(0);
        assertEquals(editor.getResources().getColor(R.color.c7), texto.getCurrentTextColor());
        assertEquals(3, editor.drawViewsList.size());
    }

    @Test
    public void theStrokeBarMovesTheKnobAndOnLiftSetsTheLayersWidth() {
        Editor editor = editor();
        View barra = editor.findViewById(R.id.contenedor_barra);
        View punto = editor.findViewById(R.id.barra_punto);
        // The touch x is the knob's left edge at 120 plus half its width, so a knob centred on the
        // finger should land with x at 120.
        float x = 120 + punto.getWidth() / 2f;

        tocar(barra, MotionEvent.ACTION_DOWN, x, 5);
        assertEquals(120f, punto.getX(), 0);
        // The preview follows at once: its middle column must cross a dot about 10 pixels tall.
        assertEquals(10, grosor(editor.grosorview, editor.grosorview.getWidth() / 2, 0, editor.grosorview.getHeight()), 1);
        gesto(editor.contenedor, 20, 50, 100, 50);
        // Before the bar is lifted the layer still draws at the initial width 6.
        assertEquals("unchanged before the lift", 6, grosor(editor.contenedor, 60, 30, 70), 1);

        // Only the up hands the width to the layer, so the next stroke measures about 10.
        tocar(barra, MotionEvent.ACTION_UP, x, 5);
        gesto(editor.contenedor, 20, 120, 100, 120);
        assertEquals(10, grosor(editor.contenedor, 60, 100, 140), 1);
    }

    @Test
    public void theKnobStaysInsideTheBarAndTheWidthIsAtLeastOne() {
        Editor editor = editor();
        View barra = editor.findViewById(R.id.contenedor_barra);
        View punto = editor.findViewById(R.id.barra_punto);

        // x 5000 lies far past the bar's end, so the knob stops at the bar's width minus its own;
        // -40 on the up stops it at 0.
        tocar(barra, MotionEvent.ACTION_DOWN, 5000, 5);
        assertEquals(barra.getWidth() - punto.getWidth(), punto.getX(), 0);
        tocar(barra, MotionEvent.ACTION_UP, -40, 5);
        assertEquals(0f, punto.getX(), 0);
        gesto(editor.contenedor, 20, 50, 100, 50);
        // At the left end the width must be at least 1, not 0, measured within 1.
        assertEquals(1, grosor(editor.contenedor, 60, 30, 70), 1);
    }

    @Test
    public void undoRemovesTheLastStrokeThenTheEmptyLayerBackToTheOneBefore() {
        Editor editor = editor();
        DrawView primera = editor.drawViewActual;
        gesto(editor.contenedor, 20, 50, 100, 50);
        pulsar(editor, R.id.pincel3);
        DrawView segunda = editor.drawViewActual;
        gesto(editor.contenedor, 20, 100, 100, 100);

        // The first undo removes the second layer's only stroke but keeps that layer current.
        pulsar(editor, R.id.botonDeshacer);
        assertEquals(BLANCO, pixel(editor.contenedor, 60, 100));
        assertEquals(NEGRO, pixel(editor.contenedor, 60, 50));
        assertSame(segunda, editor.drawViewActual);

        // The second undo finds the current layer empty, so the layer leaves contenedor and the
        // list and the first layer becomes current again.
        pulsar(editor, R.id.botonDeshacer);
        assertSame(primera, editor.drawViewActual);
        assertEquals(1, editor.drawViewsList.size());
        assertNull(segunda.getParent());
        assertEquals(NEGRO, pixel(editor.contenedor, 60, 50));

        // The third undo removes the first layer's stroke, leaving the canvas blank at 60, 50.
        pulsar(editor, R.id.botonDeshacer);
        assertEquals(BLANCO, pixel(editor.contenedor, 60, 50));
    }

    @Test
    public void theEraserPaintsWithTheCanvasColourOnANewLayer() {
        Editor editor = editor();
        gesto(editor.contenedor, 20, 50, 100, 50);
        pulsar(editor, R.id.botonGoma);
        assertEquals(2, editor.drawViewsList.size());
        gesto(editor.contenedor, 20, 50, 100, 50);
        // The eraser stroke over the earlier line must read as c11, the canvas colour.
        assertEquals(editor.getResources().getColor(R.color.c11), pixel(editor.contenedor, 60, 50));
    }

    @Test
    public void textIsWrittenInTheChosenFontAndColourAndFollowsTheField() {
        Editor editor = editor();
        pulsar(editor, R.id.color10);
        pulsar(editor, R.id.botonTexto);
        assertEquals(View.VISIBLE, editor.submenu_texto.getVisibility());
        // The font list holds 42 entries with Arial at index 8; tapping an entry applies its
        // typeface to the text field.
        assertEquals(42, editor.scrollTextFont.getChildCount());
        TextView fuente = (TextView) editor.scrollTextFont.getChildAt(8);
        assertEquals("Arial", fuente.getText().toString());
        fuente.performClick();
        EditText campo = (EditText) editor.findViewById(R.id.editText);
        assertSame(fuente.getTypeface(), campo.getTypeface());

        campo.setText("Hola");
        pulsar(editor, R.id.ok_text);
        assertEquals(View.GONE, editor.submenu_texto.getVisibility());
        EdTextView texto = (EdTextView) editor.objetos.get(0);
        // getIdentificador doubles as the view id, so findViewById on contenedor finds the placed
        // text.
        assertSame(texto, editor.contenedor.findViewById(texto.getIdentificador()));
        assertEquals("Hola", texto.getText().toString());
        assertSame(fuente.getTypeface(), texto.getTypeface());
        assertEquals(editor.getResources().getColor(R.color.c10), texto.getCurrentTextColor());
        assertSame(texto, editor.objetoSeleccionado);
        assertSame(editor.contenedor, editor.cuadroSeleccion.getParent());

        // After confirming, edits to the field still reach the selected text.
        campo.setText("Adios");
        assertEquals("Adios", texto.getText().toString());

        // Opening the text menu again and cancelling closes it without adding an object.
        pulsar(editor, R.id.botonTexto);
        pulsar(editor, R.id.cancel_text);
        assertEquals(View.GONE, editor.submenu_texto.getVisibility());
        assertEquals(1, editor.objetos.size());
    }

    @Test
    public void aTapSelectsTheTopObjectAndDragAndPinchMoveScaleAndTurnIt() throws Exception {
        Editor editor = editor();
        editor.addFotoLienzo(jpeg("foto.jpg").getPath());
        editor.addStickerLienzo(R.drawable.b_ok);
        idle();
        EdImageView foto = (EdImageView) editor.objetos.get(0);
        EdImageView sticker = (EdImageView) editor.objetos.get(1);
        // The 400 by 300 photo is expected at width 100 on the canvas.
        assertEquals(100, foto.getWidth());

        // Both objects start at the origin, so 30, 30 falls on both and the sticker, added later,
        // wins; 80, 80 lies outside the sticker.
        gesto(editor.contenedor, 80, 80, 80, 80);
        assertSame(foto, editor.objetoSeleccionado);
        gesto(editor.contenedor, 30, 30, 30, 30);
        assertSame("the sticker lies on top", sticker, editor.objetoSeleccionado);
        gesto(editor.contenedor, 80, 80, 80, 80);
        assertSame(foto, editor.objetoSeleccionado);

        Drawable original = foto.getDrawable();
        // On the down the selected photo swaps to its low-quality copy, so its drawable changes.
        tocar(editor.contenedor, MotionEvent.ACTION_DOWN, 50, 50);
        assertNotSame("low quality while it moves", original, foto.getDrawable());
        tocar(editor.contenedor, MotionEvent.ACTION_MOVE, 120, 90);
        tocar(editor.contenedor, MotionEvent.ACTION_UP, 120, 90);
        idle();
        // The drag from 50, 50 to 120, 90 is an offset of 70, 40 from the origin; the up restores
        // the original drawable and the selection box follows with leftMargin 70.
        assertEquals(70f, foto.getX(), 0);
        assertEquals(40f, foto.getY(), 0);
        assertSame(original, foto.getDrawable());
        assertEquals(70, ((FrameLayout.LayoutParams) editor.cuadroSeleccion.getLayoutParams()).leftMargin);

        View eventos = editor.contenedorEventos;
        tocar(eventos, MotionEvent.ACTION_DOWN, 100, 90);
        // The second finger goes down at 140, 90, 40 pixels right of the first, which stays at
        // 100, 90 throughout.
        eventos.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 90, 140, 90));
        eventos.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_MOVE, 100, 90, 140, 90));
        // Moving it to 140, 130 turns the vector between the fingers from 40, 0 to 40, 40, an
        // angle of 45 degrees.
        eventos.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_MOVE, 100, 90, 140, 130));
        tocar(eventos, MotionEvent.ACTION_UP, 100, 90);
        idle();
        // The photo is expected at 116 by 116, and the 45 degrees must reach the photo, its stored
        // angle and the selection box.
        assertEquals(116, foto.getWidth());
        assertEquals(116, foto.getHeight());
        assertEquals(45, foto.getAngulo(), 0.01);
        assertEquals(45f, foto.getRotation(), 0.01);
        assertEquals(45f, editor.cuadroSeleccion.getRotation(), 0.01);

        ((EditText) editor.findViewById(R.id.editText)).setText("Hola");
        pulsar(editor, R.id.ok_text);
        EdTextView texto = (EdTextView) editor.objetoSeleccionado;
        float tamanyo = texto.getTextSize();
        tocar(eventos, MotionEvent.ACTION_DOWN, 5, 5);
        // The fingers move from 40 apart to 80 apart, a ratio of 2, so the text size should double
        // within 1.
        eventos.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_MOVE, 5, 5, 45, 5));
        eventos.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_MOVE, 5, 5, 85, 5));
        assertEquals("the text doubles with the fingers' distance", 2 * tamanyo, texto.getTextSize(), 1);
    }

    @Test
    public void theSelectionBoxsMarkDeletesTheSelectedObject() {
        Editor editor = editor();
        editor.addStickerLienzo(R.drawable.b_ok);
        idle();
        EdImageView sticker = (EdImageView) editor.objetos.get(0);
        gesto(editor.contenedor, 20, 20, 20, 20);
        assertNotNull(editor.cuadroSeleccion.getParent());

        // A tap 3 pixels inside the sticker's top right corner hits the selection box's delete
        // mark, whose side is a third of the shorter side up to 24 dp; the up deletes the object
        // and removes the box.
        gesto(editor.contenedor, sticker.getWidth() - 3, 3, sticker.getWidth() - 3, 3);
        assertTrue(editor.objetos.isEmpty());
        assertNull(sticker.getParent());
        assertNull(editor.cuadroSeleccion.getParent());
    }

    @Test
    public void aCameraPhotoIsResizedToTheScreenAndPlaced() throws Exception {
        Editor editor = editor();
        pulsar(editor, R.id.botonImg);
        assertEquals(View.VISIBLE, editor.submenu_img.getVisibility());
        pulsar(editor, R.id.botonAddPhoto);

        ShadowActivity.IntentForResult camara = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // EXTRA_OUTPUT names a file of digits plus .jpg in the photos folder; the test writes a
        // 400 by 300 JPEG there before delivering the result.
        File destino = new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(carpeta(), destino.getParentFile());
        assertTrue(destino.getName().matches("\\d+\\.jpg"));
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", destino);

        shadowOf(editor).receiveResult(camara.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, editor.objetos.size());
        assertNotNull(((EdImageView) editor.objetos.get(0)).getDrawable());
        BitmapFactory.Options medidas = new BitmapFactory.Options();
        medidas.inJustDecodeBounds = true;
        // Only the bounds are decoded: the resized copy at Editor.uri_redim must be exactly as
        // tall as the screen and at least as wide.
        BitmapFactory.decodeFile(Editor.uri_redim, medidas);
        int alto = editor.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(alto, medidas.outHeight);
        assertTrue(medidas.outWidth >= editor.getWindowManager().getDefaultDisplay().getWidth());
    }

    @Test
    public void aGalleryPhotoIsResolvedAndPlacedOrToastedWithoutAPicker() throws Exception {
        Editor editor = editor();
        File foto = jpeg("galeria.jpg");
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        pulsar(editor, R.id.botonAddGaleria);
        ShadowActivity.IntentForResult galeria = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        assertEquals("image/*", galeria.intent.getType());

        // A file uri resolves to its own path, kept in Editor.fullFilename.
        shadowOf(editor).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        assertEquals(foto.getPath(), Editor.fullFilename);
        // A content uri is resolved through the galeria provider's DATA column; both results must
        // be placed, making two objects.
        shadowOf(editor).receiveResult(galeria.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://galeria/1?ruta=" + Uri.encode(foto.getPath()))));
        assertEquals(2, editor.objetos.size());

        // With checkActivities on, starting an activity that nothing handles fails, so the gallery
        // button must fall back to a toast.
        shadowOf(editor.getApplication()).checkActivities(true);
        pulsar(editor, R.id.botonAddGaleria);
        assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getPathResolvesContentAndFileUrisAndNothingElse() throws Exception {
        Editor editor = editor();
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        // Row 1 of the galeria provider gives its path, row 2 has no rows and the authority nadie
        // has no provider, both null; a file uri gives its path and an http uri null.
        assertEquals("/sdcard/a.jpg", Editor.getPath(editor, Uri.parse("content://galeria/1?ruta=/sdcard/a.jpg")));
        assertNull(Editor.getPath(editor, Uri.parse("content://galeria/2")));
        assertNull(Editor.getPath(editor, Uri.parse("content://nadie/1")));
        assertEquals("/sdcard/b.jpg", Editor.getPath(editor, Uri.parse("file:///sdcard/b.jpg")));
        assertNull(Editor.getPath(editor, Uri.parse("http://example.com/c.jpg")));
    }

    @Test
    public void aGalleryPictureThatCannotBeFoundAddsNothing() throws Exception {
        Editor editor = editor();
        pulsar(editor, R.id.botonAddGaleria);
        ShadowActivity.IntentForResult galeria = shadowOf(editor).getNextStartedActivityForResult();
        // No provider has the authority nadie, so nothing can be placed, and the editor must keep
        // running.
        shadowOf(editor).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nadie/1")));
        assertTrue(editor.objetos.isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveWritesTheCanvasAsTheNextNote() {
        Editor editor = editor();
        gesto(editor.contenedor, 20, 50, 100, 50);
        pulsar(editor, R.id.botonGuardar);

        SharedPreferences notas = notas(editor);
        assertEquals(1, notas.getInt("numNotes", 0));
        File nota = new File(notas.getString("nota1", ""));
        assertEquals(carpeta(), nota.getParentFile());
        assertTrue(nota.getName().matches("saved_\\d+\\.jpg"));
        Bitmap guardada = BitmapFactory.decodeFile(nota.getPath());
        // The saved JPEG is as wide as contenedor; 60, 50 on the stroke reads dark and untouched
        // 60, 150 light, with thresholds loose enough for JPEG compression.
        assertEquals(editor.contenedor.getWidth(), guardada.getWidth());
        assertTrue(Color.red(guardada.getPixel(60, 50)) < 64);
        assertTrue(Color.red(guardada.getPixel(60, 150)) > 192);
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesThenOffersTheSavedFile() {
        Editor editor = editor();
        pulsar(editor, R.id.botonCompartir);
        String ruta = notas(editor).getString("nota1", "");
        assertTrue(new File(ruta).exists());
        Intent enviar = compartido(editor);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        // The shared stream is a file uri built from the path saved under nota1.
        assertEquals(Uri.parse("file://" + ruta), enviar.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void clearRemovesEveryObjectAndLayerAndDrawingGoesOnAFreshLayer() {
        Editor editor = editor();
        gesto(editor.contenedor, 20, 50, 100, 50);
        editor.addStickerLienzo(R.drawable.b_ok);
        idle();
        gesto(editor.contenedor, 20, 20, 20, 20);
        pulsar(editor, R.id.botonPapelera);
        // Only contenedorEventos at index 0 and a fresh current layer at index 1 remain, and a new
        // stroke still draws.
        assertEquals(2, editor.contenedor.getChildCount());
        assertSame(editor.contenedorEventos, editor.contenedor.getChildAt(0));
        assertSame(editor.drawViewActual, editor.contenedor.getChildAt(1));
        assertEquals(1, editor.drawViewsList.size());
        assertEquals(BLANCO, pixel(editor.contenedor, 60, 50));
        assertTrue(editor.objetos.isEmpty());
        assertNull(editor.objetoSeleccionado);
        gesto(editor.contenedor, 20, 100, 100, 100);
        assertEquals(NEGRO, pixel(editor.contenedor, 60, 100));
    }

    @Test
    public void exitShowsTheExitLayerWhichSavesOrNotAndReturnsToSplash() {
        Editor editor = editor();
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.exitLayout.getVisibility());
        pulsar(editor, R.id.close_exit_layout);
        assertEquals(View.GONE, editor.exitLayout.getVisibility());
        pulsar(editor, R.id.botonMenu);
        assertEquals(View.VISIBLE, editor.exitLayout.getVisibility());
        // cancel_save returns to Splash and finishes without storing a note; accept_save on a
        // second editor stores one before doing the same.
        pulsar(editor, R.id.cancel_save);
        assertEquals(Splash.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertEquals(0, notas(editor).getInt("numNotes", 0));

        Editor otro = editor();
        pulsar(otro, R.id.botonMenu);
        pulsar(otro, R.id.accept_save);
        assertEquals(1, notas(otro).getInt("numNotes", 0));
        assertEquals(Splash.class.getName(), shadowOf(otro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otro.isFinishing());
    }

    @Test
    public void aStickerIsPlacedAsAMovableObject() {
        Editor editor = editor();
        editor.addStickerLienzo(R.drawable.b_ok);
        idle();
        EdImageView sticker = (EdImageView) editor.objetos.get(0);
        assertNotNull(sticker.getDrawable());
        // After adding, contenedorEventos is the last child, above the sticker.
        assertSame(editor.contenedorEventos, editor.contenedor.getChildAt(editor.contenedor.getChildCount() - 1));
        gesto(editor.contenedor, 20, 20, 20, 20);
        // Down at 20, 20, move and up at 120, 90: an offset of 100, 70 from the sticker's start at
        // the origin.
        gesto(editor.contenedor, 20, 20, 120, 90, 120, 90);
        assertEquals(100f, sticker.getX(), 0);
        assertEquals(70f, sticker.getY(), 0);
    }
}

/*
 * Runs a full-screen note editor where the user draws with brushes, places text and photos on a
 * canvas, moves, scales and rotates them, and saves or shares the result as a JPEG. The canvas is
 * the FrameLayout contenedor. The brush buttons, the drawing button and the eraser stack a new
 * DrawView layer on it and record it in drawViewsList, so undo can step back layer by layer; text
 * and images go into objetos instead. A touch layer, contenedorEventos, is brought to the front
 * whenever an object is added, and it routes gestures to transformarImagen, which selects, drags
 * or pinches objetoSeleccionado and keeps a SeleccionView box around it. Saving renders contenedor
 * to a bitmap, writes it under RUTA_FOTOS, records the path in SharedPreferences and asks the
 * media scanner to index it.
 */
package com.priletix.write.post.note;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Overrides only onCreate, onBackPressed and onActivityResult from Activity; all other behaviour
 * lives in listeners and helper methods that share the fields below.
 */
public class Editor extends Activity {

    /**
     * Folder on external storage named after the slug string and created in onCreate. Camera
     * captures, their resized copies and saved notes are all written here.
     */
    private String RUTA_FOTOS;
    /**
     * Static path shared by two steps. addCameraPhoto sets it before launching the camera, and
     * redimensionarFoto reads it back after the result arrives. The gallery branch of
     * onActivityResult overwrites it with the picked file's path.
     */
    static String fullFilename;
    /**
     * Holds the file path of the last resized camera photo returned by redimensionarFoto, which is
     * then placed on the canvas.
     */
    static String uri_redim;
    /**
     * Request code that tells onActivityResult the camera returned. The gallery uses 0, so the two
     * values must stay different.
     */
    private static final int CAMERA_REQUEST = 1344;
    /**
     * Brush kinds passed to DrawView. pincel_actual starts at PINCEL1. The button with id pincel1
     * selects PINCEL3 and the button with id pincel3 selects PINCEL1, so button order and constant
     * numbering do not match.
     */
    private int PINCEL1 = 1;
    private int PINCEL2 = 2;
    private int PINCEL3 = 3;
    private int pincel_actual = PINCEL1;

    //Información relativa a los objetos dentro del lienzo
    FrameLayout contenedor;
    /**
     * Touch layer taken from the layout; its listener hands every event to transformarImagen. The
     * trash button must add it back after clearing contenedor, because removeAllViews detaches it
     * too.
     */
    View contenedorEventos;
    /**
     * Text and image objects in insertion order. Tap selection scans this list from the end, so
     * when objects overlap the one added last wins.
     */
    ArrayList<ObjetoEditorAcciones> objetos;
    ArrayList<DrawView> dibujos;
    /**
     * Layer that receives colour and stroke width changes. It stays null until the first drawing
     * layer is created after layout, which is why the colour, eraser and width handlers check it.
     */
    DrawView drawViewActual;
    DrawBrushSizeView grosorview;
    LinearLayout grosorviewLayout;
    /**
     * Object currently being manipulated; null means no selection. herramientaSeleccionar resets
     * it whenever a drawing tool is chosen or the note is saved.
     */
    ObjetoEditorAcciones objetoSeleccionado;
    SeleccionView cuadroSeleccion = null;
    /**
     * Seed for getNextId, which increments before returning, so the first id handed out is 126.
     */
    int contador_identificadores = 125;
    /**
     * Finger distance in pixels captured when a pinch starts. Scaling compares later distances to
     * it, and finalizarAccion puts it back to 0.
     */
    double separacion_dedos = 0;
    /**
     * Angle in degrees of the finger pair at pinch start, taken with atan2(dx, dy). Rotation is
     * applied as the change from this value.
     */
    double angulo_dedos = 0;
    /**
     * Knob of the stroke width bar; the width is derived from its x position inside the bar.
     */
    private View punto_barra;

    //Contadores gestos
    int accion_iniciada = 0;

    //Contador paintviews
    ArrayList<DrawView> drawViewsList = new ArrayList<DrawView>();

    //Color seleccionado actualmente
    int color_actual;

    //Controles paleta de colores
    LinearLayout color_ej;
    TextView nombrecolor;
    ImageView cancel_exit;
    ImageView save_exit;
    ImageView cancel_save_exit;
    LinearLayout exitLayout;
    /**
     * Number of palette buttons. The loop in onCreate looks up colour resources c1 to c20 and view
     * ids color1 to color20 by name, so every index up to this value needs both resources.
     */
    int NUM_COLORS = 20;
    /**
     * Incremented each time a drawing layer is created, alongside each add to drawViewsList.
     */
    int numpaintviews = 0;

    //Controles actuales del editor
    View addText;
    View botonDone;
    ImageView b_pincel1, b_pincel2, b_pincel3;
    ImageView boton_Menu;
    ImageView boton_img;
    ImageView boton_add_photo, boton_add_galeria;
    ImageView boton_texto;
    ImageView boton_dibujo;
    ImageView boton_goma;
    ImageView boton_compartir;
    ImageView botonDeshacer;
    EditText editorTexto;
    ImageView boton_papelera;
    ImageView boton_guardar;
    //Submenus
    LinearLayout submenu_texto, scrollTextFont;
    LinearLayout submenu_img;

    //Botones el editor de texto
    ImageView ok_txt, close_txt;

    //Lista tipos de letra
    private ArrayList<String> typefaceList = new ArrayList<String>(Arrays.asList(
            "A little sunshine", "AgencyB", "AgencyR", "AlexBrush-Regular",
            "AllerDisplay", "AmanticSC-Regular", "ANDRKN", "ANDRKN2", "Arial", "Arialbd", "Arialbi", "Ariali",
            "Arialn", "Arialnb", "Arialnbi", "arialni", "ariblk", "Barrio-Regular", "Bauhs93", "Bernhc", "Broadw",
            "Candara", "Candarab", "Candarai", "Candaraz", "Candrb", "Candrbcb", "Carrington", "CFJackStory-R",
            "Cicle_Fina","Cicle_Fina_Italic","Cicle_Gordita","Cicle_Gordita_Italic","Cicle_Semi","Cicle_Semi_Italic",
            "Cicle_Shadow", "Concib", "Concibb", "Concibw", "Coffe shop espresso", "DK Pmpernel", "edosz"));

    //Tamaño inicial texto
    float tamanyoInicial = 10f;

    //Herramienta activa: 1 dibujo, 3 texto
    int herramienta_seleccionada = 0;

    private Common common;

    /**
     * Builds the whole editor: window flags, storage folder, canvas lists and one listener per
     * control. The first drawing layer is not created here; it waits for contenedor's first
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and no title must be requested before setContentView, because window
        // features are fixed once content is set.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editor);

        common = new Common();

        //APP regards start
        InMediation.cargarInter(this);
        InMediation.cargarBanner((FrameLayout)findViewById(R.id.banner), this);
        //APP regards end

        RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.slug);
        // mkdir creates only the last path segment, so the external storage root itself must
        // already exist.
        File carpeta = new File(RUTA_FOTOS);
        if (!carpeta.exists())
            carpeta.mkdir();

        objetos = new ArrayList<ObjetoEditorAcciones>();
        dibujos = new ArrayList<DrawView>();
        contenedor = (FrameLayout) findViewById(R.id.contenedor);
        contenedorEventos = findViewById(R.id.eventos);
        grosorviewLayout = (LinearLayout) findViewById(R.id.grosorview);
        grosorview = new DrawBrushSizeView(this);
        grosorviewLayout.addView(grosorview);

        submenu_texto = (LinearLayout) findViewById(R.id.submenu_texto);
        scrollTextFont = (LinearLayout) findViewById(R.id.scrollTextFont);
        submenu_img = (LinearLayout) findViewById(R.id.submenu_img);
        exitLayout = (LinearLayout) findViewById(R.id.exit_layout);
        save_exit = (ImageView) findViewById(R.id.accept_save);
        cancel_exit = (ImageView) findViewById(R.id.close_exit_layout);
        cancel_save_exit = (ImageView) findViewById(R.id.cancel_save);

        //Paleta de colores: cada botón colorN usa el color cN
        nombrecolor = (TextView) findViewById(R.id.nombrecolor);
        color_ej = (LinearLayout) findViewById(R.id.color);
        // For each index from 1 to 20, looks up colour resource cN and view id colorN by name.
        // getIdentifier returns 0 for an unknown name, so a missing pair breaks the lookup for
        // that index.
        for (int i = 1; i <= NUM_COLORS; i++) {
            String nomcolor = "c" + i;
            String id = "color" + i;
            final int idcolor = getResources().getIdentifier(nomcolor, "color", getPackageName());
            int idcolor2 = getResources().getIdentifier(id, "id", getPackageName());
            final ImageView color = (ImageView) findViewById(idcolor2);
            color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the chosen colour, paints the sample strip with it and shows the
                    // colour's string resource as its name, so each cN needs a string resource
                    // under the same id.
                    color_actual = getResources().getColor(idcolor);
                    color_ej.setBackgroundColor(color_actual);
                    nombrecolor.setText(getResources().getString(idcolor));
                    // With the text tool active (3), the colour goes to the selected text and to
                    // the edit field. With any other tool it goes to the current drawing layer.
                    if (herramienta_seleccionada == 3) {
                        if (objetoSeleccionado instanceof EdTextView) {
                            ((EdTextView) objetoSeleccionado).setTextColor(color_actual);
                            editorTexto.setTextColor(color_actual);
                        }
                    } else {
                        if (drawViewActual != null) {
                            // For PINCEL2 a new layer is stacked before the colour changes.
                            // Strokes already drawn keep their old colour, and each colour change
                            // becomes its own undo step.
                            if (pincel_actual == PINCEL2) {
                                drawViewActual = new DrawView(Editor.this, pincel_actual, color_actual);
                                contenedor.addView(drawViewActual);
                                drawViewsList.add(drawViewActual);
                                numpaintviews++;
                                //Solo en el caso del pincel beta se añade vista de dibujo
                                //cada vez que se hace "click" en otro botón
                            }
                            drawViewActual.setColor(color_actual);
                        }
                    }
                }
            });
            // Clicking the first swatch sets the starting colour. This runs before any drawing
            // layer exists, so only color_actual, the sample strip and the name change.
            if (i == 1) color.performClick();
        }

        save_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the canvas and then leaves. guardarContenido clears the selection first,
                // so its box is not captured in the saved image.
                guardarContenido();
                saliendoapp();
            }
        });

        cancel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.GONE);
            }
        });

        cancel_save_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saliendoapp();
            }
        });

        //Botón menú
        boton_Menu = (ImageView) findViewById(R.id.botonMenu);
        boton_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the submenus before showing the exit panel. ocultarSubmenus also hides
                // exitLayout, so swapping these steps would leave the panel hidden.
                ocultarSubmenus();
                deselectbuttons();
                boton_Menu.setImageResource(R.drawable.b_menu_sel);
                exitLayout.setVisibility(View.VISIBLE);
                InMediation.cargarInter(Editor.this);
            }
        });

        //Botón deshacer
        botonDeshacer = (ImageView) findViewById(R.id.botonDeshacer);
        botonDeshacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deselectbuttons();
                //Si no hay nada más que deshacer volveriamos a la anterior paintview.
                if (!drawViewActual.deshacer() && drawViewsList.size() > 0) {
                    contenedor.removeView(drawViewActual);
                    drawViewsList.remove(drawViewsList.size() - 1);
                    if (drawViewsList.size() > 0) {
                        drawViewActual = drawViewsList.get(drawViewsList.size() - 1);
                    }
                }
            }
        });
        // Shows the pressed icon while the finger is down and the normal icon on release.
        // Returning false lets the click listener still receive the tap.
        botonDeshacer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        botonDeshacer.setImageResource(R.drawable.b_atras_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        botonDeshacer.setImageResource(R.drawable.b_atras);
                        break;
                }
                return false;
            }
        });

        //Editor de texto
        editorTexto = (EditText) findViewById(R.id.editText);
        editorTexto.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit copies the text into the selected text object and measures it with
            // unspecified specs to get its natural size. It then rebuilds the selection box to
            // fit. With an image or nothing selected, edits only change the field.
            public void afterTextChanged(Editable s) {
                if (objetoSeleccionado instanceof EdTextView) {
                    EdTextView etv = (EdTextView) objetoSeleccionado;
                    etv.setText(editorTexto.getText().toString());
                    etv.measure(0, 0);
                    etv.setTextColor(color_actual);
                    redibujarCuadroSeleccion();
                }
            }
        });

        //Botón pincel 1
        b_pincel1 = (ImageView) findViewById(R.id.pincel1);
        // Clears the selection, closes submenus and stacks a new PINCEL3 layer in the current
        // colour, which becomes the target for undo, colour and width changes.
        b_pincel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                herramientaSeleccionar();
                ocultarSubvistas();
                herramienta_seleccionada = 1;
                pincel_actual = PINCEL3;
                drawViewActual = new DrawView(Editor.this, pincel_actual, color_actual);
                numpaintviews++;
                drawViewsList.add(drawViewActual);
                contenedor.addView(drawViewActual);
            }
        });

        //Botón pincel 2. Deselected + set on + asignación de tipo de pincel
        b_pincel2 = (ImageView) findViewById(R.id.pincel2);
        // Same steps as the first brush button, but with PINCEL2, the brush that gets a fresh
        // layer on every colour change.
        b_pincel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                herramientaSeleccionar();
                ocultarSubvistas();
                herramienta_seleccionada = 1;
                pincel_actual = PINCEL2;
                drawViewActual = new DrawView(Editor.this, pincel_actual, color_actual);
                numpaintviews++;
                drawViewsList.add(drawViewActual);
                contenedor.addView(drawViewActual);
                drawViewActual.setColor(color_actual);
            }
        });

        //Botón pincel 3
        b_pincel3 = (ImageView) findViewById(R.id.pincel3);
        // Same steps again with PINCEL1, the brush the editor starts with.
        b_pincel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                herramientaSeleccionar();
                ocultarSubvistas();
                herramienta_seleccionada = 1;
                pincel_actual = PINCEL1;
                drawViewActual = new DrawView(Editor.this, pincel_actual, color_actual);
                numpaintviews++;
                drawViewsList.add(drawViewActual);
                contenedor.addView(drawViewActual);
            }
        });

        //barra al toque
        punto_barra = findViewById(R.id.barra_punto);
        findViewById(R.id.contenedor_barra).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The knob is centred on the finger and clamped to the bar. Example: bar
                        // 600px wide, knob 40px, finger at x=260: pos = 260 - 20 = 240, which lies
                        // inside 0..560.
                        float pos = event.getX() - punto_barra.getWidth()/2; pos = Math.max(0, pos); pos = Math.min(findViewById(R.id.contenedor_barra).getWidth() - punto_barra.getWidth(), pos);
                        punto_barra.setX(pos);
                        // The width is the knob offset divided by 12, with a floor of 1. With pos
                        // 240 the stroke is 20. With the finger at x=10, pos is clamped from -10
                        // to 0, giving 0, which becomes 1.
                        float stroke = pos / 12f;
                        stroke = Math.max(1, stroke);
                        grosorview.setStrokewidth(stroke);
                        // The preview follows every move, but the drawing layer gets the new width
                        // only on ACTION_UP. Returning true for earlier events keeps the gesture
                        // coming to this listener.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if(drawViewActual != null) drawViewActual.setStrokewidth(stroke);
                            return false;
                        }
                        return true;
                    }
                });

        //Botón Goma
        boton_goma = (ImageView) findViewById(R.id.botonGoma);
        boton_goma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deselectbuttons();
                boton_goma.setImageResource(R.drawable.b_goma_sel);
                // Only when a layer already exists, stacks a PINCEL1 layer painted with colour
                // resource c11 instead of the current colour. color_actual itself is left
                // unchanged for later tools.
                if (drawViewActual != null) {
                    drawViewActual = new DrawView(Editor.this, PINCEL1, color_actual);
                    numpaintviews++;
                    drawViewsList.add(drawViewActual);
                    contenedor.addView(drawViewActual);
                    drawViewActual.setColor(getResources().getColor(R.color.c11));
                }
            }
        });

        //Muestra u oculta el submenú de imágenes
        boton_img = (ImageView) findViewById(R.id.botonImg);
        boton_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deselectbuttons();
                boton_img.setImageResource(R.drawable.b_img_sel);
                // Toggles the image submenu. Opening it hides the text submenu so only one submenu
                // shows at a time.
                if (submenu_img.getVisibility() == View.VISIBLE) {
                    ocultarSubmenus();
                } else {
                    submenu_texto.setVisibility(View.GONE);
                    submenu_img.setVisibility(View.VISIBLE);
                }
            }
        });

        //BOTÓN TEXTO DISPARA EL SUBMENÚ
        boton_texto = (ImageView) findViewById(R.id.botonTexto);
        boton_texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deselectbuttons();
                boton_texto.setImageResource(R.drawable.b_text_sel);
                // The first press opens the text submenu, switches to the text tool and rebuilds
                // the font list. A second press closes the submenu but leaves
                // herramienta_seleccionada at 3.
                if (submenu_texto.getVisibility() == View.VISIBLE) {
                    ocultarSubvistas();
                } else {
                    ocultarSubvistas();
                    submenu_texto.setVisibility(View.VISIBLE);
                    herramienta_seleccionada = 3;
                    iniciaListaTextTypeface();
                }
            }
        });

        //OK SUBMENU TEXTO
        ok_txt = (ImageView) findViewById(R.id.ok_text);
        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new text object from the edit field's text, typeface and default text
                // colour, adds it to the canvas and selects it. seleccionarObjeto then writes the
                // same text back into the field.
                EdTextView textView = new EdTextView(Editor.this);
                submenu_texto.setVisibility(View.GONE);
                textView.setText(editorTexto.getText());
                textView.setTypeface(editorTexto.getTypeface());
                textView.setTextColor(editorTexto.getTextColors().getDefaultColor());
                addTextoLienzo(textView);
                seleccionarObjeto(textView);
            }
        });

        //CLOSE SUBMENU TEXTO
        close_txt = (ImageView) findViewById(R.id.cancel_text);
        close_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submenu_texto.setVisibility(View.GONE);
            }
        });

        //BOTÓN DIBUJO
        boton_dibujo = (ImageView) findViewById(R.id.botonDibujo);
        boton_dibujo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boton_dibujo_click();
            }
        });

        //BOTÓN_D COMPARTIR
        boton_compartir = (ImageView) findViewById(R.id.botonCompartir);
        boton_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectbuttons();
                // Saves first and shares the returned path. guardarContenido returns an empty
                // string when writing fails.
                String imgCompartir = guardarContenido();
                compartir(imgCompartir);
                //APP regards start
                InMediation.cargarInter(Editor.this);
                //APP regards end
            }

        });
        //EFECTO DE ROLLOVER COMPARTIR
        boton_compartir.setOnTouchListener(new View.OnTouchListener() {
            // Pressed and released icon swap for the share button. Returning false keeps the click
            // listener working.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        boton_compartir.setImageResource(R.drawable.b_compartir_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        boton_compartir.setImageResource(R.drawable.b_compartir);
                        break;
                }
                return false;
            }
        });

        //BOTÓN_E AÑADIR FOTO CÁMARA AL LIENZO
        boton_add_photo = (ImageView) findViewById(R.id.botonAddPhoto);
        boton_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCameraPhoto();
            }
        });

        //BOTÓN_E AÑADIR FOTO GALERIA AL LIENZO
        boton_add_galeria = (ImageView) findViewById(R.id.botonAddGaleria);
        boton_add_galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGalleryPhoto();
            }
        });

        //BOTÓN GUARDAR NOTA
        boton_guardar = (ImageView) findViewById(R.id.botonGuardar);
        boton_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //APP regards start
                InMediation.cargarInter(Editor.this);
                //APP regards end
                deselectbuttons();
                guardarContenido();
                //APP regards start
                InMediation.cargarInter(Editor.this);
                //APP regards end
            }
        });
        //EFECTO DE ROLLOVER GUARDAR
        boton_guardar.setOnTouchListener(new View.OnTouchListener() {
            // Pressed and released icon swap for the save button, as for share.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        boton_guardar.setImageResource(R.drawable.b_guardar_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        boton_guardar.setImageResource(R.drawable.b_guardar);
                        break;
                }
                return false;
            }
        });

        //BOTÓN_B BORRAR ELEMENTOS DEL LIENZO
        boton_papelera = (ImageView) findViewById(R.id.botonPapelera);
        boton_papelera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectbuttons();
                // removeAllViews also removes the touch layer, so it is added back, and a fresh
                // drawing layer goes on top of it as when the editor opens.
                contenedor.removeAllViews();
                // The lists are emptied together with the views, so tap selection and undo do not
                // point to views that are no longer attached.
                objetos.clear();
                drawViewsList.clear();
                //Volvemos a añadir textarea editor
                contenedor.addView(contenedorEventos);
                contenedorEventos.bringToFront();
                boton_dibujo_click();
                contenedor.invalidate();
                //APP regards start
                InMediation.cargarInter(Editor.this);
                //APP regards end
            }
        });
        //EFECTO DE ROLLOVER BORRAR
        boton_papelera.setOnTouchListener(new View.OnTouchListener() {
            // Pressed and released icon swap for the trash button.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        boton_papelera.setImageResource(R.drawable.b_borrar_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        boton_papelera.setImageResource(R.drawable.b_borrar);
                        break;
                }
                return false;
            }
        });

        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so this runs only after the first layout. Later layout
                        // passes would otherwise add the image and a drawing layer again. By this
                        // point contenedor has its real size.
                        contenedor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // An image path passed in the "img" extra is placed on the canvas before
                        // the default drawing layer, so drawing starts above it.
                        if (getIntent().hasExtra("img")) {
                            img = getIntent().getExtras().getString("img");
                            addFotoLienzo(img);
                        }
                        //Seleccionar pincel por defecto
                        boton_dibujo_click();
                    }
                });

        contenedorEventos.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The touch layer's whole event stream goes to transformarImagen, and its return
                // value decides whether the layer keeps receiving the gesture.
                return transformarImagen(v, event);
            }
        });
    }

    /**
     * Selects the drawing tool with the current brush. It clears the selection, closes submenus
     * and stacks a new layer, which becomes the target for undo, colour and width changes.
     */
    void boton_dibujo_click() {
        deselectbuttons();
        boton_dibujo.setImageResource(R.drawable.b_trazo_sel);
        herramientaSeleccionar();
        ocultarSubvistas();
        herramienta_seleccionada = 1;
        drawViewActual = new DrawView(Editor.this, pincel_actual, color_actual);
        numpaintviews++;
        drawViewsList.add(drawViewActual);
        contenedor.addView(drawViewActual);
    }

    /**
     * Rebuilds the font list from scratch each time the text submenu opens. Each row is shown in
     * its own font and the current colour, and tapping a row sets that font on the edit field.
     */
    private void iniciaListaTextTypeface() {
        scrollTextFont.removeAllViews();
        for (int i = 0; i < typefaceList.size(); i++) {
            TextView tv = new TextView(Editor.this);
            String nombre = typefaceList.get(i);
            // Fonts are matched by position: entry i uses asset fuente(i+1).otf. For example, the
            // first name in typefaceList uses fuente1.otf, so the list order must follow the asset
            // numbering.
            String nombrefind = "fuente" + (i + 1) + ".otf";

            tv.setText(nombre);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
            final Typeface tpf = Typeface.createFromAsset(getAssets(), nombrefind);
            tv.setTypeface(tpf);
            tv.setTextColor(color_actual);
            scrollTextFont.addView(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editorTexto.setTypeface(tpf);
                }
            });
        }
    }

    /**
     * Delegates to ocultarSubmenus, so it also hides the exit panel.
     */
    private void ocultarSubvistas() {
        ocultarSubmenus();
    }

    //CONTROLES PARA TEXTOS E IMÁGENES. TOUCH LISTENER DEL CONTENEDOR DE LOS OBJETOS.
    private boolean ignorarEvento;
    /**
     * Finger position at ACTION_DOWN. The drag threshold and displacement are measured from it.
     */
    float mover_xini, mover_yini;
    /**
     * Object position at ACTION_DOWN. A one-finger drag adds the finger's displacement to it.
     */
    float mover_objeto_xini, mover_objeto_yini;
    /**
     * Width and width-to-height ratio captured when a pinch starts, so image scaling keeps the
     * aspect ratio.
     */
    float proporcionOriginal, widthOriginal;
    /**
     * Object angle at pinch start; the rotation of the fingers is added to it.
     */
    double rotacionOriginal;

    /**
     * Gesture handler for the touch layer, driven by accion_iniciada: 0 is idle or tap, 1 is a
     * one-finger drag, 2 is a two-finger pinch. DOWN records start values, MOVE promotes the state
     * and transforms objetoSeleccionado, and UP either selects the object under a tap or ends the
     * action. getAction is compared without masking, so secondary-pointer down and up events match
     * no case.
     */
    public boolean transformarImagen(View v, MotionEvent event) {
        float pointX = event.getX(0);
        float pointY = event.getY(0);

        switch (event.getAction()) {
            //DOWN
            case MotionEvent.ACTION_DOWN:
                // With nothing selected, DOWN is still consumed. This lets the following UP arrive
                // and select an object by tap.
                if (objetoSeleccionado == null) return true;

                //Si estamos manipulando texto guardamos su textSize para más adelante poder calcular escalados
                if (objetoSeleccionado instanceof EdTextView)
                    tamanyoInicial = ((EdTextView) objetoSeleccionado).getTextSize();

                mover_xini = pointX;
                mover_yini = pointY;

                //Comprobamos si hemos seleccionado el objeto actual para no volver a redimensionarlo cuando hagamos pequeños movimientos de dedo
                //debido a una selección desalineada o inexacta.
                View comprobaciones = (View) objetoSeleccionado;
                // A DOWN outside the selected object's bounds marks the gesture to be ignored by
                // MOVE. Its UP can still select another object.
                if (pointX < comprobaciones.getX() || (pointY < comprobaciones.getY()) || (pointX > comprobaciones.getX() + comprobaciones.getWidth()) || pointY > comprobaciones.getY() + comprobaciones.getHeight()) {
                    ignorarEvento = true;
                } else {
                    ignorarEvento = false;

                    if (objetoSeleccionado instanceof EdImageView) {
                        imgsToLow(); //Al iniciar el movimiento sobre una imagen bajamos la calidad de todas las imagenes para mejorar el rendimiento.
                    }
                    View objeto = (View) objetoSeleccionado;

                    mover_objeto_xini = objeto.getX();
                    mover_objeto_yini = objeto.getY();

                    // The selection box is hidden while the object moves; finalizarAccion puts it
                    // back at the new place.
                    contenedor.removeView(cuadroSeleccion);
                }
                return true;

            //UP
            case MotionEvent.ACTION_UP:
                // Only a tap, where no drag or pinch started, selects. Objects are tested from the
                // last added backwards, so the topmost one covering the point wins. The
                // comparisons are strict, so a point exactly on an edge misses.
                if (accion_iniciada == 0) {
                    for (int i = objetos.size() - 1; i >= 0; i--) {
                        ObjetoEditorAcciones otemp = objetos.get(i);

                        float tx = otemp.getX();
                        float ty = otemp.getY();
                        int tw = otemp.getWidth();
                        int th = otemp.getHeight();

                        if (tx < pointX && ty < pointY && tw + tx > pointX && th + ty > pointY) {
                            seleccionarObjeto(otemp);
                            finalizarAccion();
                            return false;
                        }
                    }
                }
                finalizarAccion();
                return false;

            //MOVE
            case MotionEvent.ACTION_MOVE:
                // After a DOWN outside the object, no move, scale or rotate happens until the next
                // DOWN.
                if (ignorarEvento) return true;
                if (objetoSeleccionado == null) return false;
                // Once a pinch has started, a MOVE with only one finger left skips this block,
                // falls out of the switch and returns false. The object stays where it is until
                // UP.
                if (accion_iniciada != 2 || event.getPointerCount() >= 2) {
                    // A pinch begins only from the idle state, on the first MOVE that reports two
                    // pointers. At that moment distance, angle, rotation and size are frozen as
                    // the baseline.
                    if (accion_iniciada == 0 && event.getPointerCount() == 2) {
                        accion_iniciada = 2;

                        float tmpx = event.getX(0) - event.getX(1);
                        float tmpy = event.getY(0) - event.getY(1);
                        separacion_dedos = Math.sqrt(tmpx * tmpx + tmpy * tmpy);

                        double inRads = Math.atan2(tmpx, tmpy);
                        angulo_dedos = Math.toDegrees(inRads);
                        rotacionOriginal = objetoSeleccionado.getAngulo();

                        View vtemp = (View) objetoSeleccionado;
                        widthOriginal = vtemp.getWidth();
                        // widthOriginal is a float, so this is float division: a 300 by 200 object
                        // gives a ratio of 1.5, not 1.
                        proporcionOriginal = widthOriginal / vtemp.getHeight();
                    } else if (accion_iniciada == 0) {
                        //VERIFICAMOS SI SE HA INICIADO YA UN MOVIMIENTO DE DRAG
                        //PARA ESTO DEBEMOS VALIDAR QUE EL DESPLAZAMIENTO DESDE EL PUNTO DE INICIO SUPERA 1/15 DEL ANCHO DEL CONTENEDOR.
                        float despx = pointX - mover_xini;
                        float despy = pointY - mover_yini;
                        double separacion_movido = Math.sqrt(despx * despx + despy * despy);
                        // getWidth()/15 is integer division. On a 720px canvas the finger must
                        // travel more than 48px before a drag starts, so small jitters during a
                        // tap do not move the object.
                        if (separacion_movido > contenedor.getWidth() / 15) {
                            accion_iniciada = 1;
                        }
                    }

                    if (accion_iniciada == 1 || accion_iniciada == 2) {
                        //MOVIENDO CAPA MIENTRAS TOCAMOS LA PANTALLA
                        View objeto = (View) objetoSeleccionado;

                        if (event.getPointerCount() == 2) {
                            float pointX2 = event.getX(1);
                            float pointY2 = event.getY(1);

                            if (objeto == null) return false;

                            // With two fingers the object is centred on their midpoint. Example:
                            // fingers at (100,200) and (300,400) with a 100 by 50 object give x =
                            // 200 - 50 = 150 and y = 300 - 25 = 275.
                            float puntoX = (pointX2 - pointX) / 2 + pointX - (objeto.getWidth() / 2);
                            float puntoY = (pointY2 - pointY) / 2 + pointY - (objeto.getHeight() / 2);

                            objeto.setX(puntoX);
                            objeto.setY(puntoY);

                        } else {
                            float despx = pointX - mover_xini;
                            float despy = pointY - mover_yini;

                            if (objeto != null) {
                                // The new position is kept between minus the object's size and the
                                // touch layer's size. Example: start x 50 and a finger moved -400
                                // on a 200px-wide object give -350, which is raised to -200.
                                int posFinalx = Math.max(-objeto.getWidth(), (int) (mover_objeto_xini + despx));
                                int posFinaly = Math.max(-objeto.getHeight(), (int) (mover_objeto_yini + despy));

                                posFinalx = Math.min(v.getWidth(), posFinalx);
                                posFinaly = Math.min(v.getHeight(), posFinaly);

                                objeto.setX(posFinalx);
                                objeto.setY(posFinaly);
                            }
                        }
                    }
                    if (accion_iniciada == 2) {
                        if (event.getPointerCount() == 1) return false;

                        //SEPARACIÓN ENTRE DEDOS
                        float tmpx = event.getX(0) - event.getX(1);
                        float tmpy = event.getY(0) - event.getY(1);
                        double tmp_separacion = Math.sqrt(tmpx * tmpx + tmpy * tmpy);

                        double dif_separacion = tmp_separacion - separacion_dedos;

                        View vtemp = (View) objetoSeleccionado;

                        if (vtemp instanceof EdImageView) {
                            // Images grow by the change in finger distance and keep their ratio.
                            // Example: 300 by 200 (ratio 1.5) with fingers 60px further apart
                            // becomes 360 by 240.
                            double nuevoWidth = widthOriginal + dif_separacion;
                            vtemp.setLayoutParams(new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal)));
                        }

                        if (vtemp instanceof EdTextView)
                            ((EdTextView) vtemp).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tamanyoInicial * ((separacion_dedos + dif_separacion) / separacion_dedos)));

                        //ÁNGULO
                        tmpx = event.getX(0) - event.getX(1);
                        tmpy = event.getY(0) - event.getY(1);
                        // atan2 takes dx first, so the angle is measured from the vertical axis,
                        // and the object turns by start angle minus current angle. Example:
                        // baseline rotation 10, fingers moving from 90 to 60 degrees give 10 + 30
                        // = 40.
                        double inRads = Math.atan2(tmpx, tmpy);
                        double tempAnguloActual = Math.toDegrees(inRads);

                        double anguloActual = rotacionOriginal + (angulo_dedos - tempAnguloActual);
                        objetoSeleccionado.rotar(anguloActual);
                    }

                    return true;
                }
        }
        // Reached by actions no case handles, such as CANCEL or unmasked pointer events, and by a
        // MOVE after a pinch lost a finger.
        return false;
    }

    /**
     * Ends any gesture and returns to idle. It clears the pinch baseline, restores full image
     * quality if an image was being manipulated, and redraws the selection box around the same
     * object.
     */
    public void finalizarAccion() {
        accion_iniciada = 0;
        separacion_dedos = 0;

        if (objetoSeleccionado instanceof EdImageView) {
            restaurarImgs();
        }
        seleccionarObjeto(objetoSeleccionado);
    }

    /**
     * Drops the selection, so later drags on the touch layer do nothing until an object is tapped,
     * and removes the selection box from the canvas.
     */
    public void herramientaSeleccionar() {
        objetoSeleccionado = null;

        if (cuadroSeleccion != null) {
            contenedor.removeView(cuadroSeleccion);
        }
    }

    /**
     * Back does not close the activity. It opens the exit panel, whose buttons decide whether to
     * save before leaving.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes oea the selection and shows its box. Passing null only removes the box and keeps the
     * previous selection. For text, the edit field is filled with the object's text, which also
     * fires the field's watcher.
     */
    public void seleccionarObjeto(ObjetoEditorAcciones oea) {
        if (cuadroSeleccion != null) {
            contenedor.removeView(cuadroSeleccion);

        }

        if (oea != null) {
            objetoSeleccionado = oea;

            redibujarCuadroSeleccion();

            if (objetoSeleccionado instanceof EdTextView) {
                EdTextView tempTv = (EdTextView) objetoSeleccionado;
                editorTexto.setText(tempTv.getText());
            }

            contenedor.invalidate();
        }
    }

    /**
     * Requires a non-null objetoSeleccionado. It rebuilds the box from scratch each time instead
     * of moving the old one.
     */
    public void redibujarCuadroSeleccion() {
        if (cuadroSeleccion != null) {
            contenedor.removeView(cuadroSeleccion);
        }

        View v = (View) objetoSeleccionado;
        FrameLayout.LayoutParams lp;

        if (objetoSeleccionado instanceof EdTextView) {
            EdTextView etv = (EdTextView) objetoSeleccionado;
            // Text is measured on the spot because a new text has not been laid out yet, so
            // getWidth could still report the old size.
            etv.measure(0, 0);
            lp = new FrameLayout.LayoutParams(etv.getMeasuredWidth(), etv.getMeasuredHeight());
        } else {
            lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
        }

        // The box is placed by margins at the object's current x and y, which drags and pinches
        // set directly. The object's angle is passed so the box can match its rotation.
        lp.leftMargin = (int) v.getX();
        lp.topMargin = (int) v.getY();
        cuadroSeleccion = new SeleccionView(this, objetoSeleccionado.getAngulo(), this);
        cuadroSeleccion.setLayoutParams(lp);
        contenedor.addView(cuadroSeleccion);
        // Brought to front so the box draws above the object it surrounds.
        cuadroSeleccion.bringToFront();
        cuadroSeleccion.postInvalidate();
    }

    /**
     * Requires a selection. The view is found by its identifier inside contenedor, removed from
     * objetos and the canvas, and then the selection and its box are cleared.
     */
    public void borrarSeleccionado() {
        int idObjetoBorrar = objetoSeleccionado.getIdentificador();
        View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
        objetos.remove(objetoSeleccionado);
        contenedor.removeView(objetoAborrar);

        herramientaSeleccionar();

    }

    /**
     * Returns a new id on each call: 126, 127 and so on. The counter is not reset when the canvas
     * is cleared.
     */
    public int getNextId() {
        contador_identificadores++;
        return contador_identificadores;
    }

    /************************************* OPCIONES PARA AÑADIR FOTOS DE LA CÁMARA BOTÓN_D**************************************************** */
    public void addCameraPhoto() {
        // The camera app writes the full-size photo to fullFilename. Later, onActivityResult under
        // CAMERA_REQUEST resizes that file and places the copy.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //modificamos el nombre de la foto por fecha y hora, para que no se sobreescriba
        String filename = System.currentTimeMillis() + ".jpg";
        fullFilename = RUTA_FOTOS + "/" + filename;

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFilename)));

        // Returns through onActivityResult. The stored path must still be in fullFilename when the
        // result arrives.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);

    }

    /**
     * Pick a photo from the device
     */
    public void addGalleryPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        try {
            startActivityForResult(photoPickerIntent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Editor.this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Take the source, resize it and put it as a photo in the layout
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //INSERTA FOTO DE LA CÁMARA REDIMENSIONADA A IMAGEVIEW
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Camera results are resized against the screen and saved as a new file before being
            // placed. Gallery results are placed from the picked file's own path.
            uri_redim = redimensionarFoto();
            addFotoLienzo(uri_redim);
        }

        //INSERTA FOTO DE LA GALERÍA A IMAGEVIEW
        if (requestCode == 0 && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            try {
                // If the path cannot be resolved or loaded, nothing is added and a toast says so.
                fullFilename = getPath(this, uri);
                addFotoLienzo(fullFilename);
            } catch (Exception e) {
                Toast.makeText(this, "Error loading picture", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Turns a picked URI into a filesystem path. Content URIs are queried for the MediaStore DATA
     * column and file URIs give their path. Any other scheme, an empty result or a query failure
     * gives null. The cursor is closed in finally whether or not a row was read.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    public void addFotoLienzo(String img) {
        // Loads the file at img into a new image object and adds it to the canvas and to objetos
        // so taps can select it.
        EdImageView foto = new EdImageView(this);
        Uri uriFoto = Uri.fromFile(new File(img));

        try {
            Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
            foto.setImageBitmap(bmpFoto);
        } catch (IOException e) {
            // If decoding fails the error is only logged, and the image view is still added
            // without a bitmap.
            Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
        }

        contenedor.addView(foto);
        objetos.add(foto);
        // The touch layer is brought in front of the new view so gestures keep reaching
        // transformarImagen.
        contenedorEventos.bringToFront();

        contenedor.postInvalidate();
    }

    /******************************* OPCIONES AÑADIR TRAZOS DE TEXTOS**************************************************** */

    public void addStickerLienzo(int drawable) {
        // Adds a drawable resource as a movable image object, like a photo but without loading a
        // file.
        EdImageView sticker = new EdImageView(this);
        sticker.setImageResource(drawable);
        contenedor.addView(sticker);
        objetos.add(sticker);
        contenedorEventos.bringToFront();
    }

    public void addTextoLienzo(EdTextView tv) {
        // Adds the text object to the canvas and to objetos so taps can select it. The touch layer
        // is then brought in front of it.
        contenedor.addView(tv);
        objetos.add(tv);

        contenedorEventos.bringToFront();
    }

    /******************************* OPCIONES REDIMENSIONA FOTO EDITOR**************************************************** */

    public String redimensionarFoto() {
        // Reads the camera file, scales it to cover the screen while keeping its ratio, writes it
        // as a new "_redim" JPEG and returns that path.
        Uri imageUri = Uri.fromFile(new File(fullFilename));
        int widthScreen, heightScreen;

        Display display = getWindowManager().getDefaultDisplay();

        widthScreen = display.getWidth();
        heightScreen = display.getHeight();

        String nueva_ruta = RUTA_FOTOS + "/" + System.currentTimeMillis() + "_redim.jpg";
        try {
            Bitmap foto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

            // Example, portrait: 3000 by 4000 gives a factor of 0.75. On a 1080 by 1920 screen the
            // width stays 1080 and the height becomes 1080 / 0.75 = 1440.
            float factorEscala = (float) foto.getWidth() / foto.getHeight();

            if (factorEscala < 1) {
                heightScreen = (int) (widthScreen / factorEscala);
            } else {
                // Example, landscape: 4000 by 3000 gives a factor of 1.33. On the same screen the
                // height stays 1920 and the width becomes about 2560.
                widthScreen = (int) (heightScreen * factorEscala);
            }

            Bitmap redimensionada = getResizedBitmap(foto, widthScreen, heightScreen);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(nueva_ruta);
                // JPEG quality 95 goes to a new file, and the original capture is left in place.
                redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.e("", "aaa: Error obteniendo imagen desde URI");
            return nueva_ruta;
        }
        return nueva_ruta;
    }

    /**
     * Scales by separate x and y factors. With the sizes from redimensionarFoto both are nearly
     * equal; for example, 3000 by 4000 to 1080 by 1440 gives 0.36 on both axes. The final false
     * turns filtering off.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /******************************** OPCIONES GUARDAR NOTA  y COMPARTIR********************************************* */
//Accion para el botón "save" de guardar nota.
    String img;

    public String guardarContenido() {
        // Preferences named by the slug string keep a note counter and one path per saved note.
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.slug), Context.MODE_PRIVATE);
        // Clearing the selection first removes the selection box, so it is not captured in the
        // image.
        herramientaSeleccionar();
        //Obtenemos la imagen del contenedor y la estructuramos como JPEG de calidad comprendida entre 0 (pixelado) al 100(HQ).
        Bitmap bm = getBitmapFromView(contenedor);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole canvas is encoded at JPEG quality 95 in memory before any file is opened.
        bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

        // The file name carries the current milliseconds, so each save creates a new file instead
        // of overwriting.
        String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".jpg";


        String res = "";

        File f = new File(rutaFoto);
        try {
            f.createNewFile();
            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            //Guardamos la ruta de la nota en las preferencias
            int numNotes = settings.getInt("numNotes", 0);
            ++numNotes;
            if (numNotes > 0) {
                String nomAux = "nota" + numNotes;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("numNotes", numNotes);
                editor.putString(nomAux, rutaFoto);
                editor.commit();
            }

            //Return de url de la foto guardada
            res = rutaFoto;
            Toast.makeText(this, "Picture saved!", Toast.LENGTH_LONG).show();

            //Escaneamos la foto guardada

            MediaScannerConnection.scanFile(this,
                    new String[]{res}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    }
            );


        } catch (IOException e) {
            Toast.makeText(this, "Error saving picutre", Toast.LENGTH_LONG).show();
        }

        // Returns the saved path, or an empty string if creating or writing the file threw an
        // IOException.
        return res;

    }

    //obtenemos una imagen de un layout o vista del árbol jerarquico de vistas
    public static Bitmap getBitmapFromView(View view) {
        // The bitmap has the view's current size, so the view must already be laid out. A width or
        // height of zero makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();

        // Paints the background, or white if the view has none, so transparent areas have a solid
        // colour behind them before the view draws on top.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return returnedBitmap;
    }

    /********************************* OPCIONES VARIAS MENÚS EDITOR ********************************************* */
    //Oculta los submenús y la capa de salida.
    public void ocultarSubmenus() {
        // All three panels are hidden, so any handler that wants one of them visible must show it
        // after calling this.
        submenu_texto.setVisibility(LinearLayout.GONE);
        submenu_img.setVisibility(LinearLayout.GONE);
        exitLayout.setVisibility(LinearLayout.GONE);
    }

    //Recorre todos los elementos del árbol de vistas en busca de objetos de clase EdImageView y en caso
    //de encontrarlo le llamamos al método setLow para que disminuya la calidad y el uso de recursos.
    public void imgsToLow() {
        int numChilds = contenedor.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            if (contenedor.getChildAt(i) instanceof EdImageView) {
                //Recorremos todas las imagenes
                ((EdImageView) contenedor.getChildAt(i)).setLow();
            }
        }
    }

    /**
     * Counterpart of imgsToLow, called from finalizarAccion when a gesture on an image ends.
     */
    public void restaurarImgs() {
        int numChilds = contenedor.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            if (contenedor.getChildAt(i) instanceof EdImageView) {
                //Recorremos todas las imagenes del editor restaurando su calidad original
                ((EdImageView) contenedor.getChildAt(i)).setOriginal();
            }
        }
    }

    /********************************* OPCIONES COMPARTIR FOTO DESDE APLICACIÓN  ********************************************* */
    public void compartir(String img) {
        Uri imagen = Uri.parse("file://" + img);
        //Generamos un intent para compartir la imagen resultante
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, imagen);
        // A chooser lets the user pick which app receives the image.
        startActivity(Intent.createChooser(intent, "Share"));
    }


    /*********************************OPCIONES DE CAMBIO DE ICONOS POR HOVER EDITOR  ********************************************* */
    //DESELECCIONA TODOS LOS BOTONES PARA PODER SELECCIONAR UNO NUEVO
    public void deselectbuttons() {
        // Resets the nine toolbar icons listed here to their normal images. Handlers call this
        // before setting their own selected icon.
        boton_guardar.setImageResource(R.drawable.b_guardar);
        boton_dibujo.setImageResource(R.drawable.b_trazo);
        boton_compartir.setImageResource(R.drawable.b_compartir);
        boton_texto.setImageResource(R.drawable.b_text);
        boton_goma.setImageResource(R.drawable.b_goma);
        boton_img.setImageResource(R.drawable.b_img);
        boton_papelera.setImageResource(R.drawable.b_borrar);
        botonDeshacer.setImageResource(R.drawable.b_atras);
        boton_Menu.setImageResource(R.drawable.b_menu);
    }

    /**
     * Leaves the editor: the canvas views are removed, finish closes this activity and the Splash
     * activity is started.
     */
    private void saliendoapp() {
        contenedor.removeAllViews();
        System.gc();
        finish();
        Intent i = new Intent(this, Splash.class);
        startActivity(i);
    }

}

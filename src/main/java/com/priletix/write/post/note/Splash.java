/*
 * Shows the saved note images in a three-column grid and lets the user open, share, delete or swap
 * them, or start a new note. Note files are tracked in the preferences file named by
 * R.string.slug: key "nota"+N holds the path of note N, where N is 1-based, so grid position 0 is
 * "nota1", and "numNotes" holds the count. Tapping the delete, share or swap icon turns one of
 * three mode flags on and the other two off, and the grid's item click handler reads those flags
 * to choose its action. With no flag set, a tap opens the note in Editor. The grid, adapter and
 * activity are kept in static fields so that the static showDeleteDialog and the swap animation's
 * end callback can rebuild the grid.
 */
package com.priletix.write.post.note;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Splash extends Activity {

	private Context context = this;

	/**
	 * Static so showDeleteDialog can rebuild the grid. Each onCreate overwrites these three fields.
	 */
	private static GridView grid;
	/**
	 * These three flags mark the delete, swap and share modes. Each icon's click handler sets its
	 * own flag and clears the other two, so at most one mode is on at a time.
	 */
	Boolean borrado = false;
	Boolean cambio = false;
	Boolean compartiendo = false;
	/**
	 * These four fields hold swap state: numSelect counts taps since the last swap (0 to 2), and
	 * each tap fills slot numSelect-1 of views, cambioid (1-based note number) and cambioItem
	 * (that note's stored path).
	 */
	private String[] cambioItem = {"",""};
	private int[] cambioid = {0,0};
	private View[] views = new View[2];
	private int numSelect = 0;
	private ArrayList<String> nombreArchivos = new ArrayList<String>();

	private static ImageAdapter imageAdapter;
	static Boolean quererborrar = false;
	/**
	 * Used with mContext when showDeleteDialog and the swap end callback build a new ImageAdapter.
	 */
	private static Activity activity;

	private ImageView borrar;
	private ImageView add;
    private ImageView compartir;
    private ImageView cambiar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		//MEDIATION
		InMediation.setMediationManagerListen(new InMediation.MediationManagerListener() {
			@Override
			public void onReady() {
				// Runs only after the mediation manager reports ready, so the banner is loaded
				// into R.id.banner once the layout already exists.
				FrameLayout contenedorBanner = (FrameLayout) findViewById(R.id.banner);
				InMediation.cargarBanner(contenedorBanner, Splash.this);

			}
		});

		Common common = new Common();
		common.inicializar(this);

		//ANALYTICS
		Common.analytics(this);

		activity = this;
        add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                // SDK above 22 uses runtime permissions, so Editor is opened from
                // onRequestPermissionsResult (request code 1) instead of directly.
                if (Build.VERSION.SDK_INT > 22) {
                    ActivityCompat.requestPermissions(Splash.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                }else{

                    Intent intent = new Intent(Splash.this, Editor.class);
                    finish();
                    startActivity(intent);
                }
			}
		});

		borrar = (ImageView) findViewById(R.id.borrar);
		borrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A second tap on the active icon turns delete mode off and restores full opacity;
				// otherwise the swap and share flags are cleared and this icon is dimmed to 0.5.
				if(borrado){
					borrado = false;
					borrar.setAlpha(1);

				}else{
					cambio = false;
					borrado = true;
                    compartiendo = false;
					borrar.setAlpha(0.5f);
                    compartir.setAlpha(1);
				}
			}
		});

        compartir = (ImageView) findViewById(R.id.compartir);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle pattern as delete mode, but share mode is the one turned on and the
                // delete icon is restored to full opacity.
                if (compartiendo) {
                    compartiendo = false;
                    compartir.setAlpha(1);

                } else {
                    cambio = false;
                    compartiendo = true;
                    borrado = false;
                    compartir.setAlpha(0.5f);
                    borrar.setAlpha(1);
                }
            }
        });

        cambiar = (ImageView) findViewById(R.id.cambio);
        cambiar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Turning swap mode on clears the delete and share flags and restores both of
                // their icons to full opacity.
                if (cambio) {
                    cambio = false;
                    cambiar.setAlpha(1);

                } else {
                    cambio = true;
                    borrado = false;
                    compartiendo = false;
                    cambiar.setAlpha(0.5f);
                    borrar.setAlpha(1);
                    compartir.setAlpha(1);
                }
            }
        });

        imageAdapter = new ImageAdapter(context, this);
        grid = (GridView) findViewById(R.id.imagenesGrid);
        grid.setAdapter(imageAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// A tapped cell's selected state and opacity are toggled before the mode check, so
				// this happens in every mode, including a plain open.
				if(v.isSelected()){
                    v.setSelected(false);
					v.setAlpha(0.5f);

				}else {
                    grid.invalidate();
					v.setAlpha(1);
                    v.setSelected(true);

				}


				if(borrado || cambio || compartiendo){

					if(compartiendo){

                        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.slug), Context.MODE_PRIVATE);

                        String nombreimagen = "nota" + (position+1);

                        String ruta = "file://"+settings.getString(nombreimagen, "");

                        Uri imagen = Uri.parse(ruta);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_STREAM, imagen);
                        startActivity(Intent.createChooser(intent, "Share"));

                    }else {

                        if (borrado) {

                            showDeleteDialog(context, position);

                        } else {

                            final SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.slug), Context.MODE_PRIVATE);

                            // The first tap fills slot 0 and the second fills slot 1. Nothing
                            // moves until both slots are filled.
                            numSelect++;
                            views[numSelect - 1] = v;
                            cambioid[numSelect - 1] = position + 1;
                            cambioItem[numSelect - 1] = settings.getString("nota" + (position + 1), "");

                            if (numSelect == 2) {

                                ViewPropertyAnimator anim1 = views[0].animate();
                                ViewPropertyAnimator anim2 = views[1].animate();

                                // Cells are numbered row by row in three columns, so id%3 gives
                                // the column (1 is left, 2 is middle, 0 is right) and the
                                // difference divided by 3 counts whole rows between them. For
                                // example, ids 2 and 8 give a difference of 6, so aux = 2 in the
                                // same column.
                                int aux = Math.abs(cambioid[0] - cambioid[1]) / 3;

                                // Both offsets use the last tapped view's width and height plus
                                // 30, so all cells are taken to share one size and a 30-pixel gap.
                                // With ids 2 and 8, cambioid[0] is smaller, so the first cell
                                // moves down 2*(h+30) and the second moves up by the same amount.
                                if ((Math.abs(cambioid[0] - cambioid[1])) % 3 == 0) {

                                    //en la misma columna
                                    if (cambioid[0] > cambioid[1]) {
                                        anim1.translationY(-(v.getHeight() + 30) * aux);
                                        anim2.translationY((v.getHeight() + 30) * aux);
                                    } else {
                                        anim1.translationY((v.getHeight() + 30) * aux);
                                        anim2.translationY(-(v.getHeight() + 30) * aux);
                                    }

                                    anim1.start();
                                    anim2.start();

                                } else if (cambioid[0] % 3 == 1) {

                                    // First cell in the left column, second in the middle. For ids
                                    // 4 and 2 the difference is 2 and aux is 0, but they sit one
                                    // row apart, so the first cell moves up (aux+1) rows. For ids
                                    // 1 and 5 the difference is 4 and aux is 1, so the first cell
                                    // moves down one row.
                                    if (cambioid[1] % 3 == 2) {

                                        anim1.translationX((v.getWidth() + 30));
                                        anim2.translationX(-(v.getWidth() + 30));

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY((v.getHeight() + 30) * (aux + 1));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * aux);
                                            anim2.translationY(-(v.getHeight() + 30) * aux);
                                        }

                                    } else if (cambioid[1] % 3 == 0) {

                                        anim1.translationX((v.getWidth() + 30) * 2);
                                        anim2.translationX(-(v.getWidth() + 30) * 2);

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY((v.getHeight() + 30) * (aux + 1));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * aux);
                                            anim2.translationY(-(v.getHeight() + 30) * aux);
                                        }

                                    }

                                } else if (cambioid[0] % 3 == 2) {

                                    // First cell in the middle column. When the first id is
                                    // larger, the integer division already counts the full row gap
                                    // (5 and 1 give aux 1), so only the smaller-first case adds
                                    // one row.
                                    if (cambioid[1] % 3 == 1) {

                                        anim1.translationX(-(v.getWidth() + 30));
                                        anim2.translationX((v.getWidth() + 30));

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux));
                                            anim2.translationY((v.getHeight() + 30) * (aux));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY(-(v.getHeight() + 30) * (aux + 1));
                                        }

                                    } else if (cambioid[1] % 3 == 0) {

                                        anim1.translationX((v.getWidth() + 30));
                                        anim2.translationX(-(v.getWidth() + 30));

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY((v.getHeight() + 30) * (aux + 1));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * aux);
                                            anim2.translationY(-(v.getHeight() + 30) * aux);
                                        }

                                    }

                                } else if (cambioid[0] % 3 == 0) {

                                    // First cell in the right column, so it moves left by one or
                                    // two cell widths. The row count follows the same aux and
                                    // aux+1 rule as the middle-column case.
                                    if (cambioid[1] % 3 == 1) {

                                        anim1.translationX(-(v.getWidth() + 30) * 2);
                                        anim2.translationX((v.getWidth() + 30) * 2);

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux));
                                            anim2.translationY((v.getHeight() + 30) * (aux));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY(-(v.getHeight() + 30) * (aux + 1));
                                        }

                                    } else if (cambioid[1] % 3 == 2) {

                                        anim1.translationX(-(v.getWidth() + 30));
                                        anim2.translationX((v.getWidth() + 30));

                                        if (cambioid[0] > cambioid[1]) {
                                            anim1.translationY(-(v.getHeight() + 30) * (aux));
                                            anim2.translationY((v.getHeight() + 30) * (aux));
                                        } else {
                                            anim1.translationY((v.getHeight() + 30) * (aux + 1));
                                            anim2.translationY(-(v.getHeight() + 30) * (aux + 1));
                                        }

                                    }

                                }

                                // In the cross-column branches the animators are never started
                                // explicitly; ViewPropertyAnimator starts its pending animations
                                // on its own. Only the second animator's end triggers the swap.
                                anim2.setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // Resetting here lets the next two taps start a new swap.
                                        // Each path is then written under the other cell's key; if
                                        // the same cell was tapped twice, each path is written
                                        // back to its own key.
                                        numSelect = 0;
                                        SharedPreferences.Editor editor = settings.edit();

                                        editor.putString("nota" + cambioid[0], cambioItem[1]);
                                        editor.putString("nota" + cambioid[1], cambioItem[0]);

                                        editor.commit();

                                        // A new adapter makes the grid reload from the swapped
                                        // preference entries.
                                        imageAdapter = new ImageAdapter(context, activity);
                                        grid.setAdapter(imageAdapter);

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }


                                });


                            }


                        }

                    }

                } else {

					// In no mode, the adapter's item for this position is passed to Editor as
					// "img", and this activity finishes.
					String nombreimagen = (String) imageAdapter.getItem(position);
					Intent intent = new Intent(Splash.this,Editor.class);
					intent.putExtra("img", nombreimagen);
					startActivity(intent);
					finish();

				}
			}
		});


	}

	/**
	 * Builds a yes/no dialog in code. Confirming deletes the file stored under "nota"+(position+1)
	 * and closes the gap in the numbered keys; a failed delete or "no" only closes the dialog.
	 */
	public static void showDeleteDialog(final Context mContext, final int position){

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getResources().getString(R.string.borrar));

		LinearLayout ll = new LinearLayout(mContext);

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);

		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(mContext.getResources().getString(R.string.quieresborrar));
		tv.setWidth(300);
		tv.setPadding(30, 30, 30, 30);
		ll.addView(tv);

		LinearLayout lh = new LinearLayout(mContext);
		lh.setOrientation(LinearLayout.HORIZONTAL);
		lh.setGravity(Gravity.CENTER);

		Button b1 = new Button(mContext);
		b1.setText(mContext.getResources().getString(R.string.si));
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.slug), Context.MODE_PRIVATE);
				String nombreimagen = "nota"+(position+1);
				String ruta = settings.getString(nombreimagen, "");

				System.out.println("!!!!!! " + ruta);
				// An empty stored path makes file.delete() return false, so nothing else changes.
				File file = new File(ruta);
				boolean deleted = file.delete();
				if(deleted){
					Log.i("show","Image deleted.");

					// The count falls back to 1 when the key is missing, so a delete then brings
					// it to 0.
					int numNotes = settings.getInt("numNotes", 1);
					numNotes--;

					SharedPreferences.Editor editor = settings.edit();

					editor.putInt("numNotes", numNotes);

					// Each later path is shifted down one key. The reads come from settings, which
					// does not see uncommitted editor writes, so every read gets the unshifted
					// value. With 5 notes and position 1, numNotes becomes 4 and nota2, nota3 and
					// nota4 receive nota3, nota4 and nota5. nota5 keeps its old value but lies
					// beyond numNotes.
					for(int i=position+1;i<=numNotes;i++){

						String nomaux = settings.getString("nota"+(i+1), "");
						editor.putString("nota"+i, nomaux);

					}

					editor.commit();

					// The grid gets a fresh adapter built from the shifted keys, and its views are
					// invalidated so they redraw.
					imageAdapter.notifyDataSetChanged();
					imageAdapter = new ImageAdapter(mContext, activity);
					grid.setAdapter(imageAdapter);
					grid.invalidate();
					grid.invalidateViews();

					quererborrar = false;	
				}			
				dialog.dismiss();
			}
		});
		lh.addView(b1);


		Button b2 = new Button(mContext);
		b2.setText(mContext.getResources().getString(R.string.no));
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining only clears the flag and closes the dialog. Files and preferences stay
				// untouched.
				quererborrar = false;
				dialog.dismiss();
			}
		});
		lh.addView(b2);

		ll.addView(lh);

		dialog.setContentView(ll);

		dialog.show();        
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first result, the storage write permission, decides whether Editor opens; the
		// camera result and requestCode are not checked.
		if ((grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED)){

			Intent intent = new Intent(Splash.this, Editor.class);
			finish();
			startActivity(intent);
		}else{

			Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
		}
	}

}

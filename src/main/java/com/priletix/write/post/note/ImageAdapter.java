package com.priletix.write.post.note;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The notes grid: one cell a saved note, in nota order. Splash builds a new one after each delete
 * and swap, so the notes are read once, here.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final SharedPreferences settings;
    /**
     * A cell is a third of the screen's width; thumbnails are decoded no larger than that.
     */
    private final int ladoCelda;

    public ImageAdapter(Context context, Activity activity) {
        this.context = context;
        settings = context.getSharedPreferences(context.getResources().getString(R.string.slug), Context.MODE_PRIVATE);
        ladoCelda = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
    }

    @Override
    public int getCount() {
        return settings.getInt("numNotes", 0);
    }

    /**
     * The path of the note's JPEG.
     */
    @Override
    public Object getItem(int position) {
        return settings.getString("nota" + (position + 1), "");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Square: as tall as the column is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String ruta = (String) getItem(position);
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, opciones);
        opciones.inSampleSize = 1;
        while (opciones.outWidth / (opciones.inSampleSize * 2) >= ladoCelda && opciones.outHeight / (opciones.inSampleSize * 2) >= ladoCelda) {
            opciones.inSampleSize *= 2;
        }
        opciones.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(ruta, opciones));
        return imageView;
    }
}

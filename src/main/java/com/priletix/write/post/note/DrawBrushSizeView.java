/*
 * Draws a black anti-aliased dot centred in the view, its diameter the width last given to
 * setStrokewidth, starting from DrawView's initial width.
 */
package com.priletix.write.post.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The preview beside the stroke bar: a dot as wide as the stroke.
 */
public class DrawBrushSizeView extends View {

    private float grosor = DrawView.GROSOR_INICIAL;
    private final Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawBrushSizeView(Context context) {
        super(context);
        pintura.setColor(Color.BLACK);
    }

    public void setStrokewidth(float grosor) {
        this.grosor = grosor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the width, so a width of 10 draws a dot 10 pixels across.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, grosor / 2, pintura);
    }
}

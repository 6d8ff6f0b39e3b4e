package com.priletix.write.post.note;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * One drawing layer of the canvas. Each finger stroke becomes a path, drawn with the brush, colour
 * and width current when it started.
 */
public class DrawView extends View {

    static final int PINCEL2 = 2;
    static final int PINCEL3 = 3;
    /**
     * The width before the stroke bar is first touched.
     */
    static final float GROSOR_INICIAL = 6;

    private final int pincel;
    private int color;
    private float grosor = GROSOR_INICIAL;
    private final ArrayList<Path> trazos = new ArrayList<Path>();
    private final ArrayList<Paint> pinturas = new ArrayList<Paint>();

    public DrawView(Context context, int pincel, int color) {
        super(context);
        this.pincel = pincel;
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokewidth(float grosor) {
        this.grosor = grosor;
    }

    /**
     * Removes the last stroke. Returns false when the layer has none.
     */
    public boolean deshacer() {
        if (trazos.isEmpty()) return false;
        trazos.remove(trazos.size() - 1);
        pinturas.remove(pinturas.size() - 1);
        invalidate();
        return true;
    }

    /**
     * PINCEL1 draws a solid line, PINCEL2 a soft-edged one and PINCEL3 a translucent marker.
     */
    private Paint nuevaPintura() {
        Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
        pintura.setStyle(Paint.Style.STROKE);
        pintura.setStrokeJoin(Paint.Join.ROUND);
        pintura.setStrokeCap(Paint.Cap.ROUND);
        pintura.setColor(color);
        pintura.setStrokeWidth(grosor);
        if (pincel == PINCEL2) {
            pintura.setMaskFilter(new BlurMaskFilter(grosor / 2 + 1, BlurMaskFilter.Blur.NORMAL));
        } else if (pincel == PINCEL3) {
            pintura.setStrokeCap(Paint.Cap.SQUARE);
            pintura.setAlpha(128);
        }
        return pintura;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Path trazo = new Path();
            trazo.moveTo(event.getX(), event.getY());
            trazos.add(trazo);
            pinturas.add(nuevaPintura());
        } else if (!trazos.isEmpty()) {
            trazos.get(trazos.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < trazos.size(); i++) {
            canvas.drawPath(trazos.get(i), pinturas.get(i));
        }
    }
}

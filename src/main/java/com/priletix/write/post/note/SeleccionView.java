package com.priletix.write.post.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The selection box that the editor lays over the selected object, with the object's bounds and
 * angle. A tap on the delete mark in its top right corner deletes the object; every other touch
 * passes through to the touch layer below.
 */
public class SeleccionView extends View {

    private final Editor editor;
    private final Paint marco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marca = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeleccionView(Context context, double angulo, Editor editor) {
        super(context);
        this.editor = editor;
        setRotation((float) angulo);
        marco.setStyle(Paint.Style.STROKE);
        marco.setStrokeWidth(2);
        marco.setColor(Color.BLUE);
        marca.setStrokeWidth(2);
    }

    /**
     * The mark's side: a third of the box's shorter side, at most 24 dp.
     */
    private float ladoMarca() {
        return Math.min(24 * getResources().getDisplayMetrics().density, Math.min(getWidth(), getHeight()) / 3f);
    }

    private boolean enMarca(float x, float y) {
        return x >= getWidth() - ladoMarca() && y <= ladoMarca();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, marco);
        float lado = ladoMarca();
        float izquierda = getWidth() - lado;
        marca.setColor(Color.RED);
        canvas.drawRect(izquierda, 0, getWidth(), lado, marca);
        marca.setColor(Color.WHITE);
        canvas.drawLine(izquierda + 3, 3, getWidth() - 3, lado - 3, marca);
        canvas.drawLine(izquierda + 3, lado - 3, getWidth() - 3, 3, marca);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enMarca(event.getX(), event.getY())) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) editor.borrarSeleccionado();
        return true;
    }
}

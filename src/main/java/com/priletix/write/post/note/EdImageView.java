package com.priletix.write.post.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A photo or sticker placed on the canvas. It is sized to its picture, so taps and drags pick it
 * alone.
 */
public class EdImageView extends ImageView implements ObjetoEditorAcciones {

    /**
     * The picture set aside by setLow, until setOriginal puts it back.
     */
    private Drawable original;

    public EdImageView(Context context) {
        super(context);
        setId(((Editor) context).getNextId());
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public double getAngulo() {
        return getRotation();
    }

    @Override
    public void rotar(double angulo) {
        setRotation((float) angulo);
    }

    @Override
    public int getIdentificador() {
        return getId();
    }

    /**
     * Shows a copy of the picture at a quarter of the view's size while it moves. The view keeps
     * its size, so the copy is stretched over it.
     */
    public void setLow() {
        Drawable actual = getDrawable();
        if (actual == null || original != null) return;
        Bitmap baja = Bitmap.createBitmap(Math.max(1, getWidth() / 4), Math.max(1, getHeight() / 4), Bitmap.Config.ARGB_8888);
        Rect limites = actual.copyBounds();
        actual.setBounds(0, 0, baja.getWidth(), baja.getHeight());
        actual.draw(new Canvas(baja));
        actual.setBounds(limites);
        getLayoutParams().width = getWidth();
        getLayoutParams().height = getHeight();
        original = actual;
        setImageBitmap(baja);
    }

    public void setOriginal() {
        if (original == null) return;
        setImageDrawable(original);
        original = null;
    }
}

package com.priletix.write.post.note;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text placed on the canvas. It is sized to its text, so taps and drags pick it alone.
 */
public class EdTextView extends TextView implements ObjetoEditorAcciones {

    public EdTextView(Context context) {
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
}

package com.priletix.write.post.note;

/**
 * A movable object on the editor's canvas: a text or an image. The position and size are those of
 * its view; the angle is the one last given to rotar.
 */
public interface ObjetoEditorAcciones {

    float getX();

    float getY();

    int getWidth();

    int getHeight();

    double getAngulo();

    void rotar(double angulo);

    /**
     * Also the object's view id, so the editor can find it in the canvas.
     */
    int getIdentificador();
}

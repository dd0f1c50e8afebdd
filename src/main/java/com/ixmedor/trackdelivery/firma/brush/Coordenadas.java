package com.ixmedor.trackdelivery.firma.brush;

/**
 * Un punto del trazo de la firma. (-1, -1) marca que se ha levantado el dedo.
 */
public class Coordenadas {

    private final float x;
    private final float y;

    public Coordenadas(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

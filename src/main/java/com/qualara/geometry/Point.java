/*
 * Immutable longitude and latitude pair; it is a one-point shape and also the vertex type that
 * every shape's coordinates list holds.
 */
package com.qualara.geometry;

import java.util.List;

/**
 * A point: x is the longitude, y the latitude.
 */
public class Point implements Shape {
    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public List<Point> getCoordinates() {
        // An unmodifiable one-element list, so a point reads like any shape's coordinates.
        return List.of(this);
    }

    @Override
    public ShapeType getType() {
        return ShapeType.POINT;
    }
}

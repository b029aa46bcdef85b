/*
 * Wraps an ordered list of points as one shape of type MULTIPOINT.
 */
package com.qualara.geometry;

import java.util.List;

/**
 * A shape of several points.
 */
public class MultiPoint implements Shape {
    private final List<Point> points;

    public MultiPoint(List<Point> points) {
        // Stores the caller's list itself, so later changes to it show through.
        this.points = points;
    }

    @Override
    public List<Point> getCoordinates() {
        return points;
    }

    @Override
    public ShapeType getType() {
        return ShapeType.MULTIPOINT;
    }
}

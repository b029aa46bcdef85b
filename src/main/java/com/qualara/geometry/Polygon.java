package com.qualara.geometry;

import java.util.List;

/**
 * A polygon of one or more rings.
 */
public class Polygon extends PolyShape {

    public Polygon(List<Point> points, int... pathStarts) {
        super(points, pathStarts);
    }

    @Override
    public ShapeType getType() {
        return ShapeType.POLYGON;
    }
}

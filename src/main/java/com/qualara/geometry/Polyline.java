package com.qualara.geometry;

import java.util.List;

/**
 * A polyline of one or more paths.
 */
public class Polyline extends PolyShape {

    public Polyline(List<Point> points, int... pathStarts) {
        super(points, pathStarts);
    }

    @Override
    public ShapeType getType() {
        return ShapeType.POLYLINE;
    }
}

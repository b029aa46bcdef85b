package com.qualara.geometry;

import java.util.List;

/**
 * A geometric shape in longitude (x) and latitude (y).
 */
public interface Shape {

    /**
     * @return the shape's points, in order
     */
    List<Point> getCoordinates();

    ShapeType getType();
}

package com.qualara.geometry;

/**
 * The kinds of shapes the geometry service works on.
 */
public enum ShapeType {
    POINT, MULTIPOINT, LINE, POLYLINE, POLYGON
}

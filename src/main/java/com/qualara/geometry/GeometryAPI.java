package com.qualara.geometry;

/**
 * The geometry service that the ASL functions run through. Coordinates are longitude (x) and latitude (y) on WGS84.
 */
public interface GeometryAPI {

    /**
     * @return the sum of the shapes' planar areas in square degrees, a clockwise ring positive
     */
    double area2D(Shape... shapes);

    /**
     * @return the sum of the polygons' geodesic areas in square metres, a clockwise ring positive
     */
    double area(Shape... shapes);

    /**
     * @return the planar minimum distance in degrees, 0 where the shapes meet
     */
    double distance2D(Shape shape1, Shape shape2);

    /**
     * @return the geodesic distance in metres between the closest points of the shapes, 0 where they meet
     */
    double distance(Shape shape1, Shape shape2);

    /**
     * @return true if shape1 contains shape2
     */
    boolean contain(Shape shape1, Shape shape2);

    /**
     * @return true if shape1 lies within shape2
     */
    boolean within(Shape shape1, Shape shape2);

    boolean crosses(Shape shape1, Shape shape2);

    boolean overlap(Shape shape1, Shape shape2);

    boolean touch(Shape shape1, Shape shape2);

    /**
     * @return the intersection of the shapes, with no coordinates where they don't meet
     */
    Shape intersect(Shape shape1, Shape shape2);

    /**
     * @return the shapes united and made topologically simple
     */
    Shape simplyfy(Shape... shapes);

    /**
     * @return the 2D centroid of the shapes united, or null where the union is empty
     */
    Point centroid(Shape... shapes);

    /**
     * @return true if point lies north of reference
     */
    boolean northOf(Point reference, Point point);

    boolean southOf(Point reference, Point point);

    boolean eastOf(Point reference, Point point);

    boolean westOf(Point reference, Point point);
}

/*
 * Carries out the geometry service by converting each Shape to an Esri geometry with toEsri,
 * running a planar Esri operator, and converting geometry results back with toShape. Geodesic
 * measures use GeographicLib: area walks each polygon ring, and distance first asks Esri whether
 * the shapes meet, then measures from each shape's vertices to the other's planar nearest point.
 * Centroid and simplyfy both go through union, which unites and then simplifies.
 */
package com.qualara.geometry.impl;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiVertexGeometry;
import com.esri.core.geometry.OperatorCentroid2D;
import com.esri.core.geometry.OperatorContains;
import com.esri.core.geometry.OperatorCrosses;
import com.esri.core.geometry.OperatorDistance;
import com.esri.core.geometry.OperatorIntersection;
import com.esri.core.geometry.OperatorIntersects;
import com.esri.core.geometry.OperatorOverlaps;
import com.esri.core.geometry.OperatorProximity2D;
import com.esri.core.geometry.OperatorSimplify;
import com.esri.core.geometry.OperatorTouches;
import com.esri.core.geometry.OperatorUnion;
import com.esri.core.geometry.OperatorWithin;
import com.esri.core.geometry.Point2D;
import com.esri.core.geometry.SimpleGeometryCursor;
import com.esri.core.geometry.SpatialReference;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.MultiPoint;
import com.qualara.geometry.Point;
import com.qualara.geometry.PolyShape;
import com.qualara.geometry.Polygon;
import com.qualara.geometry.Polyline;
import com.qualara.geometry.Shape;

import java.util.ArrayList;
import java.util.List;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.PolygonArea;

/**
 * The geometry service on the Esri geometry API, with geodesic measures on WGS84 from GeographicLib.
 */
public class EsriGeometryImpl implements GeometryAPI {
    /**
     * Shared by every relational operator, the intersection, union and simplify, so all of them
     * use the same WGS84 tolerance.
     */
    private static final SpatialReference WGS84 = SpatialReference.create(4326);

    @Override
    public double area2D(Shape... shapes) {
        double area = 0;
        for (Shape shape : shapes) {
            // Each shape is converted afresh; Esri gives points and polylines zero area, so only
            // polygons add to the sum.
            area += toEsri(shape).calculateArea2D();
        }
        return area;
    }

    @Override
    public double area(Shape... shapes) {
        double area = 0;
        for (Shape shape : shapes) {
            // Any shape that isn't a Polygon adds nothing, so a call with only points or lines
            // returns 0.
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                for (int i = 0; i < polygon.getPathCount(); i++) {
                    // A new accumulator per ring keeps each ring's area separate; false makes it a
                    // closed polygon rather than a polyline.
                    PolygonArea ring = new PolygonArea(Geodesic.WGS84, false);
                    for (int index = polygon.getPathStart(i); index <= polygon.getPathEnd(i); index++) {
                        // GeographicLib takes latitude first, so y goes before x.
                        ring.AddPoint(polygon.getPoint(index).getY(), polygon.getPoint(index).getX());
                    }
                    // clockwise counts positive, as in Esri's planar area
                    area += ring.Compute(true, true).area;
                }
            }
        }
        // Signed ring areas add, so a clockwise 100 m² ring with a counter-clockwise 30 m² hole
        // gives 70 m².
        return area;
    }

    @Override
    public double distance2D(Shape shape1, Shape shape2) {
        return OperatorDistance.local().execute(toEsri(shape1), toEsri(shape2), null);
    }

    @Override
    public double distance(Shape shape1, Shape shape2) {
        Geometry geometry1 = toEsri(shape1);
        Geometry geometry2 = toEsri(shape2);
        // Needed first: where edges cross between vertices, the vertex search below would find a
        // positive gap although the shapes meet.
        if (OperatorIntersects.local().execute(geometry1, geometry2, WGS84, null)) {
            return 0;
        }
        // the closest pair of points has a vertex of one of the shapes on one side
        return Math.min(nearestDistance(shape1, geometry2), nearestDistance(shape2, geometry1));
    }

    /*
     * Geodesic distance from the nearest of the shape's points to the geometry
     */
    private static double nearestDistance(Shape shape, Geometry geometry) {
        // An empty shape yields positive infinity, which the caller's Math.min passes over when
        // the other shape has points.
        double distance = Double.POSITIVE_INFINITY;
        for (Point point : shape.getCoordinates()) {
            // false asks for the nearest boundary point even inside a polygon; the search is
            // planar, so the geodesic length is measured to the planar nearest point.
            com.esri.core.geometry.Point nearest = OperatorProximity2D.local()
                    .getNearestCoordinate(geometry, new com.esri.core.geometry.Point(point.getX(), point.getY()), false)
                    .getCoordinate();
            // Inverse takes latitude then longitude, and its s12 is the distance in metres.
            distance = Math.min(distance,
                    Geodesic.WGS84.Inverse(point.getY(), point.getX(), nearest.getY(), nearest.getX()).s12);
        }
        return distance;
    }

    @Override
    public boolean contain(Shape shape1, Shape shape2) {
        return OperatorContains.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null);
    }

    @Override
    public boolean within(Shape shape1, Shape shape2) {
        return OperatorWithin.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null);
    }

    @Override
    public boolean crosses(Shape shape1, Shape shape2) {
        return OperatorCrosses.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null);
    }

    @Override
    public boolean overlap(Shape shape1, Shape shape2) {
        return OperatorOverlaps.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null);
    }

    @Override
    public boolean touch(Shape shape1, Shape shape2) {
        return OperatorTouches.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null);
    }

    @Override
    public Shape intersect(Shape shape1, Shape shape2) {
        // When the shapes don't meet, Esri returns an empty geometry, which toShape turns into a
        // shape with no points.
        return toShape(OperatorIntersection.local().execute(toEsri(shape1), toEsri(shape2), WGS84, null));
    }

    @Override
    public Shape simplyfy(Shape... shapes) {
        return toShape(union(shapes));
    }

    @Override
    public Point centroid(Shape... shapes) {
        Geometry union = union(shapes);
        // An empty union, such as of shapes with no extent after simplify, has no centroid, so
        // null is returned.
        if (union.isEmpty()) {
            return null;
        }
        // Planar centroid in degrees of the united shape, so overlapping parts count once.
        Point2D centroid = OperatorCentroid2D.local().execute(union, null);
        return new Point(centroid.x, centroid.y);
    }

    @Override
    public boolean northOf(Point reference, Point point) {
        return point.getY() > reference.getY();
    }

    @Override
    public boolean southOf(Point reference, Point point) {
        return point.getY() < reference.getY();
    }

    @Override
    public boolean eastOf(Point reference, Point point) {
        // Raw longitudes are compared with no wrap at ±180, so a point at -179 is west of a
        // reference at 179.
        return point.getX() > reference.getX();
    }

    @Override
    public boolean westOf(Point reference, Point point) {
        return point.getX() < reference.getX();
    }

    /*
     * Unites the shapes and makes the result topologically simple, so that a shape with no extent is empty
     */
    private static Geometry union(Shape... shapes) {
        List<Geometry> geometries = new ArrayList<>();
        for (Shape shape : shapes) {
            geometries.add(toEsri(shape));
        }
        // The cursor feeds all geometries to one union, and next() takes its single result.
        Geometry union = OperatorUnion.local().execute(new SimpleGeometryCursor(geometries), WGS84, null).next();
        return OperatorSimplify.local().execute(union, WGS84, true, null);
    }

    /*
     * Converts a shape to an Esri geometry
     */
    private static Geometry toEsri(Shape shape) {
        // Points and multipoints are matched first; anything else must be a PolyShape, or the cast
        // below throws.
        if (shape instanceof Point) {
            return new com.esri.core.geometry.Point(((Point) shape).getX(), ((Point) shape).getY());
        }
        if (shape instanceof MultiPoint) {
            com.esri.core.geometry.MultiPoint multiPoint = new com.esri.core.geometry.MultiPoint();
            for (Point point : shape.getCoordinates()) {
                multiPoint.add(point.getX(), point.getY());
            }
            return multiPoint;
        }
        PolyShape polyShape = (PolyShape) shape;
        boolean polygon = shape instanceof Polygon;
        MultiPath multiPath = polygon ? new com.esri.core.geometry.Polygon() : new com.esri.core.geometry.Polyline();
        for (int i = 0; i < polyShape.getPathCount(); i++) {
            Point first = polyShape.getPoint(polyShape.getPathStart(i));
            // Each path opens with startPath at its first point, and lineTo follows for the rest,
            // up to getPathEnd inclusive.
            multiPath.startPath(first.getX(), first.getY());
            for (int index = polyShape.getPathStart(i) + 1; index <= polyShape.getPathEnd(i); index++) {
                multiPath.lineTo(polyShape.getPoint(index).getX(), polyShape.getPoint(index).getY());
            }
        }
        return multiPath;
    }

    /*
     * Converts an Esri geometry to a shape with as many paths as the geometry
     */
    private static Shape toShape(Geometry geometry) {
        if (geometry instanceof com.esri.core.geometry.Point) {
            com.esri.core.geometry.Point point = (com.esri.core.geometry.Point) geometry;
            // An empty Esri point can't be a Point here, so it becomes a MultiPoint with no
            // coordinates.
            return point.isEmpty() ? new MultiPoint(List.of()) : new Point(point.getX(), point.getY());
        }
        MultiVertexGeometry vertices = (MultiVertexGeometry) geometry;
        List<Point> points = new ArrayList<>();
        for (int index = 0; index < vertices.getPointCount(); index++) {
            Point2D xy = vertices.getXY(index);
            points.add(new Point(xy.x, xy.y));
        }
        if (!(geometry instanceof MultiPath)) {
            return new MultiPoint(points);
        }
        MultiPath multiPath = (MultiPath) geometry;
        // Esri's path starts index the same vertex order copied above, so they pass through
        // unchanged; an empty multipath has no points, so PolyShape stores no paths.
        int[] pathStarts = new int[multiPath.getPathCount()];
        for (int i = 0; i < pathStarts.length; i++) {
            pathStarts[i] = multiPath.getPathStart(i);
        }
        return geometry instanceof com.esri.core.geometry.Polygon ? new Polygon(points, pathStarts)
                : new Polyline(points, pathStarts);
    }
}

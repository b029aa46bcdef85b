package com.qualara.geometry;

import java.util.List;

/**
 * The shape of one or more paths, stored one after another in a single list of points.
 */
public abstract class PolyShape implements Shape {
    private final List<Point> points;
    private final int[] pathStarts;

    /**
     * @param points the points of all paths
     * @param pathStarts the index of each path's first point; none for a single path
     */
    protected PolyShape(List<Point> points, int... pathStarts) {
        this.points = points;
        this.pathStarts = points.isEmpty() ? new int[0] : pathStarts.length == 0 ? new int[] { 0 } : pathStarts;
    }

    public int getPathCount() {
        return pathStarts.length;
    }

    public int getPathStart(int path) {
        return pathStarts[path];
    }

    /**
     * @return the index of the path's last point
     */
    public int getPathEnd(int path) {
        return (path + 1 < pathStarts.length ? pathStarts[path + 1] : points.size()) - 1;
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    @Override
    public List<Point> getCoordinates() {
        return points;
    }
}

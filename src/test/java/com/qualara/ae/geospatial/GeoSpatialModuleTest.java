/*
 * Checks that booting GeoSpatialModule registers a GeometryAPI service and every ASL function in
 * NAMES with a FunctionHolder, and that release removes them, then runs each function on small
 * lon/lat shapes near the equator. Each test registers a fresh holder in the ServiceRegistrar
 * singleton before boot and removes it after release, so no state carries over between tests.
 * Functions are curried: call applies one argument at a time, and the last application gives the
 * value, which is checked against planar or geodesic results, unit conversions and error codes.
 */
package com.qualara.ae.geospatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Point;
import com.qualara.geometry.Polygon;
import com.qualara.geometry.Polyline;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Boots the module against the engine's stand-in and runs each ASL function as the engine does.
 */
class GeoSpatialModuleTest {
    /**
     * Both boot tests loop over these names, so a function that the module registers is only
     * checked if it is listed here.
     */
    private static final String[] NAMES = { "closeTo", "area", "contain", "crosses", "intersect", "numPoints", "within",
            "overlap", "touch", "northOf", "southOf", "eastOf", "westOf", "centroid", "distance", "simplify" };

    /**
     * A closed ring of five points around the 1 by 1 degree square from (0,0) to (1,1);
     * buildShapes turns it into a Polygon, and its planar area is exactly 1 square degree.
     */
    private static final VList SQUARE = v(v(0, 0), v(0, 1), v(1, 1), v(1, 0), v(0, 0));

    private FunctionHolder holder;
    private GeoSpatialModule module;

    @BeforeEach
    void boot() {
        // The holder is registered before boot here; the opposite order is covered by
        // functionsRegisterWhenHolderComesAfterBoot.
        holder = new FunctionHolder();
        ServiceRegistrar.get().registerService(FunctionHolder.class, holder);
        module = new GeoSpatialModule();
        module.boot();
    }

    @AfterEach
    void release() {
        // The module is released while the holder is still registered, then the holder
        // registration is cleared so the next test's boot starts without one in the shared
        // singleton.
        module.release();
        ServiceRegistrar.get().removeService(FunctionHolder.class);
    }

    private static VList v(Object... items) {
        return new VList(items);
    }

    /**
     * With no arguments this returns the FunctionDef itself; with an unknown name the result is
     * null and the first apply throws NullPointerException.
     */
    private Object call(String name, Object... args) {
        Object result = holder.getFunction(name);
        for (Object arg : args) {
            result = ((FunctionDef) result).apply(arg);
        }
        return result;
    }

    @Test
    void bootRegistersAndReleaseRemoves() {
        assertNotNull(ServiceRegistrar.get().getServiceOrNull(GeometryAPI.class));
        for (String name : NAMES) {
            assertEquals(name, holder.getFunction(name).getName());
        }
        // @AfterEach calls release again after this, so a second release must not throw.
        module.release();
        assertNull(ServiceRegistrar.get().getServiceOrNull(GeometryAPI.class));
        for (String name : NAMES) {
            assertNull(holder.getFunction(name), name);
        }
    }

    @Test
    void functionsRegisterWhenHolderComesAfterBoot() {
        // Boots with no FunctionHolder registered; the functions can only be found afterwards if
        // boot arranged to add them once a holder is registered.
        module.release();
        ServiceRegistrar.get().removeService(FunctionHolder.class);
        module.boot();
        holder = new FunctionHolder();
        ServiceRegistrar.get().registerService(FunctionHolder.class, holder);
        for (String name : NAMES) {
            assertNotNull(holder.getFunction(name), name);
        }
    }

    @Test
    void closeTo() {
        // One degree of longitude at the equator is about 111 km, which is inside 200 km but not
        // inside 100 km.
        assertEquals(true, call("closeTo", v(0, 0), v(1, 0), 200, "kms"));
        assertEquals(false, call("closeTo", v(0, 0), v(1, 0), 100, "kms"));
    }

    @Test
    void area() {
        // A 1 by 1 degree square at the equator has a geodesic area of about 12309 square km,
        // checked to within 1.
        assertEquals(12309, (Double) call("area", SQUARE, "sq.kms"), 1);
        assertEquals(1.0, call("area", SQUARE, "sq.degrees"));
    }

    @Test
    void contain() {
        assertEquals(true, call("contain", SQUARE, v(v(0.2, 0.2), v(0.4, 0.4))));
        assertEquals(false, call("contain", SQUARE, v(v(0.2, 0.2), v(1.4, 0.4))));
    }

    @Test
    void crosses() {
        // The line at latitude 0.5 runs from outside the square, through it, and out the other
        // side; at latitude 2 it misses the square.
        assertEquals(true, call("crosses", v(v(-1, 0.5), v(2, 0.5)), SQUARE));
        assertEquals(false, call("crosses", v(v(-1, 2), v(2, 2)), SQUARE));
    }

    @Test
    void intersect() {
        VList other = v(v(0.5, 0.5), v(0.5, 2), v(2, 2), v(2, 0.5), v(0.5, 0.5));
        // The overlap of the two squares is the square from 0.5 to 1; the result is a list of
        // rings, so the single ring is wrapped in one more list, and disjoint shapes give an empty
        // list.
        assertEquals("[[[0.5, 0.5], [0.5, 1.0], [1.0, 1.0], [1.0, 0.5], [0.5, 0.5]]]",
                call("intersect", SQUARE, other).toString());
        assertEquals(List.of(), GeometryUtils.toVLists(new Polygon(List.of())));
        assertEquals("[]", call("intersect", SQUARE, v(v(5, 5), v(5, 6), v(6, 6), v(5, 5))).toString());
    }

    @Test
    void numPoints() {
        // (0.5,0.5) and (0.2,0.8) lie inside the square and (2,2) does not, giving 2 as a Long.
        assertEquals(2L, call("numPoints", SQUARE, v(v(0.5, 0.5), v(2, 2), v(0.2, 0.8))));
    }

    @Test
    void within() {
        assertEquals(true, call("within", v(v(0.2, 0.2), v(0.4, 0.4)), SQUARE));
        // Arguments swapped: the square does not lie within the short segment.
        assertEquals(false, call("within", SQUARE, v(v(0.2, 0.2), v(0.4, 0.4))));
        VList far = v(v(5, 5), v(5, 6), v(6, 6), v(6, 5), v(5, 5));
        // With a list of two squares as the second argument, lying inside one of them is enough
        // for true here.
        assertEquals(true, call("within", v(v(0.2, 0.2), v(0.4, 0.4)), v(SQUARE, far)));
    }

    @Test
    void overlap() {
        assertEquals(true, call("overlap", SQUARE, v(v(0.5, 0.5), v(0.5, 2), v(2, 2), v(2, 0.5), v(0.5, 0.5))));
        assertEquals(false, call("overlap", SQUARE, v(v(5, 5), v(5, 6), v(6, 6), v(5, 5))));
    }

    @Test
    void touch() {
        // The squares share only the edge at longitude 1, so they touch; the triangle starts
        // inside the square, so their interiors meet and they do not merely touch.
        assertEquals(true, call("touch", SQUARE, v(v(1, 0), v(1, 1), v(2, 1), v(2, 0), v(1, 0))));
        assertEquals(false, call("touch", SQUARE, v(v(0.5, 0.5), v(0.5, 2), v(2, 2), v(0.5, 0.5))));
    }

    @Test
    void northOf() {
        // Arguments are the reference point, the points to test, a distance and its unit; a null
        // distance and unit are accepted.
        assertEquals(true, call("northOf", v(0, 0), v(v(0, 1), v(1, 2)), null, null));
    }

    @Test
    void southOf() {
        assertEquals(true, call("southOf", v(0, 0), v(v(0, -1), v(1, -2)), 500, "kms"));
    }

    @Test
    void eastOf() {
        assertEquals(true, call("eastOf", v(0, 0), v(v(1, 0), v(2, 1)), 100, "miles"));
    }

    @Test
    void westOf() {
        assertEquals(true, call("westOf", v(0, 0), v(v(-1, 0), v(-2, 1)), 1.5, "degrees"));
    }

    @Test
    void centroid() {
        // The centroid of the unit square is its middle.
        assertEquals("[0.5, 0.5]", call("centroid", SQUARE).toString());
    }

    @Test
    void distance() {
        // In degrees the planar distance is returned unchanged; in kms it is the geodesic 111.32
        // km for one degree of longitude at the equator.
        assertEquals(1.0, call("distance", v(0, 0), v(1, 0), "degrees"));
        assertEquals(111.32, (Double) call("distance", v(0, 0), v(1, 0), "kms"), 0.01);
        // the closest points are a vertex of the line and the middle of the square's east side
        assertEquals(222.63, (Double) call("distance", SQUARE, v(v(3, 0.5), v(4, 0.5)), "kms"), 0.01);
    }

    @Test
    void simplify() {
        // This ring crosses itself at (0.5,0.5) like a bow tie, so simplify returns two rings.
        VList rings = (VList) call("simplify", v(v(0, 0), v(1, 1), v(1, 0), v(0, 1), v(0, 0)));
        List<Object> list = new ArrayList<>();
        rings.iterator().forEachRemaining(list::add);
        assertEquals(2, list.size());
    }

    @Test
    void buildShapes() {
        // A pair of numbers gives a Point, the open three-point path a Polyline and the closed
        // SQUARE a Polygon; a list of geometries gives one shape for each, in order.
        assertInstanceOf(Point.class, single(v(1, 2)));
        assertInstanceOf(Polyline.class, single(v(v(0, 0), v(1, 1), v(2, 0))));
        assertInstanceOf(Polygon.class, single(SQUARE));
        List<Shape> shapes = new ArrayList<>(GeometryUtils.buildShapes(v(SQUARE, v(v(5, 5))), null, false));
        assertEquals(2, shapes.size());
        assertInstanceOf(Polygon.class, shapes.get(0));
        assertInstanceOf(Point.class, shapes.get(1));
    }

    private static Shape single(VList geometry) {
        List<Shape> shapes = new ArrayList<>(GeometryUtils.buildShapes(geometry, null, false));
        assertEquals(1, shapes.size());
        return shapes.get(0);
    }

    @Test
    void unitConversions() {
        // Degrees and meters pass through unchanged, and other units divide metres by their size:
        // 1000 m is 1 km, 1609.34 m is 1 mile, and 1 m is 3.2808 feet.
        assertEquals(5, GeometryUtils.convertDistance(5, "degrees"));
        assertEquals(5, GeometryUtils.convertDistance(5, "meters"));
        assertEquals(1, GeometryUtils.convertDistance(1000, "kms"));
        assertEquals(1, GeometryUtils.convertDistance(1609.34, "miles"));
        assertEquals(3.2808, GeometryUtils.convertDistance(1, "feets"));
        // Area follows the same pattern with squared factors: 1,000,000 square metres is 1 square
        // km; a null unit and sq.meters leave the value unchanged.
        assertEquals(5, GeometryUtils.convertArea(5, null));
        assertEquals(5, GeometryUtils.convertArea(5, "sq.meters"));
        assertEquals(1, GeometryUtils.convertArea(1_000_000, "sq.kms"));
        assertEquals(1, GeometryUtils.convertArea(2_589_988.11, "sq.miles"), 1e-6);
        assertEquals(10.763910417, GeometryUtils.convertArea(1, "sq.feets"));
    }

    @Test
    void unknownUnitIsInvalidParameter() {
        // An unknown unit raises an EvaluationException whose message carries the
        // INVALID_PARAMETER code.
        EvaluationException e = assertThrows(EvaluationException.class, () -> call("closeTo", v(0, 0), v(1, 0), 1, "leagues"));
        assertTrue(e.getMessage().contains("INVALID_PARAMETER"), e.getMessage());
        e = assertThrows(EvaluationException.class, () -> call("area", SQUARE, "acres"));
        assertTrue(e.getMessage().contains("INVALID_PARAMETER"), e.getMessage());
    }

    @Test
    void geometryHoldingAStringAnswersNull() {
        // A non-numeric coordinate gives a null result, not an exception.
        assertNull(call("contain", SQUARE, v(v(0, "x"), v(1, 1))));
    }

    @ParameterizedTest
    @CsvSource({ "northOf, 0, 1", "southOf, 0, -1", "eastOf, 1, 0", "westOf, -1, 0" })
    void directionNeedsAnInRangePairTheRightWayRound(String name, int x, int y) {
        // For northOf: (0,1) and (0,2) both lie beyond 0.5 degrees, so false; (0,-1) is within 2
        // degrees but south, and (0,5) is north but out of range, so false; (0,1) is within range
        // and north, while (0,-5) is out of range, so true.
        assertEquals(false, call(name, v(0, 0), v(v(x, y), v(2 * x, 2 * y)), 0.5, "degrees"), "none in range");
        assertEquals(false, call(name, v(0, 0), v(v(-x, -y), v(5 * x, 5 * y)), 2, "degrees"), "wrong way round");
        assertEquals(true, call(name, v(0, 0), v(v(x, y), v(-5 * x, -5 * y)), 2, "degrees"), "out of range unchecked");
    }

    @Test
    void centroidOfNothing() {
        // An empty list has no centroid and gives null; the flat ring (0,0),(1,1),(0,0) encloses
        // no area and raises COULD_NOT_EVALUATE_CENTROID.
        assertNull(call("centroid", v()));
        EvaluationException e = assertThrows(EvaluationException.class,
                () -> call("centroid", v(v(0, 0), v(1, 1), v(0, 0))));
        assertTrue(e.getMessage().contains(GeoSpatialMessages.COULD_NOT_EVALUATE_CENTROID.getCode()), e.getMessage());
    }

    @Test
    void overlapOfPointsSharingSomeButNotAll() {
        // Sets of single points sharing (0,0) but differing elsewhere overlap, while identical
        // sets do not.
        assertEquals(true, call("overlap", v(v(v(0, 0)), v(v(1, 1))), v(v(v(0, 0)), v(v(2, 2)))));
        assertEquals(false, call("overlap", v(v(v(0, 0)), v(v(1, 1))), v(v(v(0, 0)), v(v(1, 1)))));
    }
}

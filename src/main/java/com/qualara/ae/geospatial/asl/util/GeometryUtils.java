/*
 * Converts ASL list values to and from geometry shapes and supplies the unit and validation
 * helpers that the spatial functions use. buildShapes splits a nested VList into shapes and hands
 * each point list to buildShape, which infers the shape kind with buildShapeType when none is
 * forced. toVLists goes the other way, from a shape back to lists. validate is the pre-check that
 * callers run before building shapes. convertDistance and convertArea rescale measured values into
 * a named unit.
 */
package com.qualara.ae.geospatial.asl.util;

import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.aslfunctionsprovider.AslFunctionsProviderMessages;
import com.qualara.ae.geospatial.GeoSpatialMessages;
import com.qualara.geometry.MultiPoint;
import com.qualara.geometry.Point;
import com.qualara.geometry.PolyShape;
import com.qualara.geometry.Polygon;
import com.qualara.geometry.Polyline;
import com.qualara.geometry.Shape;
import com.qualara.geometry.ShapeType;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeometryUtils {
    private static Logger log = LogManager.getLogger(GeometryUtils.class);
    
    //strings used for distance types
    public static final String DISTANCE_DEGREES = "degrees";
    public static final String DISTANCE_METERS  = "meters";
    public static final String DISTANCE_KMS     = "kms";
    public static final String DISTANCE_MILES   = "miles";
    public static final String DISTANCE_FEETS   = "feets";

    //strings used for area measure types
    public static final String AREA_DEGREES     = "sq.degrees";
    public static final String AREA_METERS      = "sq.meters";
    public static final String AREA_KMS         = "sq.kms";
    public static final String AREA_MILES       = "sq.miles";
    public static final String AREA_FEETS       = "sq.feets";
      
    /**
     * This overload never shifts coordinates. A null type asks buildShapeType to infer the kind.
     */
    public static Shape buildShape(VList pointsList, ShapeType type) {
        return buildShape(pointsList, type, false);
    }
    
    /**
     * normalized adds 180 to every x and 90 to every y, so (-73.5, 40.7) becomes (106.5, 130.7). A
     * null return means the kind could not be inferred.
     */
    private static Shape buildShape(VList pointsList, ShapeType type, boolean normalized) {
        Shape shape = null;
        
        if(type == null) {
            type = buildShapeType(pointsList);
        }
        
        if(type != null) {
            List<Point> coordinates = new ArrayList<>();
            Iterator<Object> it = pointsList.iterator();            
            
            //Enter here if it is a POINT -> contains x,y only, no array lists [[x,y]] 
            if(type.equals(ShapeType.POINT) && pointsList.getType().getElemType().isSubTypeOf(NumberType.get())) {
                double xVal = ((Number) it.next()).doubleValue();
                double yVal = ((Number) it.next()).doubleValue();
                coordinates.add(new Point(xVal + (normalized ? 180 : 0), yVal + (normalized ? 90 : 0)));                
            } else {
                while(it.hasNext()) {
                    VList point = (VList) it.next();
                    
                    // Entries that are null or lack an x or y are logged and skipped, so the shape
                    // can have fewer points than the list.
                    if(point != null && point.head() != null && point.tail().head() != null) {
                        double xVal = ((Number) point.head()).doubleValue();
                        double yVal = ((Number) point.tail().head()).doubleValue();
                        
                        if (!validateCoordinates(xVal, yVal)) {
                            throw new EvaluationException(
                                new LocMsg(GeoSpatialMessages.INVALID_GEO_COORDINATE), new Object[] {xVal, yVal});
                        }
        
                        coordinates.add(new Point(xVal + (normalized ? 180 : 0), yVal + (normalized ? 90 : 0)));
                    } 
                    else if(log.isEnabled(Level.WARN)) {
                        log.warn("Skip invalid point " + point);
                    }
                }
            }
            
            // POINT keeps only the first collected coordinate. MULTIPOINT, LINE and POLYLINE all
            // become a Polyline, and any type not listed leaves shape null.
            switch (type) {
                case POINT:
                    shape = coordinates.get(0);
                    break;
                    
                case POLYGON:
                    shape = new Polygon(coordinates);
                    break;
                    
                case MULTIPOINT:
                case LINE:
                case POLYLINE:
                    shape = new Polyline(coordinates);
                    break;
            }         
        }
        
        return shape;
    }
    
    /**
     * Examples: [5, 6] gives one Point. [[0,0],[1,1],[0,0]] has numeric elements, so the whole
     * list becomes one shape, here a polygon. [[[0,0],[1,1]],[[2,2],[3,3]]] gives two polylines.
     * enforceType and normalized are passed to every buildShape call.
     */
    public static Collection<Shape> buildShapes(VList shapesList, ShapeType enforceType, boolean normalized){
        List<Shape> shapes = new ArrayList<>();
        
        Iterator<Object> it = shapesList.iterator();     
        
        while(it.hasNext()) {
            Object item = it.next();
            
            if(!(item instanceof VList)) {
                 // A bare number is read as x and the next item as y. This point is neither
                 // shifted by normalized nor validated.
                 double xVal = ((Number)item).doubleValue();
                 double yVal = ((Number)it.next()).doubleValue();
                 Point point = new Point(xVal, yVal);                
                 shapes.add(point);
            }
            else {
                 VList ring = (VList)item;
                 
                 //items holding numbers are points, so the whole list is a single shape
                 if(ring != null && ring.getType().getElemType().isSubTypeOf(NumberType.get())) {
                     Shape shape = buildShape(shapesList, enforceType, normalized);
                     
                     if(shape != null) {
                         shapes.add(shape);
                     }
                     
                     break;
                 }
            
                 // Otherwise each item is its own point list. A null shape, from a kind that could
                 // not be inferred, is dropped.
                 Shape shape = buildShape(ring, enforceType, normalized);
                 
                 if(shape != null) {
                     shapes.add(shape);
                 }
            
            }            
        }
        
        return shapes;
    }
    
    /*
     * Builds Shape types for points list
     */
    private static ShapeType buildShapeType(VList pointsList){
        // Examples: [[0,0],[1,0],[1,1],[0,0]] gives POLYGON, [[0,0],[1,1]] gives POLYLINE and
        // [[3,4]] gives POINT. An empty list or an incomplete first entry gives null.
        ShapeType ret = ShapeType.POINT;
        
        Iterator<Object> it = pointsList.iterator();
        
        boolean bFirstPoint = true;
        
        VList stPoint = null;
        VList lastPoint = null;
        
        while(it.hasNext()) {
            Object item = it.next();

            //If at least one item is a number then it is a point
            if(item instanceof Number) {
                return ShapeType.POINT;
            }
            
            if(bFirstPoint) {
                bFirstPoint = false;
                stPoint = (VList)item;
            }
            else {
                VList nextPoint = (VList)item;
                // lastPoint tracks the latest complete entry, so trailing null or partial entries
                // do not affect closure detection.
                lastPoint = nextPoint != null && nextPoint.head() != null && nextPoint.tail().head() != null ? nextPoint : lastPoint;
            }
        }
        
        if(stPoint != null && stPoint.head() != null && stPoint.tail().head() != null) {
            if(lastPoint != null) {
                double x1Val = ((Number)stPoint.head()).doubleValue();
                double y1Val = ((Number)stPoint.tail().head()).doubleValue();
                
                if (!validateCoordinates(x1Val, y1Val)) {
                    throw new EvaluationException(
                        new LocMsg(GeoSpatialMessages.INVALID_GEO_COORDINATE), new Object[] {x1Val, y1Val});
                }

                double x2Val = ((Number)lastPoint.head()).doubleValue();
                double y2Val = ((Number)lastPoint.tail().head()).doubleValue();

                if (!validateCoordinates(x2Val, y2Val)) {
                    throw new EvaluationException(
                        new LocMsg(GeoSpatialMessages.INVALID_GEO_COORDINATE), new Object[] {x2Val, y2Val});
                }
   
                //first and last point equal -> polygon
                ret = x1Val == x2Val && y1Val == y2Val ? ShapeType.POLYGON : ShapeType.POLYLINE; 
            }
            
            // Because the comparison above uses exact ==, an end point that differs from the start
            // by any amount yields POLYLINE. With no second complete entry, ret stays POINT.
            return ret;
        }
        
        return null;
    }
    
    /**
     * Conversion of distance types used in spatial functions.
     * A distance in meters is converted to kms, miles or feets; degrees and meters are left unchanged.
     * 
     * @param distance distance to convert
     * @param distanceType target unit
     * @return the converted distance
     */
    public static double convertDistance(double distance, String distanceType) {
        // Example: 5000 gives 5 for kms, about 3.107 for miles and 16404 for feets. A null or
        // unknown unit throws an EvaluationException.
        double dist = distance;
        
        if(DISTANCE_DEGREES.equals(distanceType) || DISTANCE_METERS.equals(distanceType)) {
        
        }
        else if(DISTANCE_KMS.equals(distanceType)) {
            dist = distance / 1_000;
        }
        else if(DISTANCE_MILES.equals(distanceType)) {
            dist = distance / 1609.34;
        }        
        else if(DISTANCE_FEETS.equals(distanceType)) {
            dist = distance * 3.2808;
        }
        else {
            throw new EvaluationException(
                new LocMsg(AslFunctionsProviderMessages.INVALID_PARAMETER), new Object[] {distanceType});
        }
        
        return dist;
    }
    
    /**
     * Conversion of area types used in spatial functions.
     * An area in sq meters is converted to sq kms, sq miles or sq feets; sq meters or no unit leave it unchanged.
     * 
     * @param area area to convert
     * @param areaType target unit
     * @return the converted area
     */
    public static double convertArea(double area, String areaType) {
        // Example: 2,500,000 gives 2.5 for sq.kms. A null unit returns the value unchanged, while
        // AREA_DEGREES or any other unlisted string throws an EvaluationException.
        double convertedArea = area;
        
        if(areaType == null || AREA_METERS.equals(areaType)) {        
        }
        else if(AREA_KMS.equals(areaType)) {
            convertedArea = area / 1_000_000;
        }
        else if(AREA_MILES.equals(areaType)) {
            convertedArea = area * 3.8610215855e-7;
        }
        else if(AREA_FEETS.equals(areaType)) {
            convertedArea = area * 10.763910417;
        }
        else {
            throw new EvaluationException(
                new LocMsg(AslFunctionsProviderMessages.INVALID_PARAMETER), new Object[] {areaType});
        }
        
        return convertedArea;
    }
    
    /**
     * Build points list collection
     * 
     * @param pointsList list of [x, y] points
     * @return the valid points of the list
     */
    public static List<Point> buildPointsList(VList pointsList){
        // Every item must be a list. Points are neither normalized nor grouped into shapes, and
        // incomplete entries are logged and skipped.
        List<Point> gPoints = new ArrayList<>();
        
        Iterator<Object> it = pointsList.iterator();     
        
        while(it.hasNext()) {
            VList point = (VList)it.next();
            
            if(point != null && point.head() != null && point.tail().head() != null) {
                double xVal = ((Number)point.head()).doubleValue();
                double yVal = ((Number)point.tail().head()).doubleValue();

                if (!validateCoordinates(xVal, yVal)) {
                    throw new EvaluationException(
                        new LocMsg(GeoSpatialMessages.INVALID_GEO_COORDINATE), new Object[] {xVal, yVal});
                }

                gPoints.add(new Point(xVal, yVal));              
            } 
            else if(log.isEnabled(Level.WARN)) {
                log.warn("Skip point " + point);
            }
        }
        
        return gPoints;
    }
   
    /**
     * Currently accepts all coordinates.
     * 
     * @param longitude
     * @param latitude
     * @return true if coordinates are valid
     */
    public static boolean validateCoordinates(double longitude, double latitude) {
        // The EvaluationException branches in buildShape, buildShapeType and buildPointsList are
        // taken only when this returns false.
        return true;
    }
    
    /**
     * Validate geometries used as function parameters.
     * Checks for incorrect lists structure for points.
     * 
     * @param lists list to be validated
     * @return return true if the list geometries are ok
     */
    public static boolean validate(VList... lists) {      
        // A null varargs array and an empty list both pass. A null list or a null iterator fails.
        if(lists != null) {       
            for(VList list : lists) {
                if(list == null) {
                    return false;
                }
                
                Iterator<Object> it = list.iterator();
                
                if(it == null) {
                    return false;
                }
                
                // Only two levels are inspected: top-level items, and items inside a list, must
                // each be a list or a number. Deeper contents and the count of coordinates are not
                // checked, so [[1,2],[3,4]] passes and [["a",1]] fails. Any exception thrown while
                // iterating also counts as a failure.
                if(it.hasNext()) {
                   try{
                       while(it.hasNext()){
                           Object token = it.next();
                           
                           if(token instanceof VList) {
                               VList ring = (VList)token;
                               Iterator<Object> itPoints = ring.iterator();                               
                               
                               while(itPoints.hasNext()) {
                                   Object item = itPoints.next();
                                   
                                   boolean    goodList = item instanceof VList || item instanceof Number;
                                
                                   if(!goodList) {
                                       return false;
                                   }
                               }
                           }
                           else if(!(token instanceof Number)) {
                               return false;
                           }
                       }
                   }
                   catch(Exception ex) {
                       return false;
                   }
                } 
            }
        }
        
        return true;
    }
    
    /**
     * Convert a geometry shape to VList
     * @param shape shape to convert
     * @return the shape's coordinates as lists
     */
    public static List<VList> toVLists(Shape shape) {
        List<VList> shapeLists = new ArrayList<>();
        
        // MultiPoint is tested first, and each of its points becomes its own single-entry list
        // [[x, y]].
        if(shape instanceof MultiPoint) {            
            for (Point point : shape.getCoordinates()) {
                shapeLists.add(new VList(new Object[] { new VList(new Object[] { point.getX(), point.getY() }) }));
            }
            
            return shapeLists;
        }
        
        if(shape instanceof PolyShape) {
            PolyShape polyShape = (PolyShape)shape;

            // Each path becomes one list of [x, y] entries from getPathStart to getPathEnd
            // inclusive. Polygon paths get their start point appended to close the ring, so the
            // result is one list per path.
            if(polyShape.getPathCount() > 0) {
                int pathCount = polyShape.getPathCount();
                
                for (int i = 0; i < pathCount; i++) {
                    List<VList> shapeCoordinates = new LinkedList<>();
                    
                    for (int pathIndex = polyShape.getPathStart(i); pathIndex <= polyShape.getPathEnd(i); pathIndex++) {
                        Point point = polyShape.getPoint(pathIndex);
                        shapeCoordinates.add(new VList(new Object[] { point.getX(), point.getY() }));
                    }
                    
                    if(shape instanceof Polygon) {
                        Point stPoint = polyShape.getPoint(polyShape.getPathStart(i));
                        shapeCoordinates.add(new VList(new Object[] { stPoint.getX(), stPoint.getY() }));
                    }
                    
                    shapeLists.add(new VList(shapeCoordinates.toArray()));
                }
                
                return shapeLists;
            }
        }

        // Shapes without paths fall back to a flat list of [x, y] entries. The LinkedHashSet keeps
        // first-seen order and drops entries that VList equality treats as equal. A polygon is
        // closed by re-adding its first entry.
        Set<VList> shapeCoordinates = new LinkedHashSet<>();

        for (Point point : shape.getCoordinates()) {
            shapeCoordinates.add(new VList(new Object[] { point.getX(), point.getY() }));
        }

        shapeLists.addAll(shapeCoordinates);
        
        if(shape instanceof Polygon && !shapeCoordinates.isEmpty()) {
            shapeLists.add(shapeCoordinates.iterator().next());
        }
        
        return shapeLists;
    }
}

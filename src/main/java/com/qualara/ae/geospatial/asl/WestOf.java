/*
 * Implements the four-step curried predicate westOf(geometry1)(geometry2)(distance)(unit). Each
 * apply captures one argument in a closure and returns the next function, and only the last one
 * validates the geometries and calls eval. eval pairs every coordinate of each shape of geometry2
 * with every coordinate of each shape of geometry1 and keeps the pairs that inRange accepts. It
 * asks the registered GeometryAPI whether the west-of relation holds for each such pair. The
 * answer is false on the first in-range pair that fails, and also false when no pair is in range.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Point;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

/**
 * 
 * The "westOf" provides a function 'westOf(geometry1)(geometry2)(max distance)(max distance units)' used to
 * check the west-of relation between the points of two geometries lying within the given distance.
 *
 */
public class WestOf extends FunctionDef implements Polymorphic {

    private ListType listOfT = new ListType(new TypeParam("T"));
    private ListType listOfK = new ListType(new TypeParam("K"));
    /**
     * The types are built inside out: the unit step is String -> Boolean, distance is Real ->
     * that, geometry2 is list<K> -> that, and the whole function is list<T> -> that. Each nested
     * closure's getType returns the matching piece.
     */
    private FunctionType unitFunctionType = new FunctionType(StringType.get(), BooleanType.get());
    private FunctionType distanceFunctionType = new FunctionType(RealType.get(), unitFunctionType);
    private FunctionType geometry2FunctionType = new FunctionType(listOfK, distanceFunctionType);
    private FunctionType type = new FunctionType(listOfT, geometry2FunctionType);

    /**
     * {@inheritDoc}
     */
    @Override
    public Object apply(Object value) throws EvaluationException {
        // geometry1 is only captured here. Nothing is checked until the fourth argument arrives.
        final VList geometry1 = (VList) value;

        return new FunctionDef() {
            /**
             * {@inheritDoc}
             */
            @Override
            public FunctionType getType() {
                return geometry2FunctionType;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Object apply(Object value) throws EvaluationException {
                final VList geometry2 = (VList) value;
                
                return new FunctionDef() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public FunctionType getType() {
                        return distanceFunctionType;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public Object apply(Object value) throws EvaluationException {
                        // distance may be null, which eval treats as no distance limit. It is
                        // converted to a Double only in the last step.
                        final Number distance = (Number)value;
                        
                        return new FunctionDef() {
                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public FunctionType getType() {
                                return unitFunctionType;
                            }
                            
                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public Object apply(Object value) throws EvaluationException {
                                // distanceType may be null, in which case inRange falls back to
                                // degrees.
                                String distanceType = (String)value;
                                
                                // Validation runs after all four arguments are supplied. A
                                // rejected geometry returns null instead of false.
                                if (!GeometryUtils.validate(geometry1, geometry2)) {
                                    return null;
                                }
                                
                                return WestOf.this.eval(geometry1, geometry2, 
                                        distance == null ? null : distance.doubleValue(), distanceType);
                            }
                        };
                    }
                };
            }
        };
    }

    /**
     * 
     * Checks the west-of relation between the points of geometry1 and geometry2
     * that lie within the given distance of each other.
     * 
     * @param geometry1 reference geometry
     * @param geometry2 tested geometry
     * @param distance maximum distance, or null for no limit
     * @param distanceType unit of the distance
     * @return true if a pair in range was found and no pair in range failed the relation
     */
    protected boolean eval(VList geometry1, VList geometry2, Double distance, String distanceType) {
        GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);

        Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false);
        Collection<Shape> shapes2 = GeometryUtils.buildShapes(geometry2, null, false);
        
        // bRange records whether any pair was close enough to test. Without it, geometries that
        // never come within range would be reported as true.
        boolean bRange = false;

        // The loop order is shapes of geometry2, then shapes of geometry1, then their points. For
        // example, with a null distance every pair is in range, so the result is true only when
        // westOf holds for all pairs and both lists contain points.
        for (Shape shape2 : shapes2) {
            Collection<Point>     geometryPoints      = shape2.getCoordinates(); 
            
            for (Shape shape1 : shapes1) {
                Collection<Point> referencePoints = shape1.getCoordinates();                 
                
                for(Point referencePoint : referencePoints) {
                    for(Point geometryPoint : geometryPoints) {
                        if (inRange(referencePoint, geometryPoint, distance, distanceType)) {
                            bRange = true;
                            
                            // referencePoint from geometry1 is the first argument and the tested
                            // point from geometry2 the second. The first failing pair ends the
                            // whole check.
                            if (!geometryAPI.westOf(referencePoint, geometryPoint)) {
                                return false;
                            }
                        }
                    }                      
                }
            }     
        }
        
        return bRange;
    }

    /*
     * Check if distance between points is within specified range
     */
    private boolean inRange(Point ref, Point point, Double distance, String distanceType) {
        // A null limit accepts every pair without consulting GeometryAPI or the unit.
        if (distance == null) {
            return true;
        }
        
        GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
        
        if (distanceType == null) {
            distanceType = GeometryUtils.DISTANCE_DEGREES;
        }
        
        // Degrees use the planar distance2D. Any other unit uses distance, whose result
        // convertDistance then rescales into the requested unit.
        double pointsDistance = distanceType.equals(GeometryUtils.DISTANCE_DEGREES) 
                                    ? geometryAPI.distance2D(ref, point) : geometryAPI.distance(ref, point);
        
        // Example: with "kms" and a limit of 5, a pointsDistance of 4200 becomes 4.2, so the pair
        // is in range. An unrecognised unit makes convertDistance throw an EvaluationException.
        double minDistance = GeometryUtils.convertDistance(pointsDistance, distanceType);
        
        return minDistance <= distance;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "westOf";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FunctionType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FunctionDef buildWithArgTypes(Type... argTypes) {
        // argTypes are ignored, and each specialization is a new WestOf with its own type objects.
        return new WestOf();
    }

}

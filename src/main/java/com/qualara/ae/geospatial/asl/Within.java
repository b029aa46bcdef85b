/*
 * Implements the curried predicate within(geometry1)(geometry2). The first apply captures
 * geometry1, and the returned function takes geometry2, checks both with GeometryUtils.validate
 * and calls eval. eval builds shapes from both lists and asks the registered GeometryAPI, shape by
 * shape, whether every shape of the first lies within at least one shape of the second. An invalid
 * argument yields null instead of a boolean.
 */
package com.qualara.ae.geospatial.asl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.asl.util.GeometryUtils;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.Shape;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

/**
 * 
 * Tests if the 1st geometry lies in 2nd geometry.
 *
 */
public class Within extends FunctionDef implements Polymorphic {

    /**
     * The independent type parameters T and K let the two arguments differ in element type. The
     * resulting type is list<T> -> (list<K> -> Boolean).
     */
    private ListType listOfT = new ListType(new TypeParam("T"));
    private ListType listOfK = new ListType(new TypeParam("K"));

    private FunctionType innerType = new FunctionType(listOfK, BooleanType.get());
    private FunctionType type      = new FunctionType(listOfT, innerType);

    /**
     * {@inheritDoc}
     */
    @Override
    public Object apply(Object value) throws EvaluationException {
        final VList geometry1 = (VList) value;

        return new FunctionDef() {
            /**
             * {@inheritDoc}
             */
            @Override
            public FunctionType getType() {
                return innerType;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Object apply(Object value) throws EvaluationException {
                VList geometry2 = (VList) value;
                
                // A rejected list gives null, so invalid input is not reported as "not within".
                if (!GeometryUtils.validate(geometry1, geometry2)) {
                    return null;
                }

                return Within.this.eval(geometry1, geometry2);
            }
        };
    }

    /*
     * Checks if geometry1 is within geometry2
     */
    protected boolean eval(VList geometry1, VList geometry2) {
        GeometryAPI geometryAPI = ServiceRegistrar.get().getService(GeometryAPI.class);
        Collection<Shape> shapes1 = GeometryUtils.buildShapes(geometry1, null, false);
        Collection<Shape> shapes2 = GeometryUtils.buildShapes(geometry2, null, false);
        
        // Example: with shapes1 = {A, B} and shapes2 = {P, Q}, the result is true only if A lies
        // within P or Q and B also lies within P or Q. If shapes1 is empty the loop never runs and
        // the initial false is returned.
        boolean isWithin = false;

        for (Shape shape1 : shapes1) {
            // The flag is reset for each shape of geometry1, so one contained shape cannot vouch
            // for another.
            isWithin = false;
            
            for (Shape shape2 : shapes2) {
                if (geometryAPI.within(shape1, shape2)) {
                    isWithin = true;
                    break;
                }
            }     
           
            if (!isWithin) {
                return false;
            }                
        }
        
        return isWithin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "within";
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
        // argTypes are ignored, and each specialization is a new Within.
        return new Within();
    }
}

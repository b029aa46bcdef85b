/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The type of a function from one argument type to a result type.
 */
public class FunctionType extends Type {
    private final Type argType;
    private final Type resultType;

    public FunctionType(Type argType, Type resultType) {
        this.argType = argType;
        this.resultType = resultType;
    }

    @Override
    public String toString() {
        return "(" + argType + " -> " + resultType + ")";
    }
}

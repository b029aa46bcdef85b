/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * The type of a list of elements of one type.
 */
public class ListType extends Type {
    private final Type elemType;

    public ListType(Type elemType) {
        this.elemType = elemType;
    }

    public Type getElemType() {
        return elemType;
    }

    @Override
    public String toString() {
        return "[" + elemType + "]";
    }
}

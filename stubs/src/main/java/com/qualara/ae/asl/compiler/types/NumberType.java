/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

public final class NumberType extends Type {
    private static final NumberType INSTANCE = new NumberType();

    public static NumberType get() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "number";
    }
}

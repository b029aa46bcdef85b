/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

public final class BooleanType extends Type {
    private static final BooleanType INSTANCE = new BooleanType();

    public static BooleanType get() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "boolean";
    }
}

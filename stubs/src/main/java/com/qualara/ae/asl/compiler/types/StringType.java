/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

public final class StringType extends Type {
    private static final StringType INSTANCE = new StringType();

    public static StringType get() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "string";
    }
}

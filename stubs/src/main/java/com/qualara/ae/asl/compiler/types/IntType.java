/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

public final class IntType extends Type {
    private static final IntType INSTANCE = new IntType();

    public static IntType get() {
        return INSTANCE;
    }

    @Override
    public boolean isSubTypeOf(Type type) {
        return type == this || type == NumberType.get();
    }

    @Override
    public String toString() {
        return "int";
    }
}

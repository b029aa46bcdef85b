/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

public final class RealType extends Type {
    private static final RealType INSTANCE = new RealType();

    public static RealType get() {
        return INSTANCE;
    }

    @Override
    public boolean isSubTypeOf(Type type) {
        return type == this || type == NumberType.get();
    }

    @Override
    public String toString() {
        return "real";
    }
}

/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.types;

/**
 * An ASL type.
 */
public abstract class Type {

    public boolean isSubTypeOf(Type type) {
        return this == type;
    }
}

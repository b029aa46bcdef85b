/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A type variable such as the T of a list of T.
 */
public class TypeParam extends Type {
    private final String name;

    public TypeParam(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.compiler.types.Type;

/**
 * A function that the compiler builds anew for the types of its arguments.
 */
public interface Polymorphic {

    FunctionDef buildWithArgTypes(Type... argTypes);
}

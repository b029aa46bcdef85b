/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;

/**
 * An ASL function of one argument; curried functions answer another FunctionDef.
 */
public abstract class FunctionDef {

    public abstract Object apply(Object value) throws EvaluationException;

    public abstract FunctionType getType();

    public String getName() {
        return null;
    }
}

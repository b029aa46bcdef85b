/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.compiler;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's table of ASL functions, by name.
 */
public class FunctionHolder {
    private final Map<String, FunctionDef> functions = new HashMap<>();

    public void addFunction(FunctionDef function) {
        functions.put(function.getName(), function);
    }

    public void removeFunction(FunctionDef function) {
        functions.remove(function.getName(), function);
    }

    public FunctionDef getFunction(String name) {
        return functions.get(name);
    }
}

/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.module;

/**
 * A module that the engine boots and later releases.
 */
public interface ReleasableModule {

    void boot();

    ModuleDescriptor getModuleDescriptor();

    void release();
}

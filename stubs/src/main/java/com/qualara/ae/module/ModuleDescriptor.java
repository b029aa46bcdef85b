/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.module;

/**
 * Describes a module that the engine loads.
 */
public interface ModuleDescriptor {

    String getModuleName();

    String getVendor();

    String getVersion();

    String getBuild();

    String getCopyright();
}

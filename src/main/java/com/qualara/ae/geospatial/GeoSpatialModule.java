/*
 * Plugs the geospatial ASL functions into the host and takes them out again. boot registers the
 * geometry implementation as the GeometryAPI service right away. It also sets a listener that adds
 * each function once a FunctionHolder service is available. release reverses this: it removes the
 * functions if a holder exists, then removes the geometry service. The functions fetch GeometryAPI
 * from the registrar only when they evaluate, so that service must stay registered while they are
 * in use.
 */
package com.qualara.ae.geospatial;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.geospatial.asl.Area;
import com.qualara.ae.geospatial.asl.Centroid;
import com.qualara.ae.geospatial.asl.CloseTo;
import com.qualara.ae.geospatial.asl.Contain;
import com.qualara.ae.geospatial.asl.Crosses;
import com.qualara.ae.geospatial.asl.Distance;
import com.qualara.ae.geospatial.asl.EastOf;
import com.qualara.ae.geospatial.asl.Intersect;
import com.qualara.ae.geospatial.asl.NorthOf;
import com.qualara.ae.geospatial.asl.NumPoints;
import com.qualara.ae.geospatial.asl.Overlap;
import com.qualara.ae.geospatial.asl.Simplify;
import com.qualara.ae.geospatial.asl.SouthOf;
import com.qualara.ae.geospatial.asl.Touch;
import com.qualara.ae.geospatial.asl.WestOf;
import com.qualara.ae.geospatial.asl.Within;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.impl.EsriGeometryImpl;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeoSpatialModule implements ReleasableModule
{
    private static final Logger log = LogManager.getLogger(GeoSpatialModule.class);

    /**
     * boot adds these sixteen instances and release removes the same ones, so removal targets
     * exactly the objects that were registered. A new function only needs an entry here to be both
     * registered and removed.
     */
    private final FunctionDef[] funcs =
            new FunctionDef[] { new CloseTo(), new Area(), new Contain(), new Crosses(), new Intersect(), new NumPoints(),
                    new Within(), new Overlap(), new Touch(), new NorthOf(), new SouthOf(), new EastOf(), new WestOf(),
                    new Centroid(), new Distance(), new Simplify() };

    /**
     * The geometry implementation is registered at once, before any function exists, because every
     * function's eval looks up GeometryAPI from the registrar each time it runs.
     */
    @Override
    public void boot()
    {
        // register geometry service and impl
        ServiceRegistrar.get().registerService(GeometryAPI.class, new EsriGeometryImpl());

        // Adding the functions is left to this listener instead of being done inline, so they are
        // added when the registrar reports the FunctionHolder service available.
        ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener()
        {
            @Override
            public void available()
            {
                // retrieve function holder service
                FunctionHolder service = ServiceRegistrar.get().getService(FunctionHolder.class);

                for (FunctionDef f : funcs)
                {
                    // The level check skips building the message string for each function when
                    // debug logging is off.
                    if (log.isEnabled(Level.DEBUG))
                    {
                        log.debug(" - Register ASL function: " + f.getName() + " : " + f.getType());
                    }
                    service.addFunction(f);
                }
            }
        });

    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call returns a new anonymous descriptor with fixed values; none of its methods read
        // module state.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "geospatial";
            }

            @Override
            public String getVendor()
            {
                return "Example Corp";
            }

            @Override
            public String getVersion()
            {
                return "3.2.3.0";
            }

            @Override
            public String getBuild()
            {
                return "4";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Corp. 2013";
            }
        };
    }

    /**
     * Runs in the reverse order of boot: functions first, then the geometry service they depend
     * on.
     */
    @Override
    public void release()
    {
        // remove registered functions
        FunctionHolder service = ServiceRegistrar.get().getServiceOrNull(FunctionHolder.class);
        // getServiceOrNull lets release finish when no function holder is present; in that case
        // only the geometry service is removed.
        if (service != null)
        {
            for (FunctionDef f : funcs)
            {
                if (log.isEnabled(Level.DEBUG))
                {
                    log.debug(" - Remove ASL function: " + f.getName() + " : " + f.getType());
                }
                service.removeFunction(f);
            }
        }

        // unregister geometry service and impl
        ServiceRegistrar.get().removeService(GeometryAPI.class);
    }

}

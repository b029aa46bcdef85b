/*
 * Example that plays the analytic engine's part: it boots the geospatial module against the engine's stand-in,
 * applies one ASL function to the arguments given on the command line and releases the module.
 */
package com.qualara.ae.example;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.geospatial.GeoSpatialModule;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage: GeoSpatialExample function argument... ; for example {@code area [[0,0],[0,1],[1,1],[1,0],[0,0]] sq.kms}.
 * A list becomes a VList of Doubles (nested as written), a number a Double, any other word a String.
 */
public class GeoSpatialExample {
    private static int pos;

    public static void main(String[] args) {
        FunctionHolder holder = new FunctionHolder();
        ServiceRegistrar.get().registerService(FunctionHolder.class, holder);
        GeoSpatialModule module = new GeoSpatialModule();
        module.boot();
        ModuleDescriptor descriptor = module.getModuleDescriptor();
        System.out.println(descriptor.getModuleName() + " " + descriptor.getVersion() + " by " + descriptor.getVendor());

        int status = 0;
        try {
            String name = args.length > 0 ? args[0] : "";
            FunctionDef function = holder.getFunction(name);
            if (function == null) {
                System.out.println("Unknown function '" + name + "'");
                status = 1;
            } else {
                Object[] values = new Object[args.length - 1];
                Type[] types = new Type[values.length];
                for (int i = 0; i < values.length; i++) {
                    pos = 0;
                    values[i] = parse(args[i + 1].startsWith("[") ? args[i + 1].replaceAll("\\s", "") : args[i + 1]);
                    types[i] = new VList(values[i]).getType().getElemType();
                }
                Object result = ((Polymorphic) function).buildWithArgTypes(types);
                for (Object value : values) {
                    result = ((FunctionDef) result).apply(value);
                }
                System.out.println(result);
            }
        } catch (EvaluationException e) {
            System.out.println(e.getMessage());
            status = 1;
        } finally {
            module.release();
        }
        if (status != 0) {
            System.exit(status);
        }
    }

    private static Object parse(String text) {
        if (pos < text.length() && text.charAt(pos) == '[') {
            pos++;
            List<Object> items = new ArrayList<>();
            while (text.charAt(pos) != ']') {
                items.add(parse(text));
                if (text.charAt(pos) == ',') {
                    pos++;
                }
            }
            pos++;
            return new VList(items.toArray());
        }
        int end = pos;
        while (end < text.length() && ",]".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        String word = text.substring(pos, end);
        pos = end;
        try {
            return Double.valueOf(word);
        } catch (NumberFormatException e) {
            return word;
        }
    }
}

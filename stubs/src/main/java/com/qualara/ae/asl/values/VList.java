/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.values;

import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;

import java.util.Arrays;
import java.util.Iterator;

/**
 * An immutable ASL list value.
 */
public class VList {
    private final Object[] items;

    public VList(Object... items) {
        this.items = items.clone();
    }

    public Iterator<Object> iterator() {
        return Arrays.asList(items).iterator();
    }

    public Object head() {
        return items.length == 0 ? null : items[0];
    }

    public VList tail() {
        return new VList(Arrays.copyOfRange(items, Math.min(1, items.length), items.length));
    }

    /**
     * @return a list type whose element type is that of the first element
     */
    public ListType getType() {
        return new ListType(items.length == 0 ? new TypeParam("T") : typeOf(items[0]));
    }

    private static Type typeOf(Object value) {
        if (value instanceof Double) {
            return RealType.get();
        }
        if (value instanceof Long || value instanceof Integer) {
            return IntType.get();
        }
        if (value instanceof String) {
            return StringType.get();
        }
        if (value instanceof VList) {
            return ((VList) value).getType();
        }
        return new TypeParam("T");
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}

/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.aslfunctionsprovider;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the engine's ASL functions.
 */
public enum AslFunctionsProviderMessages implements LocMsgId {
    INVALID_PARAMETER;

    public String getCode() {
        return name();
    }

    public String getSubCode() {
        return null;
    }

    public String getBundleName() {
        return getClass().getName();
    }
}

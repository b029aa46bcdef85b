/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.utilities.i18n;

/**
 * Identifies a localized message.
 */
public interface LocMsgId {

    String getCode();

    String getSubCode();

    String getBundleName();
}

/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.utilities.i18n;

import java.util.Arrays;

/**
 * A localized message: its id and arguments.
 */
public class LocMsg {
    private final LocMsgId msgId;
    private final Object[] args;

    public LocMsg(LocMsgId msgId, Object... args) {
        this.msgId = msgId;
        this.args = args;
    }

    @Override
    public String toString() {
        return args.length == 0 ? msgId.getCode() : msgId.getCode() + " " + Arrays.toString(args);
    }
}

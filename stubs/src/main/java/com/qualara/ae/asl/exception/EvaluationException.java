/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.ae.asl.exception;

import com.qualara.utilities.i18n.LocMsg;

import java.util.Arrays;

/**
 * Raised when an ASL expression can't be evaluated; the message carries the message code and the arguments.
 */
public class EvaluationException extends RuntimeException {

    public EvaluationException(LocMsg msg, Object... args) {
        super(args.length == 0 ? msg.toString() : msg + " " + Arrays.toString(args));
    }
}

/* Stand-in for the service-bus host's UIBindingUtils: collects console field errors. */
package com.bea.wli.sb.transports.util;

import com.bea.wli.sb.transports.ui.TransportUIError;

import java.util.ArrayList;
import java.util.List;

public class UIBindingUtils
{
    /** Adds the error to the list, making the list when it is null, and returns the list. */
    public static List<TransportUIError> addError(String fieldName, String message, List<TransportUIError> errors)
    {
        if (errors == null)
            errors = new ArrayList<TransportUIError>();
        errors.add(new TransportUIError(fieldName, message));
        return errors;
    }
}

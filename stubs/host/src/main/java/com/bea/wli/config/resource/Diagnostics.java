/* Stand-in for the service-bus host's Diagnostics: the problems collected during a validation. */
package com.bea.wli.config.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Diagnostics
{
    private final List<Diagnostic> _diagnostics = new ArrayList<Diagnostic>();

    public void add(Diagnostic diagnostic)
    {
        _diagnostics.add(diagnostic);
    }

    public List<Diagnostic> getAll()
    {
        return Collections.unmodifiableList(_diagnostics);
    }
}

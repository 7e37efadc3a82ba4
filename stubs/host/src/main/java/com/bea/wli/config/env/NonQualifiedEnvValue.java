/* Stand-in for the service-bus host's NonQualifiedEnvValue: an environment value of an endpoint.
   The EJB transport exposes none, so the value carries nothing here. */
package com.bea.wli.config.env;

public class NonQualifiedEnvValue
{
}

/* Stand-in for the service-bus host's Source: a message payload in one of its forms. */
package com.bea.wli.sb.sources;

public interface Source
{
}

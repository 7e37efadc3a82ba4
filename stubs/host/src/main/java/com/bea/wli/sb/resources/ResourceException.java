/* Stand-in for the service-bus host's ResourceException: a resource could not be made ready. */
package com.bea.wli.sb.resources;

public class ResourceException extends Exception
{
}

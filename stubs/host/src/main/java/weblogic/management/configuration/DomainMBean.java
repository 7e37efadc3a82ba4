/*
 * Stand-in for the application server's domain configuration bean: the transport only passes it
 * along, so it has no members.
 */
package weblogic.management.configuration;

public interface DomainMBean {
}

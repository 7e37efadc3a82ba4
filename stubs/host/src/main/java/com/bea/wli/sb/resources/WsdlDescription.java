/* Stand-in for the service-bus host's WsdlDescription: where a service's WSDL is read from and
   which binding in it applies. */
package com.bea.wli.sb.resources;

import javax.xml.namespace.QName;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public interface WsdlDescription
{
    InputSource getWsdlSource();

    EntityResolver getEntityResolver();

    QName getBindingName();
}

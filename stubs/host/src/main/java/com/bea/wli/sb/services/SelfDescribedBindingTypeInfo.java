/* Stand-in for the service-bus host's SelfDescribedBindingTypeInfo: binding info that a transport
   describes itself with a WSDL. */
package com.bea.wli.sb.services;

import com.bea.wli.sb.resources.WsdlDescription;

import java.io.IOException;

public interface SelfDescribedBindingTypeInfo extends BindingTypeInfo
{
    boolean hasWSSecurityPolicy();

    boolean hasRMPolicy();

    boolean isWSICompliant();

    boolean hasRequestResponseOperations();

    WsdlDescription getWsdlDescription() throws IOException;
}

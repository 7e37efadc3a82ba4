/* Stand-in for the service-bus host's SelfDescribedTransportUIBinding: the console pages of a
   self-described transport (view, edit, update, validation) and the binding info they yield. */
package com.bea.wli.sb.transports.ui;

import com.bea.wli.sb.services.BindingTypeInfo;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;

import org.apache.xmlbeans.XmlObject;

public interface SelfDescribedTransportUIBinding
{
    boolean isServiceTypeSupported(BindingTypeInfo binding);

    TransportUIGenericInfo getGenericInfo();

    TransportViewField[] getViewPage(EndPointConfiguration config) throws TransportException;

    TransportUIError[] validateMainForm(TransportEditField[] fields);

    TransportUIError[] validateProviderSpecificForm(TransportEditField[] fields);

    TransportEditField[] getEditPage(EndPointConfiguration config, BindingTypeInfo binding)
        throws TransportException;

    TransportEditField[] updateEditPage(TransportEditField[] fields, String name) throws TransportException;

    XmlObject getProviderSpecificConfiguration(TransportEditField[] fields) throws TransportException;

    SelfDescribedBindingTypeInfo getBindingInfo() throws TransportException;
}

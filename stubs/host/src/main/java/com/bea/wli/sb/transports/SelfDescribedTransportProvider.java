/* Stand-in for the service-bus host's SelfDescribedTransportProvider: a provider that describes its
   services itself (binding info and a console UI binding). */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportUIContext;

public interface SelfDescribedTransportProvider extends TransportProvider
{
    SelfDescribedBindingTypeInfo getBindingInfo(Ref ref) throws TransportException;

    SelfDescribedTransportUIBinding getUIBinding(TransportUIContext uiContext) throws TransportException;
}

/* Stand-in for the application server's SOAP engine: runs a deployed JWS for the requests that the
   local connection sends to its address. */
package weblogic.wsee.local;

import weblogic.wsee.message.soap.SoapMessageContext;

public class JwsService implements LocalService
{
    private final Class<?> _jwsClass;

    public JwsService(Class<?> jwsClass)
    {
        _jwsClass = jwsClass;
    }

    public void invoke(SoapMessageContext ctx) throws Exception
    {
        throw new UnsupportedOperationException("SOAP dispatch to " + _jwsClass.getName());
    }
}

/* Stand-in for the service-bus host's Refs: the type ids of resource refs and makers of refs inside
   a project or folder. */
package com.bea.wli.sb.util;

import com.bea.wli.config.Ref;

public class Refs
{
    public static final String ARCHIVE_TYPE = "Archive";
    public static final String BUSINESS_SERVICE_TYPE = "BusinessService";
    public static final String SERVICE_ACCOUNT_TYPE = "ServiceAccount";
    public static final String JNDI_PROVIDER_TYPE = "JNDIProvider";

    public static Ref makeArchiveResourceRef(Ref parent, String localName)
    {
        return new Ref(ARCHIVE_TYPE, parent.getFullName() + "/" + localName);
    }

    public static Ref makeBusinessSvcRef(Ref parent, String localName)
    {
        return new Ref(BUSINESS_SERVICE_TYPE, parent.getFullName() + "/" + localName);
    }
}

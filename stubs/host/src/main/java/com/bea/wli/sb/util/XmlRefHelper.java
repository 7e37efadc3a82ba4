/* Stand-in for the service-bus host's XmlRefHelper: turns refs into reference beans and back. The
   bean's kind (archive, service account) gives the ref's type id; its ref attribute holds the full
   name. */
package com.bea.wli.sb.util;

import com.bea.wli.config.Ref;
import com.bea.wli.config.reference.Reference;
import com.bea.wli.sb.reference.ArchiveRef;
import com.bea.wli.sb.reference.ServiceAccountRef;

public class XmlRefHelper
{
    /** The ref a bean names; null for a null bean. */
    public static Ref toRef(Reference reference)
    {
        if (reference == null)
            return null;
        return new Ref(reference instanceof ArchiveRef ? Refs.ARCHIVE_TYPE : Refs.SERVICE_ACCOUNT_TYPE,
                       reference.getRef());
    }

    public static Reference toReference(Ref ref)
    {
        Reference reference = Refs.ARCHIVE_TYPE.equals(ref.getTypeId()) ?
            ArchiveRef.Factory.newInstance() : ServiceAccountRef.Factory.newInstance();
        reference.setRef(ref.getFullName());
        return reference;
    }
}

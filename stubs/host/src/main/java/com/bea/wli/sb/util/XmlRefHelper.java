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
        String typeId;
        if (reference instanceof ArchiveRef)
            typeId = Refs.ARCHIVE_TYPE;
        else if (reference instanceof ServiceAccountRef)
            typeId = Refs.SERVICE_ACCOUNT_TYPE;
        else
            throw new IllegalArgumentException("Unknown reference kind: " + reference.schemaType());
        return new Ref(typeId, reference.getRef());
    }

    public static Reference toReference(Ref ref)
    {
        Reference reference;
        if (Refs.ARCHIVE_TYPE.equals(ref.getTypeId()))
            reference = ArchiveRef.Factory.newInstance();
        else if (Refs.SERVICE_ACCOUNT_TYPE.equals(ref.getTypeId()))
            reference = ServiceAccountRef.Factory.newInstance();
        else
            throw new IllegalArgumentException("No reference bean for ref type " + ref.getTypeId());
        reference.setRef(ref.getFullName());
        return reference;
    }
}

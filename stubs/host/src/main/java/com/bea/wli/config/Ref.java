/* Stand-in for the service-bus host's Ref: names a resource by its type id and its path
   (project, folders, local name), written as a full name "project/folder/name". */
package com.bea.wli.config;

public final class Ref
{
    public static final Ref DEFAULT_PROJECT_REF = new Ref("Project", "default");

    private final String _typeId;
    private final String _fullName;

    /**
     * @param typeId   the kind of resource, e.g. "Archive"
     * @param fullName the path parts joined by '/', e.g. "default/jars/client"
     */
    public Ref(String typeId, String fullName)
    {
        _typeId = typeId;
        _fullName = fullName;
    }

    public String getTypeId()
    {
        return _typeId;
    }

    public String getFullName()
    {
        return _fullName;
    }

    public String getLocalName()
    {
        return getLocalNamePart(_fullName);
    }

    /**
     * The project of a two-part name, the folder of a longer one. A name without a parent is
     * rejected.
     */
    public static Ref makeParentRef(String fullName)
    {
        int slash = fullName.lastIndexOf('/');
        if (slash < 0)
            throw new IllegalArgumentException("No parent in ref name: " + fullName);
        String parent = fullName.substring(0, slash);
        return new Ref(parent.indexOf('/') < 0 ? "Project" : "Folder", parent);
    }

    public static String getLocalNamePart(String fullName)
    {
        return fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Ref))
            return false;
        Ref other = (Ref)o;
        return _typeId.equals(other._typeId) && _fullName.equals(other._fullName);
    }

    public int hashCode()
    {
        return _typeId.hashCode() * 31 + _fullName.hashCode();
    }

    public String toString()
    {
        return _typeId + ":" + _fullName;
    }
}

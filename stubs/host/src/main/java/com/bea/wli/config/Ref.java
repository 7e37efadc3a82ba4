/* Stand-in for the service-bus host's Ref: names a resource by its type id and its path
   (project, folders, local name), written as a full name "project/folder/name". */
package com.bea.wli.config;

import java.util.Arrays;

public final class Ref
{
    public static final String PROJECT_TYPE = "Project";
    public static final String FOLDER_TYPE = "Folder";

    public static final Ref DEFAULT_PROJECT_REF = new Ref(PROJECT_TYPE, "default");

    private final String _typeId;
    private final String[] _names;

    /**
     * @param typeId   the kind of resource, e.g. "Archive"
     * @param fullName the path parts joined by '/', e.g. "default/jars/client"
     */
    public Ref(String typeId, String fullName)
    {
        if (typeId == null)
            throw new IllegalArgumentException("A ref needs a type id");
        _typeId = typeId;
        _names = split(fullName);
    }

    public String getTypeId()
    {
        return _typeId;
    }

    public String getFullName()
    {
        return String.join("/", _names);
    }

    public String getLocalName()
    {
        return _names[_names.length - 1];
    }

    /**
     * The project of a two-part name, the folder of a longer one. A name without a parent is
     * rejected.
     */
    public static Ref makeParentRef(String fullName)
    {
        String[] names = split(fullName);
        if (names.length < 2)
            throw new IllegalArgumentException("No parent in ref name: " + fullName);
        String parent = String.join("/", Arrays.copyOf(names, names.length - 1));
        return new Ref(names.length == 2 ? PROJECT_TYPE : FOLDER_TYPE, parent);
    }

    public static String getLocalNamePart(String fullName)
    {
        String[] names = split(fullName);
        return names[names.length - 1];
    }

    private static String[] split(String fullName)
    {
        if (fullName == null)
            throw new IllegalArgumentException("A ref needs a name");
        String[] names = fullName.split("/", -1);
        for (String name : names) {
            if (name.trim().length() == 0)
                throw new IllegalArgumentException("Empty part in ref name: " + fullName);
        }
        return names;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Ref))
            return false;
        Ref other = (Ref)o;
        return _typeId.equals(other._typeId) && Arrays.equals(_names, other._names);
    }

    public int hashCode()
    {
        return _typeId.hashCode() * 31 + Arrays.hashCode(_names);
    }

    public String toString()
    {
        return _typeId + ":" + getFullName();
    }
}

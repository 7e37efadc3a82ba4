/* Stand-in for the service-bus host's ArchiveData: the bytes of an archive (jar) resource. */
package com.bea.wli.sb.resources.archive;

public class ArchiveData
{
    private final byte[] _contents;

    public ArchiveData(byte[] contents)
    {
        _contents = contents;
    }

    public byte[] getContents()
    {
        return _contents;
    }
}

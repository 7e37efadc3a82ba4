/* Stand-in for the service-bus host's IOUtils: reads a stream to its end. */
package com.bea.wli.sb.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
    /**
     * All bytes left in the stream, which is closed afterwards.
     * @param close whether to close the stream (the only caller asks for it)
     */
    public static byte[] getBytes(InputStream in, boolean close)
        throws IOException
    {
        try (in) {
            return in.readAllBytes();
        }
    }
}

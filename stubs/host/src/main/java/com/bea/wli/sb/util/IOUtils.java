/* Stand-in for the service-bus host's IOUtils: reads a stream to its end. */
package com.bea.wli.sb.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
    /** All bytes left in the stream; the stream is closed afterwards when close is true. */
    public static byte[] getBytes(InputStream in, boolean close)
        throws IOException
    {
        try {
            return in.readAllBytes();
        }
        finally {
            if (close)
                in.close();
        }
    }
}

/* Stand-in for the service-bus host's Transformer: turns a payload into another form. */
package com.bea.wli.sb.sources;

public interface Transformer
{
    Source transform(Source source, Class<? extends Source> targetClass, TransformOptions options)
        throws Exception;
}

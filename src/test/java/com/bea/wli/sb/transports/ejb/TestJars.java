package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.transports.ejb.sample.CalcException;
import com.bea.wli.sb.transports.ejb.sample.Calculator;
import com.bea.wli.sb.transports.ejb.sample.CalculatorHome;
import com.bea.wli.sb.transports.ejb.sample.conv.IntToText;
import com.bea.wli.sb.transports.ejb.sample.conv.TextToInt;
import com.bea.wli.sb.util.Refs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/** Builds the tests' client and converter jars from their sample classes and stores them as archives. */
public final class TestJars
{
    public static final Ref CLIENT_JAR = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "calculator");
    public static final Ref CONVERTER_JAR = Refs.makeArchiveResourceRef(Ref.DEFAULT_PROJECT_REF, "converters");

    private TestJars()
    {
    }

    /** Stores both jars in the host's archive manager. */
    public static void store() throws Exception
    {
        ResourceHelper.getArchiveManager().putArchive(CLIENT_JAR,
            jar(CalculatorHome.class, Calculator.class, CalcException.class));
        ResourceHelper.getArchiveManager().putArchive(CONVERTER_JAR, jar(TextToInt.class, IntToText.class));
    }

    /** A jar holding the class files of the given classes, as the test class path has them. */
    public static byte[] jar(Class... classes) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes);
        for (Class c : classes) {
            String name = c.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            InputStream in = c.getClassLoader().getResourceAsStream(name);
            in.transferTo(out);
            in.close();
        }
        out.close();
        return bytes.toByteArray();
    }
}

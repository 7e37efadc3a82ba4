package com.bea.wli.sb.transports.ejb;

import static com.bea.wli.sb.transports.ejb.ConsoleFixture.*;
import static org.junit.Assert.*;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

/** The model's rules, as validateProviderSpecificForm reports them to the console. */
public class EjbObjectModelTest
{
    /** The console's errors for the page of a client jar after the user's changes. */
    private static List<String> errors(Ref clientJar, Consumer<TransportEditField[]> change) throws Exception
    {
        SelfDescribedTransportUIBinding binding = binding();
        TransportEditField[] fields = page(binding, clientJar, null);
        change.accept(fields);
        List<String> errors = messages(binding.validateProviderSpecificForm(fields));
        try {
            binding.getBindingInfo();
            fail("binding info despite errors " + errors);
        } catch (Exception e) {
            assertEquals(EjbText.ERROR_WSDL_NO_MODEL.get(), e.getMessage());
        }
        return errors;
    }

    private static String ifcError(EjbText text, Object... args)
    {
        return "wsdl_ifc: " + text.get(null, args);
    }

    @Test
    public void badNamespace() throws Exception
    {
        assertEquals(Arrays.asList("wsdl_tns: " + EjbText.ERROR_WSDL_INVALID_TNS.get()),
                     errors(TestJars.CLIENT_JAR, f -> text(f, "wsdl_tns").setValue("http://bad name/")));
    }

    @Test
    public void badAndDuplicateOperationNames() throws Exception
    {
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_INVALID_OPERATION, "1add"),
                                   ifcError(EjbText.ERROR_WSDL_DUPLICATE_OPERATION, "divide")),
                     errors(TestJars.CLIENT_JAR, f -> {
                         operation(f, "add").setValue("1add");
                         operation(f, "greet").setValue("divide");
                     }));
    }

    @Test
    public void badAndDuplicateArgumentNames() throws Exception
    {
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_INVALID_ARG, "a b"),
                                   ifcError(EjbText.ERROR_WSDL_DUPLICATE_ARG, "x")),
                     errors(TestJars.CLIENT_JAR, f -> {
                         paramName(f, "add", 0).setValue("a b");
                         paramName(f, "divide", 0).setValue("x");
                         paramName(f, "divide", 1).setValue("x");
                     }));
    }

    @Test
    public void noOperationIncluded() throws Exception
    {
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_NO_OPERATION)),
                     errors(TestJars.CLIENT_JAR, f -> {
                         for (String m : new String[] { "add", "divide", "greet" })
                             method(f, m).setSelected(false);
                     }));
    }

    @Test
    public void rpcStyleWithXBeans() throws Exception
    {
        assertEquals(Arrays.asList(ifcError(EjbText.ERROR_WSDL_RPC_WITH_XBEAN)),
                     errors(XML_JAR, f -> select(f, "wsdl_style").setSelectedValue("rpc")));
    }
}

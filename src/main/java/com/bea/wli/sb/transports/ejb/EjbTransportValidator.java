/*
 * Checks an EJB transport endpoint configuration, either from stored configuration, reporting into
 * Diagnostics, or from the UI edit forms, reporting into a list of field errors. The two full
 * checks run the same chain: build the client-jar classloader, add an optional converter
 * classloader given both jar refs, prefer the converter loader, load the home class and confirm
 * the loader recognises it as a home class, derive the EJB object class, then build, load and
 * validate an EjbObjectModel and turn it into binding type info. Apart from the URI checks, which
 * collect every failure, the first failing step records one message and the method returns null.
 * validateURI is shared by the stored and main-form checks and differs only in whether the named
 * JNDI provider must exist.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.resource.Diagnostic;
import com.bea.wli.config.resource.Diagnostics;
import com.bea.wli.sb.resources.ResourceHelper;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.URIType;
import com.bea.wli.sb.transports.ejb.model.EjbClassloader;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;
import com.bea.wli.sb.transports.util.UIBindingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Validates Ejb Transport resources.
 */
public class EjbTransportValidator
{
    /**
     * Locale used for every message this validator produces.
     */
    private Locale _locale;

    EjbTransportValidator(Locale locale)
    {
        _locale = locale;
    }

    /**
     * Validates an Ejb end point configuration.
     * Return the binding type info if there are no errors.
     * Add any errors to the Diagnostics
     */
    public SelfDescribedBindingTypeInfo validateEndPointConfiguration(EndPointConfiguration config,
                                                                      Diagnostics diags)
    {
        // Every URI is checked with the full flag, so named JNDI providers must exist; URI errors
        // are recorded but do not by themselves stop the later checks or make the method return
        // null.
        for (URIType uriType : config.getURIArray()) {
            try {
                validateURI(uriType.getValue(), true);
            }
            catch (TransportException te) {
                // Don't return yet, want to collect all error messages
                addDiagnostic(diags, te);
            }
        }
        EjbServiceType ejbSvcType;
        try {
            // Without a readable EJB configuration nothing further can be checked, so this failure
            // ends validation at once.
            EjbEndpointConfiguration ejbConfig = EjbConstants.getConfig(config);
            ejbSvcType = ejbConfig.getService();
        }
        catch (TransportException te) {
            addDiagnostic(diags, te);
            return null;
        }
        String clientJarRef;
        EjbClassloader ejbClientClassloader;
        try {
            clientJarRef = ejbSvcType.getClientJar().getRef();
            ejbClientClassloader = EjbConstants.getClientClassLoader(
                clientJarRef, _locale);
        }
        catch (TransportException te) {
            addDiagnostic(diags, te);
            return null;
        }
        EjbClassloader ejbConvClassloader;
        try {
            // The converter jar is optional; when it is unset no converter loader is built and
            // classes resolve through the client loader alone.
            String convJarRef = ejbSvcType.getConverterJar() == null ? null : ejbSvcType.getConverterJar().getRef();
            if (convJarRef != null)
                ejbConvClassloader = EjbConstants.getConverterClassLoader(
                    clientJarRef, convJarRef, _locale);
            else
                ejbConvClassloader = null;
        }
        catch (TransportException te) {
            addDiagnostic(diags, te);
            return null;
        }
        EjbClassloader ejbLoader;
        // The converter loader, when present, is preferred for resolving classes because it is
        // given both the client and converter jar refs.
        if (ejbConvClassloader != null)
            ejbLoader = ejbConvClassloader;
        else
            ejbLoader = ejbClientClassloader;
        Class ejbHomeClass;
        try {
            String classname = ejbSvcType.getEjbHome().getClassname();
            // Two distinct failures: a class that cannot be found gives ERROR_CLASS_NOT_EXIT,
            // while a class that loads but is not among the loader's home classes gives
            // ERROR_CLASS_INVALID_HOME.
            ejbHomeClass = ejbLoader.loadClass(classname);
            if (!ejbLoader.getEjbHomeClasses().contains(ejbHomeClass)) {
                String msg = EjbText.ERROR_CLASS_INVALID_HOME.get(_locale);
                addDiagnostic(diags, msg);
                return null;
            }
        }
        catch (ClassNotFoundException e) {
            String msg = EjbText.ERROR_CLASS_NOT_EXIT.get(_locale);
            addDiagnostic(diags, msg);
            return null;
        }
        // A null object class means the home class yields no EJB object interface, reported as a
        // second kind of invalid-home error.
        Class ejbObjectClass = ejbLoader.getEjbObjectClass(ejbHomeClass);
        if (ejbObjectClass == null) {
            String msg = EjbText.ERROR_CLASS_INVALID_HOME2.get(_locale);
            addDiagnostic(diags, msg);
            return null;
        }
        // The model receives both loaders separately, plus the resolved home and object classes.
        EjbObjectModel model = new EjbObjectModel(ejbClientClassloader,
                                                  ejbConvClassloader,
                                                  ejbHomeClass,
                                                  ejbObjectClass);
        // Loading from the stored service description can fail, which is reported with the
        // ERROR_WSDL_TAMPERED message.
        if (!model.load(ejbSvcType)) {
            String msg = EjbText.ERROR_WSDL_TAMPERED.get(_locale);
            addDiagnostic(diags, msg);
            return null;
        }
        List<TransportUIError> errors = new ArrayList<TransportUIError>();
        // Model validation fills a fresh list; every message in it is copied into the diagnostics
        // before returning null.
        model.validate(errors, _locale);
        if (!errors.isEmpty()) {
            for (TransportUIError error : errors) {
                addDiagnostic(diags, error.getMessage());
            }
            return null;
        }

        try {
            // Binding type info is built only after every earlier check has passed.
            return EjbBindingTypeInfo.create(model, _locale);
        }
        catch (TransportException e) {
            addDiagnostic(diags, e.getMessage());
            return null;
        }
    }

    private void addDiagnostic(Diagnostics diagnostics, String msg)
    {
        // Every problem becomes a cannot-commit diagnostic carrying only the message; the overload
        // below also attaches the exception.
        Diagnostic diagnostic =
            Diagnostic.mkCannotCommit(0, null, msg, null);
        diagnostics.add(diagnostic);
    }

    private void addDiagnostic(Diagnostics diagnostics, Exception e)
    {
        Diagnostic diagnostic =
            Diagnostic.mkCannotCommit(0, null, e.getMessage(), e);
        diagnostics.add(diagnostic);
    }

    /**
     * Validates the contents of the main edit form of the user interface.
     */
    public List<TransportUIError> validateMainForm(TransportEditField[] fields)
    {
        // errors is reassigned from each addError return value, so the method returns null when
        // every URI passes.
        List<TransportUIError> errors = null;
        Map<String, TransportUIFactory.TransportUIObject> objectMap = TransportEditField.getObjectMap(fields);
        List<String[]> uriList = TransportUIFactory.getStringValues(objectMap,
                                                                "uri");
        // A missing or empty uri field is reported once instead of checking each entry.
        if (uriList == null || uriList.isEmpty()) {
            String msg = EjbText.ERROR_URI_NONE.get(_locale);
            errors = UIBindingUtils.addError("uri", msg, errors);
        }
        else {
            for (String[] uris : uriList) {
                try {
                    // Only the first string of each row is checked, and with full set to false, so
                    // a named JNDI provider need not exist at this stage.
                    validateURI(uris[0], false);
                }
                catch (TransportException te) {
                    errors = UIBindingUtils.addError(
                        "uri", te.getMessage(), errors);
                }
            }
        }
        return errors;
    }

    /**
     * Validates the contents of the provider specific edit form of the user interface.
     * Return the binding type info if there are no errors.
     * Add any errors to the errors argument
     */
    public SelfDescribedBindingTypeInfo validateProviderSpecificForm(TransportEditField[] fields,
                                                                     List<TransportUIError> errors)
    {
        // Same chain as validateEndPointConfiguration, but values come from form fields and each
        // error is tied to a field name. errors must be a non-null list: addError's return value
        // is discarded here and errors.isEmpty is called later.
        Map<String, TransportUIFactory.TransportUIObject> objectMap = TransportEditField.getObjectMap(fields);
        String clientJarRef;
        EjbClassloader ejbClientClassloader;
        try {
            clientJarRef = TransportUIFactory.getStringValue(
                objectMap, EjbUIBinding.FIELD_IFC_CLIENT_JAR);
            ejbClientClassloader = EjbConstants.getClientClassLoader(
                clientJarRef, _locale);
        }
        catch (TransportException te) {
            UIBindingUtils.addError(EjbUIBinding.FIELD_IFC_CLIENT_JAR,
                                    te.getMessage(), errors);
            return null;
        }
        EjbClassloader ejbConvClassloader;
        try {
            String convJarRef;
            convJarRef = TransportUIFactory.getStringValue(
                objectMap, EjbUIBinding.FIELD_IFC_CONVERTER_JAR);
            // A converter field that is blank or only whitespace counts as absent.
            if (convJarRef != null && convJarRef.trim().length() > 0)
                ejbConvClassloader = EjbConstants.getConverterClassLoader(
                    clientJarRef, convJarRef, _locale);
            else
                ejbConvClassloader = null;
        }
        catch (TransportException te) {
            UIBindingUtils.addError(EjbUIBinding.FIELD_IFC_CONVERTER_JAR,
                                    te.getMessage(), errors);
            return null;
        }
        EjbClassloader ejbLoader;
        if (ejbConvClassloader != null)
            ejbLoader = ejbConvClassloader;
        else
            ejbLoader = ejbClientClassloader;
        Class ejbHomeClass;
        try {
            String classname = TransportUIFactory.getStringValue(
                objectMap, EjbUIBinding.FIELD_IFC_HOME_CLASS);
            ejbHomeClass = ejbLoader.loadClass(classname);
            if (!ejbLoader.getEjbHomeClasses().contains(ejbHomeClass)) {
                String msg = EjbText.ERROR_CLASS_INVALID_HOME.get(_locale);
                UIBindingUtils.addError(EjbUIBinding.FIELD_IFC_HOME_CLASS, msg, errors);
                return null;
            }
        }
        catch (ClassNotFoundException e) {
            String msg = EjbText.ERROR_CLASS_NOT_EXIT.get(_locale);
            UIBindingUtils.addError(EjbUIBinding.FIELD_IFC_HOME_CLASS, msg, errors);
            return null;
        }
        Class ejbObjectClass = ejbLoader.getEjbObjectClass(ejbHomeClass);
        if (ejbObjectClass == null) {
            String msg = EjbText.ERROR_CLASS_INVALID_HOME2.get(_locale);
            UIBindingUtils.addError(EjbUIBinding.FIELD_IFC_HOME_CLASS, msg, errors);
            return null;
        }
        EjbObjectModel model = new EjbObjectModel(ejbClientClassloader,
                                                  ejbConvClassloader,
                                                  ejbHomeClass,
                                                  ejbObjectClass);
        // load's result is not checked here; failures surface only through validate.
        model.load(objectMap);
        model.validate(errors, _locale);
        // Any error already in the list before this call also makes the method return null.
        if (!errors.isEmpty()) {
            return null;
        }

        try {
            return EjbBindingTypeInfo.create(model, _locale);
        }
        catch (TransportException e) {
            // Failure to build binding info is attached to the WSDL interface field.
            UIBindingUtils.addError(EjbUIBinding.FIELD_WSDL_IFC, e.getMessage(), errors);
            return null;
        }
    }

    /**
     * Checks syntax only, plus provider existence when full is set. Given a URI made of the prefix
     * followed by "myProvider:ejb/MyHome", the provider name is "myProvider" and the JNDI name is
     * "ejb/MyHome". If nothing sits between the prefix and the colon, the provider-existence check
     * is skipped.
     */
    private void validateURI(String uri, boolean full)
        throws TransportException
    {
        // Surrounding whitespace is ignored, and a blank URI is treated as null so both cases give
        // ERROR_URI_EMPTY.
        if (uri != null) {
            uri = uri.trim();
            if (uri.length() == 0)
                uri = null;
        }
        if (uri == null) {
            String msg = EjbText.ERROR_URI_EMPTY.get(_locale);
            throw new TransportException(msg);
        }
        if (!uri.startsWith(EjbConstants.EJB_URI_PREFIX)) {
            String msg = EjbText.ERROR_URI_INV_FORMAT.get(_locale);
            throw new TransportException(msg);
        }
        // The colon search starts after the prefix, so any colon inside the prefix itself does not
        // count as the separator.
        int jndiIndex = uri.indexOf(':', EjbConstants.EJB_URI_PREFIX.length());
        if (jndiIndex == -1) {
            String msg = EjbText.ERROR_URI_INV_FORMAT.get(_locale);
            throw new TransportException(msg);
        }
        if (full) {
            String providerName = uri.substring(EjbConstants.EJB_URI_PREFIX.length(), jndiIndex);
            if (providerName.length() > 0) {
                if (!(ResourceHelper.getJndiProviderManager().exists(
                    ResourceHelper.getRef(providerName)))) {
                    String msg = EjbText.ERROR_URI_PROVIDER_UNKNOWN.get(_locale, providerName);
                    throw new TransportException(msg);
                }
            }
        }
        // Everything after the first colon past the prefix forms the JNDI name, and it must not be
        // empty.
        String jndiName = uri.substring(jndiIndex + 1);
        if (jndiName.length() == 0) {
            String msg = EjbText.ERROR_URI_EMPTY_JNDI.get(_locale);
            throw new TransportException(msg);
        }
    }
}

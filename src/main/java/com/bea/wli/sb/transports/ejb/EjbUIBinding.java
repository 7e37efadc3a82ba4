/*
 * Drives the EJB transport's configuration screens: it turns a stored EjbEndpointConfiguration
 * into read-only view rows, builds and rebuilds the edit form, validates it, and turns submitted
 * form values back into a new configuration document. The edit form is built by getEditPage and
 * rebuilt by updateEditPage whenever the client jar, home class or converter jar field changes.
 * Both paths go through addEjbClassFields, which loads jar class loaders, picks the EJB home and
 * remote interfaces and builds an EjbObjectModel, caching each in instance fields.
 * getProviderSpecificConfiguration reads that cached model, so a form must have been built first;
 * validateProviderSpecificForm stores the binding info that getBindingInfo later returns.
 */
package com.bea.wli.sb.transports.ejb;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.reference.ArchiveRef;
import com.bea.wli.sb.services.BindingTypeInfo;
import com.bea.wli.sb.services.SelfDescribedBindingTypeInfo;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportException;
import com.bea.wli.sb.transports.ejb.model.EjbClassloader;
import com.bea.wli.sb.transports.ejb.model.EjbObjectMethod;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.transports.ejb.model.EjbObjectParameter;
import com.bea.wli.sb.transports.ui.SelfDescribedTransportUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIContext;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;
import com.bea.wli.sb.transports.ui.TransportUIGenericInfo;
import com.bea.wli.sb.transports.ui.TransportViewField;
import com.bea.wli.sb.util.XmlRefHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of <code>TransportUIBinding</code> for EJB transport.
 */
public class EjbUIBinding implements SelfDescribedTransportUIBinding {

    /**
     * Gives the locale used for every label and error text.
     */
    private TransportUIContext _uiCtx;
    private EjbTransportValidator _validator;
    /**
     * Cached class loaders for the client jar and the optional converter jar; they are kept across
     * rebuilds until resetCache(true) clears them, so a rebuild that keeps them skips reloading
     * the jars.
     */
    private EjbClassloader _ejbClientClassLoader;
    private EjbClassloader _ejbConvClassLoader;
    /**
     * Home interface chosen on the last form build and the remote interface found for it; both are
     * null until addEjbClassFields gets that far.
     */
    private Class _ejbHomeClass;
    private Class _ejbRemoteClass;
    /**
     * Model of the remote interface's methods, built by addEjbClassFields and later read by
     * getProviderSpecificConfiguration to write the method configuration.
     */
    private EjbObjectModel _ejbObjectModel;
    /**
     * Set by validateProviderSpecificForm and cleared by resetCache; getBindingInfo throws while
     * it is null.
     */
    private SelfDescribedBindingTypeInfo _bindingInfo;

    /**
     * Form field IDs: they key the object map built from submitted fields, and updateEditPage
     * compares the changed field's name against the jar and home IDs.
     */
    public static final String FIELD_SEC_ACCOUNT = "sec_account";
    public static final String FIELD_TX_SUPPORT = "tx_support";
    public static final String FIELD_IFC_CLIENT_JAR = "ifc_client_jar";
    public static final String FIELD_IFC_HOME_CLASS = "ifc_home_class";
    public static final String FIELD_IFC_OBJECT_CLASS = "ifc_object_class";
    public static final String FIELD_IFC_CONVERTER_JAR = "ifc_converter_jar";
    public static final String FIELD_WSDL_TNS = "wsdl_tns";
    public static final String FIELD_WSDL_STYLE = "wsdl_style";
    public static final String FIELD_WSDL_ENCODING = "wsdl_encoding";
    public static final String FIELD_WSDL_IFC = "wsdl_ifc";
    public static final String FIELD_WSDL_IFC_OPERATION = "wsdl_ifc_operation";
    public static final String FIELD_WSDL_IFC_PARAMS = "wsdl_ifc_params";
    public static final String FIELD_WSDL_IFC_RETURN = "wsdl_ifc_return";

    /**
     * Option values for the WSDL style and encoding selects; getServiceStyle and
     * getServiceEncoding map them back to schema enum values.
     */
    public static final String PROP_WSDL_STYLE_DOC_WRAP = "doc_wrap";
    public static final String PROP_WSDL_STYLE_DOC = "doc";
    public static final String PROP_WSDL_STYLE_RPC = "rpc";
    public static final String PROP_WSDL_ENCODING_LITERAL = "literal";
    public static final String PROP_WSDL_ENCODING_ENCODED = "encoded";


    /**
     * The validator is built once with the UI locale and serves both validation methods.
     */
    EjbUIBinding(TransportUIContext uiCtx) {
        _uiCtx = uiCtx;
        _validator = new EjbTransportValidator(_uiCtx.getLocale());
    }

   /**
    * Is the service type supported for this transport.
    * @param binding  the service type
    * @return true if supported for this transport.
    */
    public boolean isServiceTypeSupported(BindingTypeInfo binding) {
      // Reports no binding type as supported, whatever is passed.
      return false;
    }

   /**
    * Return generic information about the Transport.
    */
   public TransportUIGenericInfo getGenericInfo() {

        // WS-I compliance is switched off; the URI format and the autofill prefix come from
        // EjbConstants.
        TransportUIGenericInfo info = new TransportUIGenericInfo();

        info.setSupportWSIcompliance(false);
        info.setUriFormat(EjbConstants.EJB_URI_FORMAT);
        info.setUriAutofill(EjbConstants.EJB_URI_PREFIX);
        return info;
    }

   /**
    * Returns the HTML View page (EjbUIBinding specific).
    * @param config  the EjbUIBinding configuration
    * @return the view page.
    * @throws TransportException
    */
    public TransportViewField[] getViewPage(EndPointConfiguration config)
        throws TransportException {

        // Every row below tolerates a null configuration or missing elements by showing an empty
        // value or the default label.
        EjbEndpointConfiguration ejbConfig = EjbConstants.getConfig(config);
        List<TransportViewField> fields = new ArrayList<TransportViewField>();
        TransportViewField field;
        String value;

        // A configuration without a security element shows no service account.
        EjbEndpointConfiguration.Security security = ejbConfig == null ? null : ejbConfig.getSecurity();
        String account = security == null ? null : security.getServiceAccount().getRef();
        field = new TransportViewField(EjbText.LABEL_SEC_ACCOUNT.get(_uiCtx.getLocale()), account);
        fields.add(field);

        EjbEndpointConfiguration.Transaction tx = ejbConfig == null ? null : ejbConfig.getTransaction();
        // Transactions read as supported unless a transaction element exists with supports set to
        // false, matching the way getProviderSpecificConfiguration only writes that element when
        // the box is unchecked.
        value = (tx != null && ! tx.getSupports()) ?
            EjbText.LABEL_TX_SUPPORT_NO.get(_uiCtx.getLocale()) :
            EjbText.LABEL_TX_SUPPORT_YES.get(_uiCtx.getLocale());
        field = new TransportViewField(EjbText.LABEL_TX_SUPPORT.get(_uiCtx.getLocale()), value);
        fields.add(field);

        // The service element, if any, supplies the jar references, class names, namespace and
        // WSDL binding shown below.
        EjbServiceType ejbSvcType = ejbConfig == null ? null : ejbConfig.getService();
        ArchiveRef reference = ejbSvcType == null ? null : ejbSvcType.getClientJar();
        // The archive reference is turned into a Ref so its full name can be shown; no reference
        // gives an empty value.
        Ref ref = XmlRefHelper.toRef(reference);
        field = new TransportViewField(EjbText.LABEL_IFC_CLIENT_JAR.get(_uiCtx.getLocale()), ref == null ? "" : ref.getFullName());
        fields.add(field);

        reference = ejbSvcType == null ? null : ejbSvcType.getConverterJar();
        ref = XmlRefHelper.toRef(reference);
        field = new TransportViewField(EjbText.LABEL_IFC_CONVERTER_JAR.get(_uiCtx.getLocale()), ref == null ? "" : ref.getFullName());
        fields.add(field);

        EjbClassType home = ejbSvcType == null ? null : ejbSvcType.getEjbHome();
        value = home == null ? "" : home.getClassname();
        field = new TransportViewField(EjbText.LABEL_IFC_HOME_CLASS.get(_uiCtx.getLocale()), value);
        fields.add(field);

        EjbClassType object = ejbSvcType == null ? null : ejbSvcType.getEjbObject();
        value = object == null ? "" : object.getClassname();
        field = new TransportViewField(EjbText.LABEL_IFC_REMOTE_CLASS.get(_uiCtx.getLocale()), value);
        fields.add(field);

        String tns = ejbSvcType == null ? null : ejbSvcType.getTargetNamespace();
        field = new TransportViewField(EjbText.LABEL_WSDL_TNS.get(_uiCtx.getLocale()), tns == null ? "" : tns);
        fields.add(field);

        // Style and encoding share one row, for example "document wrapped / literal"; null values
        // fall back to those defaults in the label helpers.
        ServiceStyleChoice.Enum style = ejbSvcType == null ? null : ejbSvcType.getStyle();
        ServiceEncodingChoice.Enum encoding = ejbSvcType == null ? null : ejbSvcType.getEncoding();
        value = getServiceStyleLabel(style) + " / " + getServiceEncodingLabel(encoding);
        field = new TransportViewField(EjbText.LABEL_WSDL_BINDING.get(_uiCtx.getLocale()), value);
        fields.add(field);

        // Eight rows are added above, so the returned array holds the security, transaction, two
        // jar, two class, namespace and binding rows in that order.
        return fields.isEmpty() ? null : fields.toArray(new TransportViewField[fields.size()]);
    }

   /**
    * Validate the main HTML form (EjbUIBinding specific)
    * @param fields   the list of fields to be validated
    * @return the list of <code>TransportUIError</code>s for failures (<code>empty</code> if OK).
    */
    public TransportUIError[] validateMainForm(TransportEditField[] fields) {

        // A null result from the validator becomes an empty array, so callers can rely on length
        // zero meaning no errors.
        List<TransportUIError> errors = _validator.validateMainForm(fields);
        return errors == null ? new TransportUIError[0] : errors.toArray(new TransportUIError[errors.size()]);
    }

    public TransportUIError[] validateProviderSpecificForm(TransportEditField[] fields) {
      // error message pointing to the fields
      List<TransportUIError> errors = new ArrayList<TransportUIError>();

      // The validator adds errors to the list and returns binding info, which replaces any earlier
      // value even when errors were found.
      _bindingInfo = _validator.validateProviderSpecificForm(fields, errors);

      return errors.isEmpty() ? new TransportUIError[0] : errors.toArray(new TransportUIError[errors.size()]);
    }

   /**
    * Returns the HTML EDIT page (EjbUIBinding specific).
    * @param config    (optional) the EjbUIBinding configuration for update mode
    * @param binding (optional) the <code>BindingTypeInfo</code>
    * @return the edit page
    * @throws TransportException
    */
    public TransportEditField[] getEditPage(EndPointConfiguration config, BindingTypeInfo binding)
        throws TransportException {

        // A null configuration means create mode; every field then starts empty or at its default.
        EjbEndpointConfiguration ejbConfig = config == null ? null : EjbConstants.getConfig(config);
        List<TransportEditField> fields = new ArrayList<TransportEditField>();
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        // Drops every cached loader, class and model so the form is built from the given
        // configuration rather than from a previous edit.
        resetCache(true);

        // Security account
        EjbEndpointConfiguration.Security security = ejbConfig == null ? null : ejbConfig.getSecurity();
        // Create mode starts the service account box with an empty reference.
        String ref = security == null ? "" : security.getServiceAccount().getRef();

        // UIObject
        uiObject = TransportUIFactory.createBrowserTextBox(ref, "ServiceAccount");

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_SEC_ACCOUNT,
                        EjbText.LABEL_SEC_ACCOUNT.get(_uiCtx.getLocale()),
            "", uiObject);

        fields.add(field);

        // Edit transaction support
        EjbEndpointConfiguration.Transaction tx = ejbConfig == null ? null : ejbConfig.getTransaction();

        // UIObject
        uiObject = TransportUIFactory.createCheckbox(tx == null || tx.getSupports());

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_TX_SUPPORT,
                        EjbText.LABEL_TX_SUPPORT.get(_uiCtx.getLocale()),
            "", uiObject);

        // The transaction checkbox starts checked when there is no transaction element or it
        // allows transactions, so new endpoints default to supporting transactions.
        fields.add(field);

        // Edit EJB information
        if (ejbConfig == null || ejbConfig.getService() == null) {

            // Without a service element only the client jar, home and remote fields are shown, all
            // empty, because no jar is known yet to load classes from.
            addEjbClassFields(fields);

        } else {

            EjbServiceType ejbSvcType = ejbConfig.getService();
            addEjbClassFields(fields, ejbSvcType);

        }

        return fields.toArray(new TransportEditField[fields.size()]);
    }

    /**
     * Adds the three empty EJB class fields used before a client jar has been chosen; no converter
     * or WSDL fields are added.
     */
    private void addEjbClassFields(List<TransportEditField> fields) {

        // EJB client jar file
        fields.add(getClientJarEditField(null));

        // EJB home interface
        fields.add(getEjbHomeEditField(null, null));

        // Remote interface
        fields.add(getEjbObjectEditField(null));
    }


    /**
     * Appends the EJB fields for a service, loading classes as needed, and stops early at the
     * first step that fails, so the form shows only the fields that could be filled. It sets
     * _ejbHomeClass, _ejbRemoteClass and _ejbObjectModel along the way.
     */
    private void addEjbClassFields(List<TransportEditField> fields, EjbServiceType ejbSvcType) {

        // EJB client jar file
        String clientJarRef = ejbSvcType.getClientJar().getRef();
        // The client jar field always comes first, so the user can correct a bad reference even if
        // loading fails.
        fields.add(getClientJarEditField(clientJarRef));

        // A cached client loader is reused; updateEditPage keeps it when only the home class
        // changes.
        if (_ejbClientClassLoader == null) {
            try {
                _ejbClientClassLoader = EjbConstants.getClientClassLoader(clientJarRef, _uiCtx.getLocale());
            } catch(Exception e) {
                // On failure the home and remote fields are added empty and nothing after them, so
                // no converter or WSDL fields appear.
                fields.add(getEjbHomeEditField(null, null));
                fields.add(getEjbObjectEditField(null));
                return; // error: client jar file not set or doesn't exist
            }
        }

        // EJB converter jar file
        ArchiveRef jarRef = ejbSvcType.getConverterJar();
        // A missing converter jar shows as an empty field.
        String convJarRef = jarRef == null ? "" : jarRef.getRef();
        fields.add(getConverterJarEditField(convJarRef));

        // The converter loader is built from both the client jar and the converter jar, and only
        // when a converter jar is set and no loader is cached.
        if (jarRef != null && _ejbConvClassLoader == null) {
            try {
                _ejbConvClassLoader = EjbConstants.getConverterClassLoader(clientJarRef, convJarRef, _uiCtx.getLocale());
            } catch(Exception e) {
                // When the converter loader cannot be built the form ends after the converter
                // field, with no home, remote or WSDL fields.
                return; // error: converter jar file doesn't exist
            }
        }
        // Use client classloader as a fallback
        EjbClassloader ejbLoader = _ejbConvClassLoader == null ?
                _ejbClientClassLoader :
                _ejbConvClassLoader;

        // EJB home interface
        List<Class> ejbHomes = ejbLoader.getEjbHomeClasses();
        // A jar with no home interfaces gets empty home and remote fields and no WSDL section.
        if (ejbHomes.isEmpty()) {
            fields.add(getEjbHomeEditField(null, null));
            fields.add(getEjbObjectEditField(null));
            return; // error: home interface not found
        }

        // The configured home class name is matched against the loaded homes; a blank or unknown
        // name selects the first one, for example homes [A, B] with name "B" picks B, and with ""
        // picks A.
        EjbClassType ejbClassType = ejbSvcType.getEjbHome();
        String classname = ejbClassType == null ?
                null :
                ejbClassType.getClassname();
        // Cleared first so a match from an earlier build cannot survive when the name no longer
        // matches.
        _ejbHomeClass = null;

        for (Class c : ejbHomes) {
            if (c.getName().equals(classname)) {
                _ejbHomeClass = c;
                break;
            }
        }
        if (_ejbHomeClass == null) {
            _ejbHomeClass = ejbHomes.get(0);
        }

        // The select lists every home found, with the chosen one selected.
        fields.add(getEjbHomeEditField(ejbHomes, _ejbHomeClass));

        // EJB object interface
        _ejbRemoteClass = ejbLoader.getEjbObjectClass(_ejbHomeClass);
        // The remote field is added even when no remote interface is found, and then shows an
        // empty value.
        fields.add(getEjbObjectEditField(_ejbRemoteClass));

        // Without a remote interface the WSDL fields cannot be built, so the form ends here.
        if (_ejbRemoteClass == null)
            return; // error: object interface not found

        // Create the object model;
        _ejbObjectModel = new EjbObjectModel(_ejbClientClassLoader, _ejbConvClassLoader, _ejbHomeClass, _ejbRemoteClass);
        // The model is filled from the service element, which supplies the namespace, style,
        // encoding and method settings shown below.
        _ejbObjectModel.load(ejbSvcType);

        // WSDL NS
        fields.add(getWsdlTargetNamespaceEditField(_ejbObjectModel));

        // WSDL Style
        fields.add(getWsdlStyleEditField(_ejbObjectModel));

        // WSDL Encoding
        fields.add(getWsdlEncodingEditField(_ejbObjectModel));

        // EJB object methods
        TransportEditField field = getWsdlBindingEditField(_ejbObjectModel);

        // The methods table is null when the model has no methods, and is then left out.
        if (field != null) {
            fields.add(field);
        }
    }

   /**
    * Rebuilds the edit page fields after a field change (EjbUIBinding specific).
    * @param fields    the EDIT page fields
    * @param name  the ID of the field changed.
    * @return the modified edit page fields.
    *
    * @throws TransportException
    *
    */
    public TransportEditField[] updateEditPage(TransportEditField[] fields, String name)
        throws TransportException {

        // Update based on the field
        Map<String, TransportUIFactory.TransportUIObject> objectMap = TransportEditField.getObjectMap(fields);

        // A client jar change rebuilds everything after the two header fields, because the
        // classes, the model and the WSDL settings all depend on the jar.
        if (FIELD_IFC_CLIENT_JAR.equals(name)) {
            List<TransportEditField> fieldList = new ArrayList<TransportEditField>();
            // Add the header fields
            fieldList.add(fields[0]);
            // Keeps the service account and transaction fields, which must be the first two fields
            // of the form.
            fieldList.add(fields[1]);

            // Get The JarFile name
            String clientJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CLIENT_JAR);
            String convJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CONVERTER_JAR);

            EjbServiceType ejbSvcType = EjbServiceType.Factory.newInstance();

            // A temporary service element is built from the current form values and run through
            // the same path as a stored configuration; the home class is not copied, so the first
            // home in the new jar is picked.
            ejbSvcType.addNewClientJar().setRef(clientJarRef == null ? "" : clientJarRef);
            // Blank or whitespace-only converter jar values are treated as no converter jar.
            if (convJarRef != null && convJarRef.trim().length() > 0) {
                ejbSvcType.addNewConverterJar().setRef(convJarRef);
            }
            setWsdlConfig(objectMap, ejbSvcType);

            // Both class loaders are dropped so the new jar is loaded.
            resetCache(true);

            // Rebuilds the fields after the two header fields from the temporary service element.
            addEjbClassFields(fieldList, ejbSvcType);

            return fieldList.toArray(new TransportEditField[fieldList.size()]);

        } else if (FIELD_IFC_HOME_CLASS.equals(name)) {
            List<TransportEditField> fieldList = new ArrayList<TransportEditField>();
            // Add the header fields
            fieldList.add(fields[0]);
            fieldList.add(fields[1]);

            // Get The JarFile name
            String clientJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CLIENT_JAR);
            // The selected home name goes into the temporary service element, so addEjbClassFields
            // selects it if the jar still contains it.
            String ejbHomeName = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_HOME_CLASS);
            String convJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CONVERTER_JAR);

            EjbServiceType ejbSvcType = EjbServiceType.Factory.newInstance();

            ejbSvcType.addNewClientJar().setRef(clientJarRef == null ? "" : clientJarRef);
            ejbSvcType.addNewEjbHome().setClassname(ejbHomeName == null ? "" : ejbHomeName);
            if (convJarRef != null && convJarRef.trim().length() > 0) {
                ejbSvcType.addNewConverterJar().setRef(convJarRef);
            }
            setWsdlConfig(objectMap, ejbSvcType);

            // Only the classes and model are reset; the jar loaders stay cached because neither
            // jar changed.
            resetCache(false);

            addEjbClassFields(fieldList, ejbSvcType);

            return fieldList.toArray(new TransportEditField[fieldList.size()]);

        } else if (FIELD_IFC_CONVERTER_JAR.equals(name)) {
            List<TransportEditField> fieldList = new ArrayList<TransportEditField>();
            // Add the header fields
            fieldList.add(fields[0]);
            fieldList.add(fields[1]);

            // Get The JarFile name
            String clientJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CLIENT_JAR);
            String ejbHomeName = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_HOME_CLASS);
            // Like the home change, but the selected home is kept while both loaders are reset so
            // the new converter jar is loaded.
            String convJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CONVERTER_JAR);

            EjbServiceType ejbSvcType = EjbServiceType.Factory.newInstance();

            ejbSvcType.addNewClientJar().setRef(clientJarRef == null ? "" : clientJarRef);
            ejbSvcType.addNewEjbHome().setClassname(ejbHomeName == null ? "" : ejbHomeName);
            if (convJarRef != null && convJarRef.trim().length() > 0) {
                ejbSvcType.addNewConverterJar().setRef(convJarRef);
            }
            setWsdlConfig(objectMap, ejbSvcType);

            resetCache(true);

            addEjbClassFields(fieldList, ejbSvcType);

            return fieldList.toArray(new TransportEditField[fieldList.size()]);
        }

        // Changes to any other field leave the form as it is.
        return fields;
    }

    /**
     * Copies the WSDL namespace, style and encoding from the form into the service element so a
     * rebuild keeps what the user chose.
     */
    private void setWsdlConfig(Map<String, TransportUIFactory.TransportUIObject> objectMap, EjbServiceType ejbSvcType) {
        String value = TransportUIFactory.getStringValue(objectMap, FIELD_WSDL_TNS);
        // A missing or blank namespace falls back to the model's default namespace; whatever is
        // kept is trimmed.
        if (value == null || value.trim().length() == 0)
            value  = EjbObjectModel.DEFAULT_TNS;
        ejbSvcType.setTargetNamespace(value.trim());

        value = TransportUIFactory.getStringValue(objectMap, FIELD_WSDL_STYLE);
        // An unknown or missing style value becomes document-wrapped; likewise below, anything
        // other than the encoded value becomes literal.
        ejbSvcType.setStyle(EjbUIBinding.getServiceStyle(value));

        value = TransportUIFactory.getStringValue(objectMap, FIELD_WSDL_ENCODING);
        ejbSvcType.setEncoding(EjbUIBinding.getServiceEncoding(value));
    }

    /**
     * Builds the client jar browser box, showing an empty value when no reference is given.
     */
    private TransportEditField getClientJarEditField(String ref) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        // UIObject
        uiObject = TransportUIFactory.createBrowserTextBox(ref == null ? "" : ref, 40, "Archive", true);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_IFC_CLIENT_JAR,
                                        EjbText.LABEL_IFC_CLIENT_JAR.get(_uiCtx.getLocale()),
                                        "", true, uiObject);
        return field;
    }

    /**
     * Builds the home interface select; option value and label are both the fully qualified class
     * name.
     */
    private TransportEditField getEjbHomeEditField(List<Class> ejbHomes, Class ejbHome) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;
        TransportUIFactory.Option[] options;

        // No homes gives an empty option list, as used before a jar has loaded.
        if (ejbHomes == null || ejbHomes.isEmpty()) {
            options =  new  TransportUIFactory.Option[0];
        } else {
            options =  new  TransportUIFactory.Option[ejbHomes.size()];

            for (int i = 0; i < options.length; ++i) {
                String name = ejbHomes.get(i).getName();
                // Option order follows the order the loader returned the homes in.
                options[i] = new TransportUIFactory.Option(name, name);
            }
        }

        // UIObject
        uiObject = TransportUIFactory.createSelectObject(options, ejbHome == null ? "" : ejbHome.getName(), 0, true);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_IFC_HOME_CLASS,
                                        EjbText.LABEL_IFC_HOME_CLASS.get(_uiCtx.getLocale()),
                                        "", true, uiObject);
        return field;
    }

    /**
     * Builds the remote interface text box; a null class shows an empty value.
     */
    private TransportEditField getEjbObjectEditField(Class ejbObject) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        // UIObject
        uiObject = TransportUIFactory.createTextBox(ejbObject == null ? "" : ejbObject.getName(), 40, true);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_IFC_OBJECT_CLASS,
                                        EjbText.LABEL_IFC_REMOTE_CLASS.get(_uiCtx.getLocale()),
                                        "", true, uiObject);
        return field;
    }

    /**
     * Builds the converter jar browser box; unlike the client jar field it is created with the
     * flag set to false.
     */
    private TransportEditField getConverterJarEditField(String ref) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        // UIObject
        uiObject = TransportUIFactory.createBrowserTextBox(ref == null ? "" : ref, 40, "Archive", true);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_IFC_CONVERTER_JAR,
                                        EjbText.LABEL_IFC_CONVERTER_JAR.get(_uiCtx.getLocale()),
                                        "", false, uiObject);
        return field;
    }

    /**
     * The namespace box starts with the model's current namespace.
     */
    private TransportEditField getWsdlTargetNamespaceEditField(EjbObjectModel model) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        String tns = model.getTargetNamespace();

        // UIObject
        uiObject = TransportUIFactory.createTextBox(tns);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_WSDL_TNS, EjbText.LABEL_WSDL_TNS.get(_uiCtx.getLocale()),
            "", true, uiObject);
        return field;
    }

    /**
     * Offers document-wrapped and RPC styles; the model's style picks the selected option, with
     * null meaning document-wrapped.
     */
    private TransportEditField getWsdlStyleEditField(EjbObjectModel model) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;
        TransportUIFactory.Option[] options;

        String style = getServiceStyleId(model.getStyle());

        // Only two styles are offered here, although getServiceStyle accepts any value.
        options =  new  TransportUIFactory.Option[2];

        options[0] = new TransportUIFactory.Option(PROP_WSDL_STYLE_DOC_WRAP, EjbText.LABEL_WSDL_STYLE_DOCWRAP.get(_uiCtx.getLocale()));
        options[1] = new TransportUIFactory.Option(PROP_WSDL_STYLE_RPC, EjbText.LABEL_WSDL_STYLE_RPC.get(_uiCtx.getLocale()));

        // UIObject
        uiObject = TransportUIFactory.createSelectObject(options,
            style, 1, false);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_WSDL_STYLE, EjbText.LABEL_WSDL_STYLE.get(_uiCtx.getLocale()),
            "", false, uiObject);
        return field;
    }

    /**
     * Offers literal and encoded; the model's encoding picks the selected option, with null
     * meaning literal.
     */
    private TransportEditField getWsdlEncodingEditField(EjbObjectModel model) {
        TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;
        TransportUIFactory.Option[] options;

        String encoding = getServiceEncodingId(model.getEncoding());

        options =  new  TransportUIFactory.Option[2];

        options[0] = new TransportUIFactory.Option(PROP_WSDL_ENCODING_LITERAL, EjbText.LABEL_WSDL_ENCODING_LITERAL.get(_uiCtx.getLocale()));
        options[1] = new TransportUIFactory.Option(PROP_WSDL_ENCODING_ENCODED, EjbText.LABEL_WSDL_ENCODING_ENCODED.get(_uiCtx.getLocale()));

        // UIObject
        uiObject = TransportUIFactory.createSelectObject(options,
            encoding, 1, false);

        // Edit Field
        field = TransportUIFactory.createEditField(FIELD_WSDL_ENCODING, EjbText.LABEL_WSDL_ENCODING.get(_uiCtx.getLocale()),
            "", false, uiObject);
        return field;
    }

    /**
     * Builds one expandable row per remote method, holding its operation name and, when present,
     * parameter and return tables; the row's checked state is the inverse of the method's excluded
     * flag.
     */
    private TransportEditField getWsdlBindingEditField(EjbObjectModel model) {
         TransportEditField field;
        TransportUIFactory.TransportUIObject uiObject;

        List<TransportUIFactory.ExpandableRowObject> tableRows = new ArrayList<TransportUIFactory.ExpandableRowObject>();

        // Each method gets its own field list, which becomes the content of its row.
        for (EjbObjectMethod m : model.getMethods()) {
            List<TransportEditField> fields = new ArrayList<TransportEditField>();

            // Operation
            uiObject = TransportUIFactory.createTextBox(m.getOperation());

            // Edit Field
            field = TransportUIFactory.createEditField(FIELD_WSDL_IFC_OPERATION, EjbText.LABEL_WSDL_IFC_OPERATION.get(_uiCtx.getLocale()),
                "", true, uiObject);
            fields.add(field);

            // Parameter details
            if (m.getParameters().length > 0) {
                // The parameter table appears only for methods that take parameters.
                uiObject = getWsdlParameterTable(m.getParameters());

                field = TransportUIFactory.createEditField(FIELD_WSDL_IFC_PARAMS, EjbText.LABEL_WSDL_IFC_PARAMETERS.get(_uiCtx.getLocale()),
                    "", true, uiObject);
                fields.add(field);
            }

            // Return details
            if (m.getReturnType() != null) {
                // The return type is shown in the same table layout as a one-row table; void
                // methods get no return table.
                uiObject = getWsdlParameterTable(new EjbObjectParameter[] { m.getReturnType() });

                field = TransportUIFactory.createEditField(FIELD_WSDL_IFC_RETURN, EjbText.LABEL_WSDL_IFC_RETURN.get(_uiCtx.getLocale()),
                    "", true, uiObject);
                fields.add(field);
            }

            // Row
            TransportUIFactory.ExpandableRowObject row = new TransportUIFactory.ExpandableRowObject(!m.isExcluded(), m.getName(), fields);
            // The row is labelled with the method name, while the operation name is edited in its
            // text box.
            tableRows.add(row);
        }

        // Field
        if (tableRows.isEmpty()) {
            // Returning null lets addEjbClassFields skip the table when the interface has no
            // methods.
            return null;
        } else {
            // All method rows go into one expandable table under the interface field ID.
            uiObject = new TransportUIFactory.ExpandableTableObject(tableRows, "");
            field = TransportUIFactory.createEditField(FIELD_WSDL_IFC, EjbText.LABEL_WSDL_IFC.get(_uiCtx.getLocale()),
                "", uiObject);
            return field;
        }
    }

    /**
     * Builds a three-column table of type, editable name and converter select, one row per
     * parameter in array order.
     */
    private TransportUIFactory.SimpleTableObject getWsdlParameterTable(EjbObjectParameter[] ejbParams)  {
        String[] headers = new String[] {
                EjbText.LABEL_WSDL_IFC_PARAM_TYPE.get(_uiCtx.getLocale()),
                EjbText.LABEL_WSDL_IFC_PARAM_NAME.get(_uiCtx.getLocale()),
                EjbText.LABEL_WSDL_IFC_PARAM_CONVERTER.get(_uiCtx.getLocale())
        };
        // Sized to the parameter count, which is also the number of rows.
        List<TransportUIFactory.SimpleRowObject> rows = new ArrayList<TransportUIFactory.SimpleRowObject>(ejbParams.length);

        for (EjbObjectParameter ejbParam : ejbParams) {
            // The type column is plain text, not editable.
            String name = EjbConstants.getJavaName(ejbParam.getType(), false);
            TransportUIFactory.SimpleCell typeCell = new TransportUIFactory.SimpleCell(name);

            TransportUIFactory.TransportUIObject uiObject = TransportUIFactory.createTextBox(ejbParam.getName());
            TransportUIFactory.SimpleCell nameCell = new TransportUIFactory.SimpleCell(uiObject);

            List<Class> converters = ejbParam.getConverters();
            // Converter options start with a blank entry, so two converters give three options,
            // and options[i] holds converter i - 1.
            if (converters != null && !converters.isEmpty()) {
                TransportUIFactory.Option[] options = new TransportUIFactory.Option[converters.size() + 1];
                options[0] = new TransportUIFactory.Option("", "");
                for (int i = 1; i < options.length; ++i) {
                    Class c = converters.get(i - 1);
                    String converterName = EjbConstants.getJavaName(c, true);
                    options[i] = new TransportUIFactory.Option(c.getName(), converterName);
                }
                // The parameter's current converter is pre-selected by class name; none leaves the
                // selection null.
                Class c = ejbParam.getConverter();
                String selected = c == null ? null : c.getName();

                uiObject = TransportUIFactory.createSelectObject(options, selected, 0, false);
            } else {
                // A parameter with no converters still gets an empty select so every row has three
                // cells.
                uiObject = TransportUIFactory.createSelectObject(new TransportUIFactory.Option[0], null, 0, false);
            }

            TransportUIFactory.SimpleCell converterCell = new TransportUIFactory.SimpleCell(uiObject);

            TransportUIFactory.SimpleRowObject row = new TransportUIFactory.SimpleRowObject(new TransportUIFactory.SimpleCell[]
                {typeCell, nameCell, converterCell});
            rows.add(row);
        }

        return TransportUIFactory.createSimpleTableObject(headers, rows);
    }

   /**
    * Extracts the <code>XmlObject</code> (<code>EjbEndpointConfiguration</code> document) from the
    * EDIT form.
    * @param fields the HTML form fields.
    * @return the extracted XmlObject.
    * @throws TransportException
    */
    public XmlObject getProviderSpecificConfiguration(TransportEditField[] fields)
        throws TransportException {

        // Builds a new configuration from the submitted fields alone; only the method settings
        // come through the cached object model.
        Map<String, TransportUIFactory.TransportUIObject> objectMap = TransportEditField.getObjectMap(fields);

        // A new document is created each time, and its service element is filled below.
        EjbEndpointConfiguration ejbConfig = EjbEndpointConfiguration.Factory.newInstance();
        EjbServiceType ejbSvcType = ejbConfig.addNewService();

        // Get The unique Id
        ejbConfig.setId(Long.toString(System.currentTimeMillis()));

        // Get The Service Account
        String ref = TransportUIFactory.getStringValue(objectMap, FIELD_SEC_ACCOUNT);
        // The security element is written only for a non-blank account, which getViewPage then
        // shows as no account.
        if (ref != null && ref.trim().length() > 0) {
            EjbEndpointConfiguration.Security security = ejbConfig.addNewSecurity();
            security.addNewServiceAccount().setRef(ref.trim());
        }

        // Transaction supports
        boolean supports = TransportUIFactory.getBooleanValue(objectMap, FIELD_TX_SUPPORT);
        // The transaction element is written only when transactions are switched off; readers
        // treat its absence as supported.
        if (!supports) {
            ejbConfig.addNewTransaction().setSupports(false);
        }

        // Get The JarFile name
        String clientJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CLIENT_JAR);
        // The client jar reference is stored exactly as submitted, without trimming, unlike the
        // account and converter jar.
        ejbSvcType.addNewClientJar().setRef(clientJarRef);

        // Get The Converter JarFile name
        String convJarRef = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_CONVERTER_JAR);
        // A blank converter jar leaves the element out, so the runtime falls back to the client
        // jar.
        if (convJarRef != null && convJarRef.trim().length() > 0) {
            ejbSvcType.addNewConverterJar().setRef(convJarRef.trim());
        }

        // Get the Home Interface class name
        String homeClassName = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_HOME_CLASS);
        // Home and remote class names are copied as submitted.
        ejbSvcType.addNewEjbHome().setClassname(homeClassName);

        // Get the Object Interface class name
        String objectClassName = TransportUIFactory.getStringValue(objectMap, FIELD_IFC_OBJECT_CLASS);
        ejbSvcType.addNewEjbObject().setClassname(objectClassName);

        // Get the object methods
        _ejbObjectModel.load(objectMap);
        // The cached model is first updated from the submitted method fields, then writes the
        // method settings into the service element; it must have been built by an earlier form
        // build.
        _ejbObjectModel.createXmlConfig(ejbSvcType);

        return ejbConfig;
    }

    /**
     * Returns the binding info from the last provider form validation, or throws a localized error
     * when none is held.
     */
    public SelfDescribedBindingTypeInfo getBindingInfo() throws TransportException {
        if (_bindingInfo == null) {
            String msg = EjbText.ERROR_WSDL_NO_MODEL.get(_uiCtx.getLocale());
            throw new TransportException(msg);
        }

        return _bindingInfo;
    }

    /**
     * Clearing all also drops both class loaders, forcing the jars to be reloaded; otherwise only
     * the classes, model and binding info are cleared.
     */
    private void resetCache(boolean all) {

        if (all) {
            _ejbClientClassLoader = null;
            _ejbConvClassLoader = null;
        }
        _ejbRemoteClass = null;
        _ejbHomeClass = null;
        _ejbObjectModel = null;
        _bindingInfo = null;
    }

    /**
     * Null and document-wrapped both map to the document-wrapped label; any other style shows the
     * RPC label.
     */
    private String getServiceStyleLabel(ServiceStyleChoice.Enum style) {
        if (style == null || style == ServiceStyleChoice.DOCUMENT_WRAPPED) {
            return EjbText.LABEL_WSDL_STYLE_DOCWRAP.get(_uiCtx.getLocale());
        } else {
            return EjbText.LABEL_WSDL_STYLE_RPC.get(_uiCtx.getLocale());
        }
    }

    /**
     * Same mapping as the label method, but gives the select's option value.
     */
    private String getServiceStyleId(ServiceStyleChoice.Enum style) {
        if (style == null || style == ServiceStyleChoice.DOCUMENT_WRAPPED) {
            return PROP_WSDL_STYLE_DOC_WRAP;
        } else {
            return PROP_WSDL_STYLE_RPC;
        }
    }

    /**
     * Only "rpc" maps to RPC; null, "doc" or any other value maps to document-wrapped.
     */
    public static ServiceStyleChoice.Enum getServiceStyle(String id) {
        if (PROP_WSDL_STYLE_RPC.equals(id)) {
            return ServiceStyleChoice.RPC;
        } else {
            return ServiceStyleChoice.DOCUMENT_WRAPPED;
        }
    }

    /**
     * Null and literal both give the literal label; any other encoding gives the encoded label.
     */
    private String getServiceEncodingLabel(ServiceEncodingChoice.Enum encoding) {
        if (encoding == null || encoding == ServiceEncodingChoice.LITERAL) {
            return EjbText.LABEL_WSDL_ENCODING_LITERAL.get(_uiCtx.getLocale());
        } else {
            return EjbText.LABEL_WSDL_ENCODING_ENCODED.get(_uiCtx.getLocale());
        }
    }

    /**
     * Same mapping as the label method, but gives the select's option value.
     */
    private String getServiceEncodingId(ServiceEncodingChoice.Enum encoding) {
        if (encoding == null || encoding == ServiceEncodingChoice.LITERAL) {
            return PROP_WSDL_ENCODING_LITERAL;
        } else {
            return PROP_WSDL_ENCODING_ENCODED;
        }
    }

    /**
     * Only "encoded" maps to encoded; null or any other value maps to literal.
     */
    public static ServiceEncodingChoice.Enum getServiceEncoding(String id) {
        if (PROP_WSDL_ENCODING_ENCODED.equals(id)) {
            return ServiceEncodingChoice.ENCODED;
        } else {
            return ServiceEncodingChoice.LITERAL;
        }
    }
}

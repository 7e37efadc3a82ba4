package com.bea.wli.sb.transports.ejb;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The transport's messages and UI labels. Each constant names a key in the EjbText properties
 * bundle next to this class; the text is a MessageFormat pattern whose arguments ({0}, {1}, ...)
 * are the ones passed to get or toString. A null locale means the default locale, and a locale
 * without its own bundle falls back to the default one.
 */
public enum EjbText
{
    ERROR_BINDING_NO_ENDPOINT,
    ERROR_BINDING_UNEX_CREATE,
    ERROR_CLASS_INVALID_HOME,
    ERROR_CLASS_INVALID_HOME2,
    ERROR_CLASS_NOT_EXIT,
    ERROR_ENTRY_INVALID_JAR,
    ERROR_GENERATE_DEBUG,
    ERROR_GENERATE_EJB_BIZ_SERV,
    ERROR_GENERATE_WSDL,
    ERROR_INVALID_REF,
    ERROR_JAR_NOT_EXIST,
    ERROR_SENDER_DATA_ACCESS,
    ERROR_SENDER_INV_METADATA,
    ERROR_SENDER_JNDI_CTX_ERROR,
    ERROR_SENDER_NOT_SUPPORTED,
    ERROR_SENDER_NO_CREDENTIALS,
    ERROR_SENDER_NO_ENDPOINT,
    ERROR_SENDER_NO_PAYLOAD,
    ERROR_SENDER_TRF_PAYLOAD,
    ERROR_SENDER_TX_CANNOT_CREATE,
    ERROR_SENDER_URI_INVALID,
    ERROR_UNEX_NO_REMOTE_CLASS,
    ERROR_UNEX_PVD_CONFIG,
    ERROR_URI_EMPTY,
    ERROR_URI_EMPTY_JNDI,
    ERROR_URI_INV_FORMAT,
    ERROR_URI_NONE,
    ERROR_URI_PROVIDER_UNKNOWN,
    ERROR_WSDL_CONVERTER_UNKNOWN,
    ERROR_WSDL_DUPLICATE_ARG,
    ERROR_WSDL_DUPLICATE_OPERATION,
    ERROR_WSDL_INVALID_ARG,
    ERROR_WSDL_INVALID_OPERATION,
    ERROR_WSDL_INVALID_TNS,
    ERROR_WSDL_NO_MODEL,
    ERROR_WSDL_NO_OPERATION,
    ERROR_WSDL_RPC_WITH_XBEAN,
    ERROR_WSDL_TAMPERED,

    LABEL_IFC_CLIENT_JAR,
    LABEL_IFC_CONVERTER_JAR,
    LABEL_IFC_HOME_CLASS,
    LABEL_IFC_REMOTE_CLASS,
    LABEL_SEC_ACCOUNT,
    LABEL_TX_SUPPORT,
    LABEL_TX_SUPPORT_NO,
    LABEL_TX_SUPPORT_YES,
    LABEL_WSDL_BINDING,
    LABEL_WSDL_ENCODING,
    LABEL_WSDL_ENCODING_ENCODED,
    LABEL_WSDL_ENCODING_LITERAL,
    LABEL_WSDL_IFC,
    LABEL_WSDL_IFC_OPERATION,
    LABEL_WSDL_IFC_PARAMETERS,
    LABEL_WSDL_IFC_PARAM_CONVERTER,
    LABEL_WSDL_IFC_PARAM_NAME,
    LABEL_WSDL_IFC_PARAM_TYPE,
    LABEL_WSDL_IFC_RETURN,
    LABEL_WSDL_STYLE,
    LABEL_WSDL_STYLE_DOCWRAP,
    LABEL_WSDL_STYLE_RPC,
    LABEL_WSDL_TNS;

    private static final String BUNDLE = "com.bea.wli.sb.transports.ejb.EjbText";

    // Only .properties files are looked up: the bundle shares its name with this class, which is
    // not a ResourceBundle.
    private static final ResourceBundle.Control CONTROL =
        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /** The text in the default locale. */
    public String get()
    {
        return get(null);
    }

    /** The text in the given locale (null means the default locale). */
    public String get(Locale locale)
    {
        return get(locale, new Object[0]);
    }

    /** The text in the given locale (null: the default one), with the arguments filled in. */
    public String get(Locale locale, Object... args)
    {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        ResourceBundle bundle =
            ResourceBundle.getBundle(BUNDLE, locale, EjbText.class.getClassLoader(), CONTROL);
        return new MessageFormat(bundle.getString(name()), locale).format(args);
    }

    /** The text in the default locale. */
    @Override
    public String toString()
    {
        return get();
    }

    /** The text in the default locale, with its arguments filled in. */
    public String toString(Object... args)
    {
        return get(null, args);
    }
}

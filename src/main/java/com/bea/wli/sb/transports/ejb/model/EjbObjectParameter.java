package com.bea.wli.sb.transports.ejb.model;

import com.bea.wli.sb.transports.ejb.EjbConstants;
import com.bea.wli.sb.transports.ejb.EjbParamType;
import com.bea.wli.sb.transports.ejb.EjbText;
import com.bea.wli.sb.transports.ejb.EjbUIBinding;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Represents a method parameter (including return type) in the EJB object UI Model
 */
public class EjbObjectParameter {
	private EjbClassloader _ejbClassLoader;
	
	/** The parameter type */
	private Class _type;
	/** The parameter's index (or -1 for return type) */
	private int _index;
	/** The parameter's name (or <code>null</code> for default name) */
	private String _name; 
	/** The parameter's type converter (or <code>null</code> if no converter) */
	private Class  _converter;

	/** 
	 * Creates a new EJB object parameter
	 * @param loader the classloader used to look up type converters
	 * @param type  the parameter type
	 * @param index the parameter index (or -1 for return type)
	 */
    EjbObjectParameter(EjbClassloader loader, Class type, int index) {
    	_ejbClassLoader = loader;
    	_type = type;
    	_index = index;
    }
    
    public Class getType()
    	{ return _type; }
    
    public String getName() {
    	// Default names are "return" for index -1 and "arg" plus the index otherwise, e.g. index 2
    	// gives "arg2". The result is never null.
    	return _name == null ? (_index == -1 ? "return" : "arg" + _index) : _name;
    }
    
    public Class getConverter()
    	{ return _converter; }

    public List<Class> getConverters() { 
    	// The flag is true for parameters and false for the return type. The same rule applies in
    	// validate and load.
    	return _ejbClassLoader.getTypeConverters(_type, _index != -1);
    }
    
    public void load(TransportUIFactory.SimpleRowObject rowObject) {
    	TransportUIFactory.SimpleCell[] cells = rowObject.getCells();
    	
    	// get name field
    	TransportUIFactory.TextBoxObject textObject = (TransportUIFactory.TextBoxObject) cells[1].getUIObject();
    	_name = EjbObjectUtils.nullify(textObject.getValue());

    	// get converter field
    	TransportUIFactory.SelectObject selectObject = (TransportUIFactory.SelectObject) cells[2].getUIObject();
    	String converter = EjbObjectUtils.nullify(selectObject.getSelectedValue());
    	_converter = null;
    	if (converter != null) {
    		List<Class> converters = getConverters();
    		// Without a break, the last class with a matching name wins. A selected name matching
    		// none leaves _converter null and raises no error here.
    		for (Class c : converters) {
    			if (converter.equals(c.getName())) {
    				_converter = c;
    			}
    		}
    	}
    }

    public void validate(List<TransportUIError> errors, Locale locale) {
    	// validate name
    	if (!EjbObjectUtils.isValidNCName(getName())) {
			String msg = EjbText.ERROR_WSDL_INVALID_ARG.get(locale, getName());
        	errors.add(new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg));
    	}
    	
    	// validate converter
    	if (_converter != null) {
    		List<Class> converters = (_index == -1 ? 
    				_ejbClassLoader.getTypeConverters(_type, false) :
    				_ejbClassLoader.getTypeConverters(_type, true));
    				
    		// The list is fetched again, so a converter no longer offered for this type is
    		// reported.
    		if (converters == null || !converters.contains(_converter)) {
    			String msg = EjbText.ERROR_WSDL_CONVERTER_UNKNOWN.get(locale, _converter.getName());
    	    	errors.add(new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg));
    		}
    	}
    }
    
    /** Returns <code>true</code> if this parameter uses a XBean type */
    public boolean hasXBean() {
    	Class c = _type;
    	if (_converter != null) {
    		Method m = EjbClassloader.getTypeConversionMethod(_converter);
       		// The XBean check uses the converter's side of the conversion. For the return value
       		// that is the converter's return type; for a parameter it is its first argument type.
       		c = (_index == -1 ? m.getReturnType() : m.getParameterTypes()[0]);
    	}
    	return EjbConstants.isXBean(c);
    }
    
    public void createXmlConfig(EjbParamType ejbParamType) {
    	ejbParamType.setName(getName());
    	ejbParamType.setType(_type.getName());
    	if (_converter != null) {
    		ejbParamType.setConverter(_converter.getName());
    	}
    }

    public boolean load(EjbParamType ejbParamType) {
    	boolean success = true;

    	// set type
    	if (!_type.getName().equals(ejbParamType.getType())) {
    		// type is different than in EJB object class
    		success = false;
    	}
    	
    	// set param name (mandatory)
    	_name = EjbObjectUtils.nullify(ejbParamType.getName());
    	if (_name == null) {
    		success = false;
    	}
    	
    	// set converter (optional)
    	_converter = null;
    	String converter = EjbObjectUtils.nullify(ejbParamType.getConverter());
    	if (converter != null) {
    		List<Class> converters = (_index == -1 ? 
    				_ejbClassLoader.getTypeConverters(_type, false) :
    				_ejbClassLoader.getTypeConverters(_type, true));
    		// This returns at once; _converter has already been reset to null.
    		if (converters == null)
    			// converter is unknown
    			return false;
    		
    		for (Class c : converters) {
    			if (c.getName().equals(converter)) {
    				_converter = c;
    				break;
    			}
    		}
    		if (_converter == null) {
    			// unknown converter
    			success = false;
    		}	
    	}
    	
    	return success;
    }
   
}

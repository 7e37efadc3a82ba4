/*
 * Models one EJB remote method for the transport: its reflected Method, an EjbObjectParameter for
 * each argument and for a non-void return, plus user settings for operation name and exclusion.
 * The settings are filled either from a UI row through load(ExpandableRowObject) or from saved
 * configuration through load(EjbMethodType), and createXmlConfig writes them back. validate
 * appends errors to a list instead of throwing. JwsGenerator reads the operation name, exclusion
 * flag, parameters and return type to emit the web method.
 */
package com.bea.wli.sb.transports.ejb.model;

import com.bea.wli.sb.transports.ejb.EjbMethodType;
import com.bea.wli.sb.transports.ejb.EjbText;
import com.bea.wli.sb.transports.ejb.EjbUIBinding;
import com.bea.wli.sb.transports.ui.TransportEditField;
import com.bea.wli.sb.transports.ui.TransportUIError;
import com.bea.wli.sb.transports.ui.TransportUIFactory;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EjbObjectMethod {

  private Method _method;
  private String _operation;
  private boolean _excluded;
  private EjbObjectParameter[] _parameters;
  private EjbObjectParameter _return;

  /**
   * Parameters get their position as index and the return gets -1; a void method has a null
   * _return, which JwsGenerator treats as having no result.
   */
  EjbObjectMethod(EjbClassloader loader, Method m) {
    _method = m;

    Class[] parameters = m.getParameterTypes();
    _parameters = new EjbObjectParameter[parameters.length];
    for (int i = 0; i < _parameters.length; ++i) {
      _parameters[i] = new EjbObjectParameter(loader, parameters[i], i);
    }

    Class clazz = m.getReturnType();
    _return = (clazz == void.class ? null : new EjbObjectParameter(loader,
        clazz, -1));
  }

  public Method getMethod() {
    return (_method);
  }

  public String getName() {
    return (_method.getName());
  }

  /**
   * When no operation name is set, the Java method name is used.
   */
  public String getOperation() {
    return (_operation == null ? getName() : _operation);
  }

  public boolean isExcluded() {
    return (_excluded);
  }

  public EjbObjectParameter[] getParameters() {
    return (_parameters);
  }

  public EjbObjectParameter getReturnType() {
    return (_return);
  }

  /**
   * The row's fields are positional: field 0 is the operation text box, field 1 is the parameter
   * table if there are parameters, and the return table follows it. For example, a method with no
   * parameters but a return value has its return table at index 1, otherwise at index 2. Table
   * rows are matched to parameters by index.
   */
  public void load(TransportUIFactory.ExpandableRowObject rowObject) {

    List<TransportEditField> fields = rowObject.getFields();
    TransportEditField field;
    TransportUIFactory.TextBoxObject uiObject;

    // An unselected row means the method is excluded from the generated service.
    _excluded = !rowObject.isSelected();

    field = fields.get(0);
    uiObject = (TransportUIFactory.TextBoxObject) field.getObject();
    // If nullify gives null, getOperation falls back to the Java method name.
    _operation = EjbObjectUtils.nullify(uiObject.getValue());

    field = _parameters.length > 0 ? fields.get(1) : null;
    if (field != null) {

      TransportUIFactory.SimpleTableObject tableObject = (TransportUIFactory.SimpleTableObject) field.getObject();
      List<TransportUIFactory.SimpleRowObject> rows = tableObject.getRows();

      for (int i = 0; i < _parameters.length; ++i) {
        EjbObjectParameter param = _parameters[i];
        TransportUIFactory.SimpleRowObject rowObj = rows.get(i);
        param.load(rowObj);
      }
    }

    field = _return == null ? null : (_parameters.length == 0 ? fields.get(1)
        : fields.get(2));
    if (field != null) {

      TransportUIFactory.SimpleTableObject tableObject = (TransportUIFactory.SimpleTableObject) field.getObject();
      TransportUIFactory.SimpleRowObject rowObj = tableObject.getRows().get(0);
      _return.load(rowObj);
    }
  }

  /**
   * Checks the effective operation name, including the fallback, then each parameter. Problems are
   * appended to errors, so the caller sees all of them at once.
   */
  public void validate(List<TransportUIError> errors, Locale locale) {

    // Make sure the operation name is valid

    String operation = getOperation();
    String msg;
    TransportUIError error;

    if (!EjbObjectUtils.isValidNCName(operation)) {
      msg = EjbText.ERROR_WSDL_INVALID_OPERATION.get(locale, operation);
      error = new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg);
      errors.add(error);
    }

    // Validate each parameter and reject duplicate argument names

    Set<String> names = new HashSet<String>();
    for (EjbObjectParameter param : _parameters) {

      param.validate(errors, locale);
      // HashSet.add returns false for a repeat, so names "a", "b", "a" produce one duplicate
      // error, for "a".
      if (!names.add(param.getName())) {
        msg = EjbText.ERROR_WSDL_DUPLICATE_ARG.get(locale, param.getName());
        error = new TransportUIError(EjbUIBinding.FIELD_WSDL_IFC, msg);
        errors.add(error);
      }
    }
  }

  /**
   * True if any parameter or the return value reports an XBean.
   */
  public boolean hasXBean() {
    for (EjbObjectParameter param : _parameters) {
      if (param.hasXBean()) {
        return (true);
      }
    }
    if (_return != null) {
      return (_return.hasXBean());
    }
    return (false);
  }

  /**
   * Both the name and the full signature are stored, and the operation is written through
   * getOperation, so the fallback name is saved explicitly.
   */
  public void createXmlConfig(EjbMethodType ejbMethodType) {

    ejbMethodType.setName(getName());
    ejbMethodType.setSignature(EjbObjectUtils.getSignature(_method));
    ejbMethodType.setExclude(_excluded);
    ejbMethodType.setOperation(getOperation());

    for (EjbObjectParameter param : _parameters) {
      param.createXmlConfig(ejbMethodType.addNewParam());
    }

    if (_return != null) {
      _return.createXmlConfig(ejbMethodType.addNewReturn());
    }
  }

  /**
   * Applies saved settings and reports whether they matched this method. A name mismatch, missing
   * operation, differing parameter count or differing return presence gives false, but the values
   * that could be applied are still applied.
   */
  public boolean load(EjbMethodType ejbMethodType) {

    boolean success = true;

    if (!getName().equals(ejbMethodType.getName())) {
      success = false;
    }

    _operation = EjbObjectUtils.nullify(ejbMethodType.getOperation());
    if (_operation == null) {
      success = false;
    }

    // A missing exclude flag means the method is included.
    _excluded = ejbMethodType.isSetExclude() ? ejbMethodType.getExclude()
        : false;

    if (_parameters.length != ejbMethodType.sizeOfParamArray()) {
      success = false;
    } else {
      for (int i = 0; i < _parameters.length; ++i) {
        // &= does not short-circuit, so every parameter is loaded even after one fails.
        success &= _parameters[i].load(ejbMethodType.getParamArray(i));
      }
    }

    // Both sides having a return loads it; only one side having one is a mismatch; neither having
    // one leaves success unchanged.
    if (_return != null && ejbMethodType.isSetReturn()) {
      success &= _return.load(ejbMethodType.getReturn());
    } else if (_return != null || ejbMethodType.isSetReturn()) {
      success = false;
    }

    return (success);
  }
}

/*
 * Generates the Java source text of a JWS web-service class that fronts an EJB. generateJWS writes
 * the package, imports and class annotations, calls generateWsdlStyle for the @SOAPBinding line,
 * then calls generateJWSMethod for each method not marked excluded. Each generated method opens a
 * BaseJwsService helper, looks up the EJB home, and wraps the remote call and any type conversions
 * in a PrivilegedExceptionAction run through the helper. Everything is appended to one CodeGen
 * buffer whose indent level is shared by all three methods, so each indent must be matched by an
 * outdent. The buffer is created once per instance and never cleared, so every generateJWS call
 * returns all text that instance has emitted so far.
 */
package com.bea.wli.sb.transports.ejb.jwsgeneration;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.ejb.EjbConstants;
import com.bea.wli.sb.transports.ejb.ServiceEncodingChoice;
import com.bea.wli.sb.transports.ejb.ServiceStyleChoice;
import com.bea.wli.sb.transports.ejb.model.EjbClassloader;
import com.bea.wli.sb.transports.ejb.model.EjbObjectMethod;
import com.bea.wli.sb.transports.ejb.model.EjbObjectModel;
import com.bea.wli.sb.transports.ejb.model.EjbObjectParameter;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import weblogic.jws.Context;
import weblogic.jws.WLLocalTransport;
import weblogic.wsee.jws.JwsContext;

public class JwsGenerator {

  /**
   * Shared output buffer and indentation state; generateJWSMethod relies on the class body already
   * being indented one level when it starts.
   */
  private CodeGen _out = new CodeGen();

  /**
   * packageName, className and the model's strings are written into the source exactly as given,
   * with no checking or escaping.
   */
  public String generateJWS(Ref serviceRef, String packageName,
      String className, EjbObjectModel model) {

    // Build up package and import statements

    _out.emitI("package ").emit(packageName).emitln(";");
    _out.ln();
    // Class arguments go through CodeGen.emit(Class), which renders them with
    // EjbConstants.getJavaName rather than a plain simple name.
    _out.emitI("import ").emit(PrivilegedExceptionAction.class).emitln(";");
    _out.emitI("import ").emit(WLLocalTransport.class).emitln(";");
    _out.emitI("import ").emit(Context.class).emitln(";");
    _out.emitI("import ").emit(JwsContext.class).emitln(";");
    _out.emitI("import ").emit(WebService.class).emitln(";");
    _out.emitI("import ").emit(WebMethod.class).emitln(";");
    _out.emitI("import ").emit(WebResult.class).emitln(";");
    _out.emitI("import ").emit(SOAPBinding.class).emitln(";");
    _out.emitI("import ").emit(BaseJwsService.class).emitln(";");
    _out.ln();

    // Emit class annotations

    String contextPath = EjbConstants.getContextPath(serviceRef, model.getId());
    String serviceUri = EjbConstants.getServiceURI(serviceRef);

    // contextPath and serviceUri are placed between literal quotes, so a value containing a quote
    // would break the generated annotation.
    _out.emitI("@WLLocalTransport(contextPath=\"");
    _out.emit(contextPath);
    _out.emit("\", serviceUri=\"");
    _out.emit(serviceUri);
    _out.emitln("\")");

    // The same target namespace is reused as the prefix of every @WebMethod action in
    // generateJWSMethod.
    _out.emitI("@WebService(targetNamespace=\"").emit(model.getTargetNamespace())
        .emitln("\")");

    // Emit WSDL style attribute

    generateWsdlStyle(model);

    // Build the class definition preamble

    _out.emit("public class ").emit(className).emitln(" {");
    // Members of the class body are written 4 spaces deep; the matching outdent is just before the
    // closing brace.
    _out.indent();
    _out.ln();

    // Emit the JwsContext reference

    _out.emitlnI("@Context");
    // Container-injected context that every generated method passes to its BaseJwsService helper.
    _out.emitlnI("private JwsContext jwsContext;");
    _out.ln();

    // Build the necessary WebService methods

    for (EjbObjectMethod method : model.getMethods()) {

      // Skip methods explicitly exempted from JWS generation

      if (method.isExcluded()) {
        // Excluded methods stay in the model but get no web method, so they are not exposed as
        // operations.
        continue;
      }

      // Blank line so each generated method is separated from the previous member.
      _out.ln();
      generateJWSMethod(method, model);
    }

    // Back to indent 0 so the closing brace of the class lines up with its declaration.
    _out.outdent();
    _out.emitlnI("}");
    return (_out.toString());
  }

  /**
   * For the return value and each parameter it resolves three classes: the EJB type, the optional
   * converter, and the type the web method exposes. A parameter converter's single convert
   * argument becomes the JWS type, and the call passes Converter.convert(arg) to the EJB. A return
   * converter's convert result becomes the JWS return type. For example, a parameter whose EJB
   * type is X with a converter C having static convert(Y) returning X is declared as Y and passed
   * as C.convert(name).
   */
  private void generateJWSMethod(EjbObjectMethod method, EjbObjectModel model) {

    // Figure out what we need to do for this method

    EjbObjectParameter returnType = method.getReturnType();
    EjbObjectParameter parameters[] = method.getParameters();

    Class homeIfc = model.getEjbHomeClass();
    Class remoteIfc = model.getEjbObjectClass();

    Class convReturnClass;
    Class ejbReturnClass;
    Class jwsReturnClass;

    // A null return type means the EJB method is void; the nulls later print as "void" through
    // CodeGen.emit(Class).
    if (returnType == null) {

      convReturnClass = null;
      ejbReturnClass = null;
      jwsReturnClass = null;

    } else {

      ejbReturnClass = returnType.getType();
      convReturnClass = returnType.getConverter();

      if (convReturnClass == null) {

        jwsReturnClass = ejbReturnClass;

      } else {

        // For a return value the converter maps the EJB result to the web result, so the JWS type
        // is what convert returns.
        Method m = EjbClassloader.getTypeConversionMethod(convReturnClass);
        jwsReturnClass = m.getReturnType();
      }

      // jwsReturnClass is also used as the type argument of the generated
      // PrivilegedExceptionAction, where Java accepts only reference types.
      jwsReturnClass = EjbConstants.objectify(jwsReturnClass);
    }

    // Three parallel arrays indexed by parameter position; index i in each refers to
    // parameters[i].
    Class jwsParamClasses[] = new Class[parameters.length];
    Class convParamClasses[] = new Class[parameters.length];
    Class ejbParamClasses[] = new Class[parameters.length];

    for (int i = 0; i < parameters.length; ++i) {

      ejbParamClasses[i] = parameters[i].getType();
      convParamClasses[i] = parameters[i].getConverter();

      if (convParamClasses[i] == null) {

        jwsParamClasses[i] = ejbParamClasses[i];

      } else {

        Method m = EjbClassloader.getTypeConversionMethod(convParamClasses[i]);
        // For a parameter the converter maps the web value to the EJB value, so the JWS type is
        // convert's only argument type.
        jwsParamClasses[i] = m.getParameterTypes()[0];
      }
    }

    // Build the JWS method invoker

    // Build any necessary annotations

    String tns = model.getTargetNamespace();

    // The action is the namespace plus a slash, added only if one is missing, then the operation
    // name. For example, "urn:svc" with operation "getQuote" gives "urn:svc/getQuote".
    _out.emitI("@WebMethod(action=\"").emit(tns);
    if (!tns.endsWith("/")) {
      _out.emit("/");
    }
    _out.emit(method.getOperation()).emitln("\")");

    // Only reached with a non-null returnType, because jwsReturnClass is null exactly when
    // returnType is. XBean document results get no @WebResult name.
    if (jwsReturnClass != null && !EjbConstants.isXBeanDocument(jwsReturnClass)) {
      _out.emitI("@WebResult(name=\"").emit(returnType.getName())
          .emitln("\")");
    }

    // Emit the basic declaration

    _out.emitI("public ").emit(jwsReturnClass).emit(" ")
        .emit(method.getOperation()).emit("(");

    // Emit the parameter list

    for (int i = 0; i < parameters.length; ++i) {
      // Parameters are declared final because the anonymous action class emitted below reads them
      // directly.
      _out.emit(i == 0 ? "final " : ", final ").emit(jwsParamClasses[i])
          .emit(" ").emit(parameters[i].getName());
    }

    // The declaration emits no indentation prefix, and the brace goes on its own line at method
    // level.
    _out.emitln(") throws Exception");
    _out.emitlnI("{");
    _out.indent();

    // Connect to the EJB endpoint

    _out.emitlnI("BaseJwsService __jwsHelper = new BaseJwsService(jwsContext);");
    // connect is emitted before the try, so the finally block that closes the helper runs only
    // once connect has succeeded.
    _out.emitlnI("__jwsHelper.connect();");
    _out.emitlnI("try {");
    _out.indent();
    _out.ln();

    // __home is final for the same reason as the parameters: the anonymous action's run method
    // uses it.
    _out.emitI("final ").emit(homeIfc).emit(" __home = __jwsHelper.lookup(")
        .emit(homeIfc).emitln(".class);");
    _out.ln();

    // Emit the function invoker

    if (returnType == null) {

      // A void method uses the raw action type, whose run returns Object; the body ends with
      // "return null".
      _out.emitlnI("PrivilegedExceptionAction __action = new PrivilegedExceptionAction() {");
      _out.indent();
      _out.emitlnI("public Object run() throws Exception {");
      _out.indent();

    } else {

      // For a non-void method the action is typed with the JWS return class, so run returns the
      // converted value.
      _out.emitI("PrivilegedExceptionAction<").emit(jwsReturnClass)
          .emit("> __action = new PrivilegedExceptionAction<")
          .emit(jwsReturnClass).emitln(">() {");
      _out.indent();
      _out.emitI("public ").emit(jwsReturnClass).emitln(" run() throws Exception {");
      _out.indent();
    }

    // Emit the action to invoke the remote method

    _out.emitI(remoteIfc).emitln(" __remote = __home.create();");

    // For a void method emitI("") writes only the indentation before the call statement.
    if (returnType == null) {
      _out.emitI("");
    } else {
      // __result keeps the EJB type; any conversion to the JWS type happens in the return
      // statement below.
      _out.emitI(ejbReturnClass).emit(" __result = ");
    }

    // The EJB is called by its Java method name, not the operation name, which may have been
    // renamed in the UI or configuration.
    _out.emit("__remote.").emit(method.getName()).emit("(");

    // In order to invoke the EJB, make sure to convert any JWS objects
    // into their EJB objects with the type converters

    for (int i = 0; i < parameters.length; ++i) {

      if (i > 0) {
        _out.emit(", ");
      }

      // Each argument is passed directly or wrapped by its own converter, matching the JWS
      // parameter type chosen above.
      if (convParamClasses[i] == null) {

        // No converter, so the parameter is passed as is

        _out.emit(parameters[i].getName());

      } else {

        // Otherwise, we need to convert the JWS operation parameter into
        // an EJB parameter

        _out.emit(convParamClasses[i]).emit(".convert(")
            .emit(parameters[i].getName()).emit(")");
      }
    }

    // Closes the remote call started above, after the last argument.
    _out.emitln(");");

    // Finally, if there is a return type, convert it if necessary

    if (returnType == null) {

      // Required because the raw action's run method must return an Object.
      _out.emitlnI("return null;");

    } else if (convReturnClass == null) {

      _out.emitlnI("return __result;");

    } else {

      // Converts the EJB result into the type declared as the web method's return.
      _out.emitI("return ").emit(convReturnClass)
          .emitln(".convert(__result);");
    }

    // The first outdent closes run; the second closes the anonymous class, whose declaration
    // statement ends with "};".
    _out.outdent();
    _out.emitlnI("}");
    _out.outdent();
    _out.emitlnI("};");
    _out.ln();

    // Invoke the action

    if (returnType == null) {
      // The result of invoke is discarded for a void operation.
      _out.emitlnI("__jwsHelper.invoke(__action);");
    } else {
      _out.emitlnI("return __jwsHelper.invoke(__action);");
    }

    _out.ln();
    _out.outdent();
    // Drops out of the try body so "finally" lines up with "try".
    _out.emitlnI("} finally {");
    _out.indent();

    // And finally, close the connection

    _out.emitlnI("__jwsHelper.close();");
    _out.outdent();
    _out.emitlnI("}");
    // Closes the generated method and leaves the indent at class level for the next method.
    _out.outdent();
    _out.emitlnI("}");
  }

  private void generateWsdlStyle(EjbObjectModel model) {

    // Map the configured style and encoding onto a @SOAPBinding annotation

    ServiceStyleChoice.Enum style = model.getStyle();
    ServiceEncodingChoice.Enum encoding = model.getEncoding();

    // Each branch requires both values to match, so RPC with any encoding other than LITERAL or
    // ENCODED falls to the default.
    if (style == ServiceStyleChoice.DOCUMENT_WRAPPED
        && encoding == ServiceEncodingChoice.ENCODED) {

      // Emit <DOCUMENT, ENCODED, WRAPPED>

      _out
          .emitlnI("@SOAPBinding(style=SOAPBinding.Style.DOCUMENT, use=SOAPBinding.Use.ENCODED, parameterStyle=SOAPBinding.ParameterStyle.WRAPPED)");

    } else if (style == ServiceStyleChoice.RPC
        && encoding == ServiceEncodingChoice.LITERAL) {

      // Emit <RPC, LITERAL>

      _out
          .emitlnI("@SOAPBinding(style=SOAPBinding.Style.RPC, use=SOAPBinding.Use.LITERAL)");

    } else if (style == ServiceStyleChoice.RPC
        && encoding == ServiceEncodingChoice.ENCODED) {

      // Emit <RPC, ENCODED>

      _out
          .emitlnI("@SOAPBinding(style=SOAPBinding.Style.RPC, use=SOAPBinding.Use.ENCODED)");

    } else {

      // In all other cases, emit <DOCUMENT, LITERAL, WRAPPED>

      _out
          .emitlnI("@SOAPBinding(style=SOAPBinding.Style.DOCUMENT, use=SOAPBinding.Use.LITERAL, parameterStyle=SOAPBinding.ParameterStyle.WRAPPED)");
    }
  }

  private static class CodeGen {
    /**
     * A pool of 32 spaces that indentation is sliced from, so _indent must stay between 0 and 32
     * (8 levels). Outside that range append(char[], int, int) throws. The deepest code generated
     * here is 20 spaces, inside run().
     */
    private static char[] TABS;

    static {
      TABS = new char[32];
      Arrays.fill(TABS, ' ');
    }

    private StringBuilder _strbuf;
    private int _indent;

    public CodeGen() {
      _strbuf = new StringBuilder(2048);
      _indent = 0;
    }

    /**
     * Each level is 4 spaces; indent and outdent calls must be paired or later lines shift or go
     * out of range.
     */
    public CodeGen indent() {
      _indent += 4;
      return (this);
    }

    public CodeGen outdent() {
      _indent -= 4;
      return (this);
    }

    public CodeGen ln() {
      _strbuf.append('\n');
      return (this);
    }

    public CodeGen emitlnI(CharSequence text) {
      _strbuf.append(TABS, 0, _indent).append(text).append('\n');
      return (this);
    }

    public CodeGen emitI(CharSequence text) {
      _strbuf.append(TABS, 0, _indent);
      return (emit(text));
    }

    public CodeGen emitI(Class c) {
      _strbuf.append(TABS, 0, _indent);
      return (emit(c));
    }

    public CodeGen emit(CharSequence text) {
      _strbuf.append(text);
      return (this);
    }

    public CodeGen emit(Class c) {
      // null stands for no type and prints as "void", which is how void return types are declared.
      _strbuf.append(c == null ? "void" : EjbConstants.getJavaName(c, true));
      return (this);
    }

    public CodeGen emitln(CharSequence text) {
      _strbuf.append(text).append('\n');
      return (this);
    }

    public String toString() {
      return (_strbuf.toString());
    }
  }
}

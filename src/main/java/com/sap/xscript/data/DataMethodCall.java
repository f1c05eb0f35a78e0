package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

/**
 * Objects of this class represent a DataMethod call.
 */
public class DataMethodCall {
  /**
   * Creates a DataMethodCall for the given method by verifying that the parameters match that of the method.
   * @param method The DataMethod for which the call needs to be created.
   * @param parameters The parameter list that needs to match the signature of the DataMethod.
   * @throws CastException When parameter types don't match the type of the DataMethod.
   * @throws UsageException When method parameter count don't match the parameter list count.
   */
  public static DataMethodCall apply(DataMethod method, ParameterList parameters) {
    int formal_count = method.getParameters().length();
    int actual_count = parameters.length();
    Parameter formal_parameter, actual_parameter;
    DataType formal_type, actual_type;
    
    // The counts must match exactly; an extra or missing argument fails here before any name
    // matching.
    if (actual_count != formal_count) {
      throw UsageException.withMessage(CharBuffer.join2(CharBuffer.join3(
          CharBuffer.join4("Incorrect parameter count for method '", method.getName(), "': # formal parameters = ", IntFunction.toString(formal_count)),
          ", # actual parameters = ",
          IntFunction.toString(actual_count)),
          "."));
    } else {
      // Formals are matched to actuals by name, not position, so arguments may come in any order.
      for (int i = 0; i < formal_count; i++) {
        actual_parameter = null;
        formal_parameter = method.getParameters().get(i);
        
        // match parameter by name        
        for (int j = 0; j < actual_count; j++) {
          // Only the first actual with a matching name is used; a duplicated name hides later
          // copies.
          if (StringOperator.equal(parameters.get(j).getName(), formal_parameter.getName())) {
            actual_parameter = parameters.get(j);
            break;
          }
        }
        
        // With equal counts, a formal with no matching name means some actual has an unknown name.
        if (actual_parameter == null) {
          throw UndefinedException.withMessage(
              CharBuffer.join3("Missing value for parameter '",
                  formal_parameter.getName(), "'."));
        } else {
          formal_type = formal_parameter.getType();
          
          // A null value takes the formal type, so null passes the type check for any parameter.
          if (actual_parameter.getValue() != null)
         	actual_type = ((DataValue) NullableObject.getValue(actual_parameter.getValue())).getDataType();
          else
          	actual_type = formal_parameter.getType();
          
          // Types are compared by identity, so there is no widening or conversion between types.
          if (actual_type != formal_type) {
            throw CastException.withMessage(CharBuffer.join9("Incorrect parameter type for method '",
              method.getName(), "' parameter '", formal_parameter.getName(), "': formal type = ",
              formal_type.getName(), ", actual type = ",actual_type.getName(), "."));
          }
        }
      }
    }

    // The caller's parameter list is stored as given, in the caller's order, not reordered to the
    // formals.
    return DataMethodCall.createCall(method, parameters);
  }

  public DataMethod getMethod() {
    return CheckProperty.isDefined(this, "DataMethodCall.method", method_);
  }

  public ParameterList getParameters() {
    return CheckProperty.isDefined(this, "DataMethodCall.parameters", parameters_);
  }

  public void setMethod(DataMethod method) {
    method_ = method;
  }

  public void setParameters(ParameterList parameters) {
    parameters_ = parameters;
  }

  private static DataMethodCall createCall(DataMethod method, ParameterList parameters) {
    DataMethodCall dataMethodCall= new DataMethodCall();
    
    dataMethodCall.setMethod(method);
    dataMethodCall.setParameters(parameters);
       
    return dataMethodCall;
  }

  private DataMethod method_;

  private ParameterList parameters_;
}

/*
 * Represents one application of a QueryOperator to a list of DataValue arguments. The constructor
 * requires the argument count to equal the operator's arity. The call can render itself as a
 * JSON-like string.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UsageException;

public class QueryOperatorCall extends DataValue {

  private static final DataType TYPE = DataType.getBasic(93, "QueryOperatorCall");

  private DataValueList callArguments_;

  private QueryOperator queryOperator_;

  /**
   * Stores both fields before the check, so the error text can read the operator back through
   * getQueryOperator. A null operator fails at getArity with NullPointerException. Example: add
   * with one argument gives "Bad argument count (1) for operator 'add' (expected 2)".
   */
  public QueryOperatorCall(QueryOperator queryOperator, DataValueList callArguments) {
    setQueryOperator(queryOperator);
    setCallArguments(callArguments);
    int expectedCount = queryOperator.getArity();
    int actualCount = callArguments.length();
    if (actualCount != expectedCount) {
      throw UsageException.withMessage(
          CharBuffer.join2(
              CharBuffer.join3(
                  CharBuffer.join3(
                      CharBuffer.join2("Bad argument count (", IntFunction.toString(actualCount)),
                      ") for ", ObjectFunction.toString(getQueryOperator())
                  ),
                  " (expected ", IntFunction.toString(expectedCount)
              ),
              ")"
          )
      );
    }
  }

  public DataValueList getCallArguments() {
    return CheckProperty.isDefined(this, "QueryOperatorCall.callArguments", callArguments_);
  }

  public DataType getDataType() {
    return TYPE;
  }

  public QueryOperator getQueryOperator() {
    return CheckProperty.isDefined(this, "QueryOperatorCall.queryOperator", queryOperator_);
  }

  public void setCallArguments(DataValueList callArguments) {
    this.callArguments_ = callArguments;
  }

  public void setQueryOperator(QueryOperator queryOperator) {
    this.queryOperator_ = queryOperator;
  }

  public String toString() {
    return CharBuffer.join2(
        CharBuffer.join4(
            "{\"@type\":\"QueryOperatorCall\",\"queryOperator\":\"",
            getQueryOperator().getName(),
            "\",\"callArguments\":",
            ObjectFunction.toString(getCallArguments())
        ),
        "}"
    );
  }
}

/*
 * Wraps one call of a query function, with its argument list, as a data value that can sit inside
 * a query like any other value. The constructor stores both parts and then rejects an argument
 * count outside the function's arity range, so each constructed call matched its function's arity
 * when it was created. Reads go through CheckProperty.isDefined, and toString renders the call as
 * JSON-style text.
 */
package com.sap.xscript.data;

public class QueryFunctionCall extends DataValue
{
    private QueryFunction queryFunction_;
    private DataValueList callArguments_;
    
    private static final DataType TYPE = DataType.getBasic(92, "QueryFunctionCall");
    @Override
    public DataType getDataType()
    {
        return TYPE;
    }
    
    public QueryFunctionCall(QueryFunction queryFunction, DataValueList callArguments)
    {
        // Both setters run before the arity check so the error message can read the function back
        // through getQueryFunction. A null queryFunction or callArguments fails with a
        // NullPointerException at the arity or length reads below.
        setQueryFunction(queryFunction);
        setCallArguments(callArguments);
        
        final int minArity = queryFunction.getMinArity();
        final int maxArity = queryFunction.getMaxArity();
    
        final int len = callArguments.length();
    
        // Both bounds are inclusive. With a minimum of 1 and a maximum of 2, a length of 2 passes,
        // while a length of 3 throws "Bad argument count (3) for f (expected 1..2)", where f is
        // the function's text.
        if (len < minArity || len > maxArity)
            throw com.sap.xscript.core.UsageException.withMessage(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join3(com.sap.xscript.core.CharBuffer.join3(com.sap.xscript.core.CharBuffer.join3(com.sap.xscript.core.CharBuffer.join2("Bad argument count (", com.sap.xscript.core.IntFunction.toString(len)), ") for ", com.sap.xscript.core.ObjectFunction.toString(getQueryFunction())), " (expected ", com.sap.xscript.core.IntFunction.toString(minArity)), "..", com.sap.xscript.core.IntFunction.toString(maxArity)), ")"));
    }
    
    public DataValueList getCallArguments()
    {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "QueryFunctionCall.callArguments", callArguments_);
    }
    
    public QueryFunction getQueryFunction()
    {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "QueryFunctionCall.queryFunction", queryFunction_);
    }
    
    public void setCallArguments(DataValueList callArguments)
    {
        callArguments_ = callArguments;
    }
    
    public void setQueryFunction(QueryFunction queryFunction)
    {
        queryFunction_ = queryFunction;
    }
    
    @Override
    public String toString()
    {
    // The output has the shape
    // {"@type":"QueryFunctionCall","queryFunction":"name","callArguments":args}, taking the
    // function's name and the argument list's own text.
    return com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join4("{\"@type\":\"QueryFunctionCall\",\"queryFunction\":\"", getQueryFunction().getName(), "\",\"callArguments\":", com.sap.xscript.core.ObjectFunction.toString(getCallArguments())), "}");

    }
}

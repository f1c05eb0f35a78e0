/*
 * Parses OData-style request paths and query strings into DataQuery objects, and resolves names
 * against the metadata held by a DataContext. parse is the entry point: parseRequestPath tokenizes
 * the path and records the entity set, key, method call, derived type and property path;
 * parseQueryString then removes custom options, tokenizes the rest and uses takeOut to pull each
 * $-option out of one shared token list for its own parser. Expressions are built by the recursive
 * parseValue, which resolves property paths against the entity set on top of the context's
 * expected stack, so every option parser that reads paths runs between a pushExpected and its
 * popExpected. Once both parts are done, parse replaces @alias placeholders in the key and the
 * parameters with the alias values, converted to the declared types. The static helpers
 * inferEntitySet and parseCanonicalURL each build a parser for one URL, log any failure and return
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleConstant;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.xml.XmlDuration;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The context is the only per-instance state. A version prefix in a parsed path writes its version
 * code back into that context, so later calls that use the same context see the new version.
 */
public class QueryParser
{
  private static final char           TAB = (char)9;
  private static final char           SPACE = ' ';
  private static final char           STAR = '*';
  private static final char           COLON = ':';
  private static final char           PLUS = '+';
  private static final char           COMMA = ',';
  private static final char           SEMI = ';';
  private static final char           AMP = '&';
  private static final char           SLASH = '/';
  private static final char           EQ = '=';
  private static final char           OPEN = '(';
  private static final char           CLOSE = ')';
  private static final char           SQUOTE = '\'';
  private static final char           AT = '@';
  private static final char           PERCENT = '%';
  /**
   * Percent-escaped forms of the delimiters. The tokenizer accepts each delimiter either literally
   * or in its three-character escaped form, so "%28" and "(" both give the same open-paren symbol
   * token. The backslash, double-quote, bracket and brace escapes are only used to find where a
   * JSON literal ends.
   */
  private static final String         PERCENT_BACKSLASH = "%5C";
  private static final String         PERCENT_DQUOTE = "%22";
  private static final String         PERCENT_OPEN = "%28";
  private static final String         PERCENT_CLOSE = "%29";
  private static final String         PERCENT_COMMA = "%2C";
  private static final String         PERCENT_SLASH = "%2F";
  private static final String         PERCENT_COLON = "%3A";
  private static final String         PERCENT_SEMI = "%3B";
  private static final String         PERCENT_AT = "%40";
  private static final String         BEGIN_ARRAY = "%5B";
  private static final String         END_ARRAY = "%5D";
  private static final String         BEGIN_OBJECT = "%7B";
  private static final String         END_OBJECT = "%7D";
  private static final String         PERCENT_SPACE = "%20";
  private static final String         PERCENT_TAB = "%09";
  private static final String         PERCENT_STAR = "%2A";
  private static final String         PERCENT_PLUS = "%2B";
  private static final String         PERCENT_SQUOTE = "%27";
  private static final BigInteger     MIN_LONG = new BigInteger("-9223372036854775808");
  private static final BigInteger     MAX_LONG = new BigInteger("9223372036854775807");
                                      
  /**
   * Source of metadata lookups, the protocol version code and the stack of expected entity sets;
   * it is read through getContext.
   */
  private DataContext                 context;
                                      
                                      
  public QueryParser(DataContext context)
  {
    setContext(context);
  }
  
  /**
   * Joins each token's toString into one string. It rebuilds token ranges for error messages, and
   * gives the raw text that $deltatoken stores and that $inlinecount is compared against.
   */
  private String appendTokens(QueryTokenList tokens)
  {
    CharBuffer result = new CharBuffer();
    int length = tokens.length();
    
    for(int index = 0; index < length; index = index + 1)
    {
      QueryToken token = tokens.get(index);
      
      result.append(token.toString());
    }
    
    return result.toString();
  }
  
  /**
   * Coerces a parsed literal to a declared numeric type through QueryNumber. For example, the
   * literal 5 parses as a ByteValue, but for an INT parameter it becomes IntValue 5. Null is
   * returned as null, and a value whose DataType is already the target (compared by reference)
   * comes back unchanged. Any target outside the nine numeric codes also leaves the value as it
   * was.
   */
  private DataValue convertValue(DataValue value, DataType type)
  {
    DataValue result = value;
    
    if(value == null)
    {
      return null;
    }
    
    if(value.getDataType() != type)
    {
      switch(type.getCode())
      {
        case DataType.BYTE:
        {
          result = ByteValue.of(QueryNumber.getByte(value));
          break;
        }
        case DataType.UNSIGNED_BYTE:
        {
          // Read through getInt rather than getByte, since a signed Java byte cannot hold
          // 128..255.
          result = UnsignedByte.of(QueryNumber.getInt(value));
          break;
        }
        case DataType.SHORT:
        {
          result = ShortValue.of(QueryNumber.getShort(value));
          break;
        }
        case DataType.INT:
        {
          result = IntValue.of(QueryNumber.getInt(value));
          break;
        }
        case DataType.LONG:
        {
          result = LongValue.of(QueryNumber.getLong(value));
          break;
        }
        case DataType.INTEGER:
        {
          result = IntegerValue.of(QueryNumber.getInteger(value));
          break;
        }
        case DataType.DECIMAL:
        {
          result = DecimalValue.of(QueryNumber.getDecimal(value));
          break;
        }
        case DataType.FLOAT:
        {
          result = FloatValue.of(QueryNumber.getFloat(value));
          break;
        }
        case DataType.DOUBLE:
        {
          result = DoubleValue.of(QueryNumber.getDouble(value));
          break;
        }
        default:
        {
          break;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Starts with depth zero at start, which is expected to be '(', and returns the index where
   * depth falls back to zero. For the tokens ( a ( b ) ) the depths run 1,1,2,2,1,0, so it returns
   * index 5. If limit is reached first, it throws with the scanned range.
   */
  private int findCloseParen(QueryTokenList tokens, int start, int limit)
  {
    int depth = 0;
    int index = start;
    
    while(index < limit)
    {
      QueryToken token = tokens.get(index);
      
      if(token.hasSymbol(OPEN))
      {
        depth = depth + 1;
      }
      else if(token.hasSymbol(CLOSE))
      {
        depth = depth - 1;
        
        if(depth==0)
        {
          return index;
        }
      }
      
      index = index + 1;
    }
    
    throw DataQueryException.withMessage("Missing closing parentheses: " + appendTokens(tokens.slice(start, limit)));
  }
  
  private DataContext getContext()
  {
    return CheckProperty.isDefined(this, "QueryParser.context", context);
  }
  
  /**
   * Best-effort lookup of the entity set that a URL names. Only the text after '#' is used, and a
   * trailing delta, entity, link or deleted-entry marker is cut off at the last "/$". A set is
   * returned only for a bare set name, or for a non-singleton set followed by one parenthesised
   * group at the end. For example, "Customers(1)/$entity" gives Customers, while
   * "Customers(1)/Orders" gives null.
   */
  public static EntitySet inferEntitySet(String url, DataContext context)
  {
    try
    {
      QueryParser queryParser = new QueryParser(context);
      int hashIndex = StringFunction.indexOf(url, "#");
      // Only the fragment names the set: "$metadata#Customers" becomes "Customers".
      String relative = (hashIndex != -1) ? StringFunction.slice(url, hashIndex + 1) : url;
      int dollarIndex = StringFunction.lastIndexOf(relative, "/$");
      boolean hasDollarPart = (dollarIndex != -1);
      boolean hasDollarPrimitive = false;
      
      hasDollarPrimitive = (StringFunction.endsWith(relative, "/$delta") ||
                            StringFunction.endsWith(relative, "/$entity") ||
                            StringFunction.endsWith(relative, "/$link") ||
                            StringFunction.endsWith(relative, "/$deletedEntity") ||
                            StringFunction.endsWith(relative, "/$deleted-entry") ||
                            StringFunction.endsWith(relative, "/$deletedLink") ||
                            StringFunction.endsWith(relative, "/$deleted-link"));
      
      if(hasDollarPart && hasDollarPrimitive)
      {
        // strip a /$ part from entity set part
        relative = StringFunction.slice(relative, 0, dollarIndex);
      }
      
      // The tokenizer merges a name with the '/' characters and names that follow it into one path
      // token. For that reason setName.isName() below is false when a path goes on past the set
      // name.
      QueryTokenList tokens = queryParser.tokenize(relative, 0);
      int tokenCount = tokens.length();
      
      if(tokenCount >= 1)
      {
        QueryToken setName = tokens.get(0);
        
        if(setName.isName())
        {
          EntitySet result = context.getOptionalEntitySet(setName.getText());
          
          if(result != null)
          {
            if(tokenCount == 1)
            {              
              return result;
            }
            
            // This is the key-predicate shape: the name, then '(' at index 1, with ')' as the last
            // token. Singletons take no key, so a singleton with parentheses falls through to
            // null.
            if(tokenCount >= 3 && tokens.get(1).hasSymbol(OPEN) && tokens.get(tokenCount - 1).hasSymbol(CLOSE) && !result.isSingleton())
            {
              int index = 2;
              int lastIndex = tokenCount - 1;
              boolean hasInnerClose = false;
              
              // A ')' before the last token means more than one group, as in "Set(a)(b)". Such a
              // URL is not taken as a plain keyed entity.
              while(index < lastIndex)
              {
                QueryToken token = tokens.get(index);
                
                if(token.hasSymbol(CLOSE))
                {
                  hasInnerClose = true;
                }
                
                index = index + 1;
              }
              
              if(!hasInnerClose)
              {
                return result;
              }
            }
          }
        }
      }
    }
    catch(RuntimeException ex)
    {
      DebugConsole.warn("Error occurred while inferring entity set for URL: " + url, ex);
    }
    
    return null;
  }
  
  /**
   * Checks the 36 characters from index against the 8-4-4-4-12 layout. A hyphen is accepted only
   * at offsets 8, 13, 18 and 23, and every other position needs a hex digit; those four offsets
   * may also hold a hex digit. If fewer than 36 characters remain, it returns false before reading
   * any of them.
   */
  private boolean isGuidValue(String text, int index)
  {
    if(text.length() - index < 36)
    {
      return false;
    }
    
    int offset = 0;
    
    while(offset < 36)
    {
      char ch = text.charAt(index + offset);
      
      if(ch == '-')
      {
        if(offset != 8 && offset != 13 && offset != 18 && offset != 23)
        {
          return false;
        }
      }
      else if(!CharFunction.isHexDigit(ch))
      {
        return false;
      }
      
      offset = offset + 1;
    }
    
    return true;
  }
  
  /**
   * Name continuation: digits and '.' are added to the start characters, so a qualified name such
   * as Ns.Type stays one token.
   */
  private boolean isNamePart(char ch)
  {
    return (ch >= '0' && ch <= '9') || isNameStart(ch) || ch == '.';
  }
  
  /**
   * If a %XY escape sits at index, the character it encodes is tested instead, so an escaped
   * letter continues a name. A '%' with fewer than two characters after it is tested as '%'
   * itself, and that fails.
   */
  private boolean isNamePartAt(int index, String text)
  {
    char ch0 = text.charAt(index);
    char ch = ch0;
    
    if(ch0 == PERCENT)
    {
      int length = text.length();
      
      if(index + 2 < length)
      {
        ch = (char)((Base16Binary.getCharAsInt(text.charAt(index + 1)) * 16) + Base16Binary.getCharAsInt(text.charAt(index + 2)));
      }
    }
    
    return isNamePart(ch);
  }
  
  /**
   * ASCII letters, '_', '$' and every character from 160 upward may start a name; '$' allows names
   * such as $filter. Digits may not, so a leading digit goes to the GUID or number branch instead.
   */
  private boolean isNameStart(char ch)
  {
    return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || ch >= (char)160 || ch == '$';
  }
  
  private boolean isNameStartAt(int index, String text)
  {
    char ch0 = text.charAt(index);
    char ch = ch0;
    
    if(ch0 == PERCENT)
    {
      int length = text.length();
      
      if(index + 2 < length)
      {
        ch = (char)((Base16Binary.getCharAsInt(text.charAt(index + 1)) * 16) + Base16Binary.getCharAsInt(text.charAt(index + 2)));
      }
    }
    
    return isNameStart(ch);
  }
  
  /**
   * Returns the text from start through the closing marker that balances the first opening marker.
   * For "%5B1,%5B2%5D%5D&x" from 0 the depth goes 1,2,1,0, and the result is "%5B1,%5B2%5D%5D", 15
   * characters. A marker is three characters, so after a match the index moves by length-1 and the
   * shared +1 at the loop end does the rest. If balance is never reached, the rest of the text is
   * returned.
   */
  private String jsonInURL(int start, String text, String open, String close)
  {
    int length = text.length();
    int index = start;
    int depth = 0;
    boolean insideString = false;
    
    // Markers inside a string delimited by escaped double quotes do not change the depth. The
    // quote flag toggles on each %22 seen outside an escape sequence.
    while(index < length)
    {
      if(StringFunction.startsWith(text, open, index) && !insideString)
      {
        depth = depth + 1;
        index = index + (open.length() - 1);
      }
      else if(StringFunction.startsWith(text, close, index) && !insideString)
      {
        depth = depth - 1;
        
        if(depth==0)
        {
          index = index + close.length();
          break;
        }
        
        index = index + (close.length() - 1);
      }
      else if(insideString)
      {
        // An escaped backslash inside a string also skips what follows it: one plain character, or
        // a whole %XX escape. This means an escaped quote after a backslash does not end the
        // string.
        if(StringFunction.startsWith(text, PERCENT_BACKSLASH, index))
        {
          index = index + 3;
          
          if(StringFunction.startsWith(text, "%", index))
          {
            index = index + 2;
          }
        }
        else if(StringFunction.startsWith(text, PERCENT_DQUOTE, index))
        {
          insideString = !insideString;
        }
      }
      else if(StringFunction.startsWith(text, PERCENT_DQUOTE, index))
      {
        insideString = !insideString;
      }
      
      index = index + 1;
    }
    
    return StringFunction.slice(text, start, IntMath.min(index, length));
  }
  
  /**
   * Throws a message-less DataQueryException. The option parsers catch it and rethrow a message
   * that names the option value they rejected.
   */
  private void mustBeTrue(boolean condition)
  {
    if(!condition)
    {
      throw DataQueryException.withMessage("Condition is not true");
    }
  }
  
  /**
   * Either argument may be null or empty, and it is then skipped. The path is parsed first because
   * the query-string parsers read the entity set, property path and method call it records, and
   * because a version prefix in the path can change the context's version code.
   */
  public DataQuery parse(String requestPath, String queryString)
  {
    DataQuery result = new DataQuery();
    
    if(requestPath != null && requestPath.length() != 0)
    {
      parseRequestPath(result, requestPath);
    }
    
    if(queryString != null && queryString.length() != 0)
    {
      parseQueryString(result, queryString);
    }
    
    // Key values written as @name in the path are placeholders until this point. Here the alias
    // definitions from the query string replace them. For example, Orders(@k)?@k=5 parses 5 as a
    // ByteValue and converts it to the key property's type. Without an alias map or an entity set,
    // the key value is set to null.
    EntityKey key = result.getEntityKey();
    
    if(key != null)
    {
      DataValueMap aliasValues = result.getAliasValues();
      EntitySet entitySet = result.getEntitySet();
      
      DataValueMap keyMap = key.getMap();
      DataValueMap_EntryList entries = keyMap.entries();
      int index = 0;
      int count = entries.length();
      
      while(index < count)
      {
        DataValueMap_Entry entry = entries.get(index);
        String name = entry.getKey();
        DataValue value = entry.getValue();
        
        if(value instanceof QueryAlias)
        {
          QueryAlias alias = (QueryAlias)value;
          DataValue aliasValue = null;
          
          if(aliasValues != null && entitySet != null)
          {
            PropertyInfo property = entitySet.getEntityType().getProperty(name);
            
            aliasValue = aliasValues.get(alias.getAlias());
            aliasValue = convertValue(aliasValue, property.getType());
          }
          
          // The entry is overwritten in place, so after parse the key map holds parsed values or
          // null instead of QueryAlias objects.
          keyMap.set(name, aliasValue);
        }
        
        index = index + 1;
      }
    }
    
    // The same substitution applies to method-call parameters, using each parameter's declared
    // type. Here a query with no alias definitions sets the parameter to null.
    DataMethodCall methodCall = result.getMethodCall();
    
    if(methodCall != null)
    {
      DataValueMap aliasValues = result.getAliasValues();
      ParameterList parameters = methodCall.getParameters();
      int index = 0;
      int count = parameters.length();
      
      while(index < count)
      {
        Parameter parameter = parameters.get(index);
        DataValue value = parameter.getValue();
        
        if(value instanceof QueryAlias)
        {
          QueryAlias alias = (QueryAlias)value;
          
          if(aliasValues != null)
          {
            DataValue aliasValue = aliasValues.get(alias.getAlias());
            
            aliasValue = convertValue(aliasValue, parameter.getType());
            parameter.setValue(aliasValue);
          }
          else
          {
            parameter.setValue(null);
          }
        }
        
        index = index + 1;
      }
    }
    
    return result;
  }
  
  /**
   * Splits the tokens strictly between leftParen and rightParen at commas that are not inside
   * nested parentheses, and parses each piece with parseValue. For substring(Name, 1, 2) this
   * gives the three arguments Name, 1 and 2. Empty parentheses give an empty list, and a comma
   * with nothing after it adds no final argument.
   */
  private DataValueList parseArguments(QueryTokenList tokens, int leftParen, int rightParen)
  {
    DataValueList result = new DataValueList();
    int openDepth = 0;
    int index = leftParen + 1;
    int start = index;
    
    while(index < rightParen)
    {
      QueryToken token = tokens.get(index);
      
      // symbol token
      if(token.getType() == 5)
      {
        if(token.hasSymbol(OPEN))
        {
          openDepth = openDepth + 1;
        }
        else if(token.hasSymbol(CLOSE))
        {
          openDepth = openDepth - 1;
          
          if(openDepth < 0)
          {
            throw DataQueryException.withMessage("Unexpected left parenthesis in argument list: " + appendTokens(tokens.slice(leftParen, rightParen)));
          }
        }
        else if(openDepth <= 0 && token.hasSymbol(COMMA))
        {
          // Only one leading and one trailing space token are dropped. The tokenizer merges any
          // run of blanks into a single space token, so this covers all surrounding whitespace.
          if(start < index && tokens.get(start).isSpace())
          {
            start = start + 1;
          }
          
          int end = index;
          
          if(start < end && tokens.get(end - 1).isSpace())
          {
            end = end - 1;
          }
          
          DataValue argument = parseValue(tokens, start, end);
          
          result.addNullable(argument);
          start = index + 1;
        }
      }
      
      index = index + 1;
    }
    
    // The piece after the last top-level comma, or the whole range when there is no comma, is
    // handled after the loop. It gets the same trimming.
    if(start < rightParen)
    {
      if(start < index && tokens.get(start).isSpace())
      {
        start = start + 1;
      }
      
      int end = index;
      
      if(start < end && tokens.get(end - 1).isSpace())
      {
        end = end - 1;
      }
      
      DataValue argument = parseValue(tokens, start, end);
      
      result.addNullable(argument);
    }
    
    // A '(' still open when rightParen is reached is rejected. By then every complete piece has
    // already been parsed.
    if(openDepth > 0)
    {
      throw DataQueryException.withMessage("Unexpected right parenthesis in argument list: " + appendTokens(tokens.slice(leftParen, rightParen)));
    }
    
    return result;
  }
  
  /**
   * Turns an entity URL into an EntityValue that carries its set and key. An "odata:entry:" prefix
   * (12 characters) is dropped, and the context makes the URL relative. Only a path containing '('
   * is parsed. A keyed path gives a value with that key. A path that goes on to a property gives
   * null. A path without a key works only for singletons. Anything else throws inside, is logged,
   * and returns null.
   */
  public static EntityValue parseCanonicalURL(String requestPath, DataContext context)
  {
    try
    {
      String fullPath = requestPath;
      if(StringFunction.startsWith(fullPath, "odata:entry:"))
      {
        fullPath = StringFunction.slice(fullPath, 12);
      }
      
      String relativePath = context.makeRelative(fullPath);
      
      if(relativePath == null)
      {
        throw DataQueryException.withMessage("Cannot convert to relative URL: " + fullPath);
      }
      
      if(StringFunction.includesChar(relativePath, OPEN))
      {
        // A fresh parser on the same context is used, so the static method needs no instance.
        DataQuery query = new QueryParser(context).parse(relativePath, null);
        
        if(query.getPropertyPath() != null)
        {
          return null;
        }
        
        EntitySet entitySet = query.getEntitySet();
        EntityKey entityKey = query.getEntityKey();
        
        if(entitySet != null)
        {
          EntityValue result = EntityValue.ofType(entitySet.getEntityType()).inSet(entitySet);
          
          if(entityKey != null)
          {
            return result.withKey(entityKey);
          }
          else if(!entitySet.isSingleton())
          {
            throw DataQueryException.withMessage("Cannot find key predicate after entity set name in resource path: " + fullPath);
          }
          
          return result;
        }
      }
      
      throw DataQueryException.withMessage("Cannot find entity set or singleton name in resource path: " + fullPath);
    }
    catch(RuntimeException ex)
    {
      DebugConsole.warn("Cannot parse canonical URL: " + requestPath, ex);
      
      return null;
    }
  }
  
  /**
   * Moves name=value pairs into the query's custom options when the decoded name has no '@' or '$'
   * and the decoded value has no '='. A single leading '?' on a name is dropped. Parts without
   * '=', alias definitions and system options are kept and joined again with '&'. For example,
   * "$top=5&mode=fast" stores mode=fast and returns "$top=5". When no part qualifies, the input
   * string is returned unchanged and null is stored as the options.
   */
  private String parseCustom(DataQuery query, String queryString)
  {
    StringList parts = StringList.split(queryString, "&");
    StringList remaining = new StringList(parts.length());
    StringMap customOptions = null;
    int index = 0;
    int count = parts.length();
    
    while(index < count)
    {
      String part = parts.get(index);
      int eq = StringFunction.indexOf(part, "=");
      boolean isCustomOption = false;
      
      if(eq != -1)
      {
        String name = StringFunction.percentDecode(StringFunction.slice(part, 0, eq));
        
        if(StringFunction.indexOf(name, "@") == -1 && StringFunction.indexOf(name, "$") == -1)
        {
          if(StringFunction.startsWith(name, "?"))
          {
            name = StringFunction.slice(name, 1);
          }
          
          String value = StringFunction.percentDecode(StringFunction.slice(part, eq + 1));
          
          if(StringFunction.indexOf(value, "=") == -1)
          {
            isCustomOption = true;
            
            if(customOptions == null)
            {
              customOptions = new StringMap();
            }
            
            customOptions.set(name, value);
          }
        }
      }
      
      if(!isCustomOption)
      {
        remaining.add(part);
      }
      
      index = index + 1;
    }
    
    query.setCustomOptions(customOptions);
    
    return (customOptions != null) ? remaining.join("&") : queryString;
  }
  
  /**
   * An entity id has the same form as a canonical URL, so this method only delegates.
   */
  public static EntityValue parseEntityID(String entityId, DataContext context)
  {
    return parseCanonicalURL(entityId, context);
  }
  
  /**
   * Each comma-separated item is a navigation path, optionally followed by parenthesised nested
   * options separated by ';', as in Orders($select=ID;$top=2). The nested options go to a new
   * parser with a sub-query rooted at the set bound to that navigation property, so nested paths
   * resolve against the child type. An empty list, an empty item or an item that is not a path
   * fails the whole $expand.
   */
  private ExpandItemList parseExpand(DataQuery query, QueryTokenList tokens)
  {
    ExpandItemList result = new ExpandItemList();
    // Type 5 is the symbol token type, so the items are cut at ',' symbol tokens.
    QueryTokenLists itemList = QueryTokenLists.split(tokens, 5, ",");
    boolean isFailed = itemList.length() == 0;
    
    if(!isFailed)
    {
      int itemIndex = 0;
      int itemCount = itemList.length();
      
      while(itemIndex < itemCount)
      {
        QueryTokenList item = itemList.get(itemIndex);
        int tokenCount = item.length();
        
        if(tokenCount != 0)
        {
          int leftParen = -1;
          int rightParen = -1;
          int j = 0;
          
          // leftParen is the first '(' after the name. rightParen is set only when the item's last
          // token is ')'. Options are recognised only when both are found; otherwise the whole
          // item goes to parseValue as the path.
          while(j < tokenCount)
          {
            QueryToken token = item.get(j);
            
            if(token.hasSymbol(OPEN) && j > 0 && leftParen == -1)
            {
              leftParen = j;
            }
            else if(token.hasSymbol(CLOSE) && j == tokenCount - 1)
            {
              rightParen = j;
            }
            
            j = j + 1;
          }
          
          boolean hasParentheses = leftParen != -1 && rightParen != -1;
          int nameEnd = hasParentheses ? leftParen : tokenCount;
          DataValue nameValue = parseValue(item.slice(0, nameEnd));
          
          if(nameValue instanceof DataPath)
          {
            ExpandItem newItem = newExpandItem((DataPath)nameValue);
            
            if(hasParentheses)
            {
              QueryTokenList argumentTokens = item.slice(leftParen + 1, rightParen);
              QueryParser parser = new QueryParser(getContext());
              EntitySet parentSet = query.getRequiredEntitySet();
              PropertyInfo navProperty = newItem.toRequiredProperty();
              // The child set is the parent set's binding for the navigation property's name. The
              // sub-query starts from that set, so its own parseQueryStringTokens pushes the child
              // set as the expected context.
              EntitySet childSet = parentSet.getBinding(navProperty.getName());
              DataQuery subQuery = new DataQuery().from(childSet);
              
              parser.parseQueryStringTokens(subQuery, argumentTokens);
              newItem.setQuery(subQuery);
            }
            
            result.add(newItem);
          }
          else
          {
            isFailed = true;
            break;
          }
        }
        else
        {
          isFailed = true;
          break;
        }
        
        itemIndex = itemIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Invalid $expand tokens: " + appendTokens(tokens));
    }
    
    return result;
  }
  
  /**
   * A lone null literal makes parseValue return null, and that is rejected here as a filter. Any
   * other expression is wrapped by QueryFilter.from.
   */
  private QueryFilter parseFilter(QueryTokenList tokens)
  {
    DataValue value = parseValue(tokens);
    boolean isFailed = value == null;
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Invalid $filter tokens: " + appendTokens(tokens));
    }
    
    return QueryFilter.from((DataValue)NullableObject.getValue(value));
  }
  
  /**
   * Maps a single name token to a format code: 1 for atom, 2 for json, 3 for html. Any other
   * token, or more than one token, throws.
   */
  private int parseFormat(QueryTokenList tokens)
  {
    if(tokens.length()==1)
    {
      QueryToken token = tokens.get(0);
      
      if(token.hasName("atom"))
      {
        return 1;
      }
      else if(token.hasName("json"))
      {
        return 2;
      }
      else if(token.hasName("html"))
      {
        return 3;
      }
    }
    
    throw DataQueryException.withMessage("Unsupported result format: " + appendTokens(tokens));
  }
  
  private void parseFunctionCall(DataQuery query, QueryTokenList tokens)
  {
    DataMethodCall methodCall = (DataMethodCall)NullableObject.getValue(query.getMethodCall());
    DataMethod method = methodCall.getMethod();
    ParameterList parameters = methodCall.getParameters();
    QueryTokenLists argumentList = QueryTokenLists.split(tokens, 5, ",");
    DataValueMap argumentMap = new DataValueMap();
    boolean isFailed = argumentList.length() == 0;
    
    if(!isFailed)
    {
      int argIndex = 0;
      int argCount = argumentList.length();
      
      while(argIndex < argCount)
      {
        QueryTokenList argument = argumentList.get(argIndex);
        
        // An argument needs a name, '=' and at least one value token, as in Rating=5. A bare
        // positional value such as F(5) fails the whole call.
        if(argument.length() < 3 || !argument.get(0).isName() || !argument.get(1).hasSymbol(EQ))
        {
          isFailed = true;
          break;
        }
        
        QueryToken nameToken = argument.get(0);
        QueryTokenList valueTokens = argument.slice(2, argument.length());
        DataValue value = parseValueAllowAlias(valueTokens);
        
        argumentMap.set(nameToken.getText(), value);
        argIndex = argIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Unsupported function call: " + method.getName() + "(" + appendTokens(tokens) + ")");
    }
    
    // the first formal parameter of a bound method is the binding parameter
    boolean needThis = true;
    ParameterList formal = method.getParameters();
    int paramIndex = 0;
    int paramCount = formal.length();
    
    while(paramIndex < paramCount)
    {
      Parameter formalParam = formal.get(paramIndex);
      
      // needThis is true only on the first pass. For a bound method with formals (entity, x, y),
      // this yields the actual parameters x and y; an unbound method keeps all three.
      if(!needThis || !method.isBound())
      {
        String name = formalParam.getName();
        
        if(!argumentMap.has(name))
        {
          throw DataQueryException.withMessage("Missing parameter: " + name + " in " + method.getName() + "(" + appendTokens(tokens) + ")");
        }
        
        DataValue value = argumentMap.get(name);
        
        value = convertValue(value, formalParam.getType());
        
        Parameter param = newParameter(name, formalParam.getType(), value);
        
        parameters.add(param);
      }
      
      needThis = false;
      paramIndex = paramIndex + 1;
    }
  }
  
  /**
   * Reads method parameters given as query-string pairs separated by '&', as in ?x=1&y='a'. It
   * receives the tokens left after every system option was taken out, and its caller then clears
   * them. Unlike parseFunctionCall, every formal parameter, the first one included, must be
   * present by name.
   */
  private void parseFunctionCallV3(DataQuery query, QueryTokenList tokens)
  {
    DataMethodCall methodCall = (DataMethodCall)NullableObject.getValue(query.getMethodCall());
    DataMethod method = methodCall.getMethod();
    ParameterList parameters = methodCall.getParameters();
    QueryTokenLists argumentList = QueryTokenLists.split(tokens, 5, "&");
    DataValueMap argumentMap = new DataValueMap();
    boolean isFailed = argumentList.length() == 0;
    
    if(!isFailed)
    {
      int argIndex = 0;
      int argCount = argumentList.length();
      
      while(argIndex < argCount)
      {
        QueryTokenList argument = argumentList.get(argIndex);
        
        if(argument.length() < 3 || !argument.get(0).isName() || !argument.get(1).hasSymbol(EQ))
        {
          isFailed = true;
          break;
        }
        
        QueryToken nameToken = argument.get(0);
        QueryTokenList valueTokens = argument.slice(2, argument.length());
        DataValue value = parseValueAllowAlias(valueTokens);
        
        argumentMap.set(nameToken.getText(), value);
        argIndex = argIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Unsupported function call: " + method.getName() + "?" + appendTokens(tokens));
    }
    
    ParameterList formal = method.getParameters();
    int paramIndex = 0;
    int paramCount = formal.length();
    
    while(paramIndex < paramCount)
    {
      Parameter formalParam = formal.get(paramIndex);
      String name = formalParam.getName();
      
      if(!argumentMap.has(name))
      {
        throw DataQueryException.withMessage("Missing parameter: " + name + " in " + method.getName() + "?" + appendTokens(tokens));
      }
      
      DataValue value = argumentMap.get(name);
      
      value = convertValue(value, formalParam.getType());
      
      Parameter param = newParameter(name, formalParam.getType(), value);
      
      parameters.add(param);
      paramIndex = paramIndex + 1;
    }
  }
  
  /**
   * Percent-decodes the text and parses it as JSON, so malformed JSON fails there. It then ends by
   * throwing a "not implemented" error, because no target data type is known. Every error, that
   * one included, is rethrown through withCause.
   */
  private DataValue parseJSON(String text)
  {
    try
    {
      DataContext context = getContext();
      String jsonText = StringFunction.percentDecode(text);
      DataType dataType = DataType.unknown;
      
      Ignore.valueOf_any(context);
      Ignore.valueOf_any(null);
      Ignore.valueOf_any(dataType);
      JsonElement.parse(jsonText);
      
      throw DataQueryException.withMessage("Not Implemented: Cannot parse JSON in URL without data type!");
    }
    catch(RuntimeException ex)
    {
      throw DataQueryException.withCause(ex);
    }
  }
  
  /**
   * Reads the key inside Set(...). It is either one bare value, as in Customers(5), which goes to
   * the only key property, or name=value parts, as in Items(OrderID=1,Line=2). With more than one
   * key property, every part must be named. Each name must exist and be a key property, and each
   * value is converted to that property's type before it is added to the EntityKey.
   */
  private void parseKeyPredicate(DataQuery query, QueryTokenList tokens)
  {
    EntitySet entitySet = (EntitySet)NullableObject.getValue(query.getEntitySet());
    EntityType entityType = entitySet.getEntityType();
    DataValueMap argumentMap = new DataValueMap();
    QueryTokenLists argumentList = QueryTokenLists.split(tokens, 5, ",");
    PropertyInfoList keyProperties = entityType.getKeyProperties();
    int keysCount = keyProperties.length();
    boolean isCompound = keysCount > 1;
    boolean isFailed = argumentList.length() == 0;
    
    if(!isFailed)
    {
      int argIndex = 0;
      int argCount = argumentList.length();
      
      while(argIndex < argCount)
      {
        QueryTokenList argument = argumentList.get(argIndex);
        
        // A compound key needs at least a name, '=' and a value per part. A single-property key
        // also accepts a one-token bare value.
        if(argument.length() >= (isCompound ? 3 : 1))
        {
          boolean hasName = true;
          
          if(argument.length() < 3 || !argument.get(0).isName() || !argument.get(1).hasSymbol(EQ))
          {
            hasName = false;
          }
          
          String name = null;
          
          if(hasName)
          {
            name = argument.get(0).getText();
            argument = argument.slice(2, argument.length());
          }
          else if(keysCount > 1)
          {
            throw DataQueryException.withMessage("Entity set '" + entitySet.getName() + "' requires a compound key predicate, but found: " + appendTokens(argument));
          }
          else
          {
            name = keyProperties.get(0).getName();
          }
          
          DataValue value = parseValueAllowAlias(argument);
          
          argumentMap.set(name, value);
        }
        else
        {
          isFailed = true;
          break;
        }
        
        argIndex = argIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Unsupported key predicate: " + entitySet.getName() + "(" + appendTokens(tokens) + ")");
    }
    
    EntityKey key = new EntityKey();
    DataValueMap_EntryList entries = argumentMap.entries();
    int entryIndex = 0;
    int entryCount = entries.length();
    
    while(entryIndex < entryCount)
    {
      DataValueMap_Entry entry = entries.get(entryIndex);
      String name = entry.getKey();
      DataValue value = entry.getValue();
      PropertyInfo property = entityType.getPropertyMap().get(name);
      
      if(property != null)
      {
        if(!property.isKey())
        {
          throw DataQueryException.withMessage("Key predicate: property '" + name + "' is not a key property!");
        }
      }
      else
      {
        throw DataQueryException.withMessage("Key predicate: property '" + name + "' does not exist!");
      }
      
      key.withProperty(property, convertValue(value, property.getType()));
      entryIndex = entryIndex + 1;
    }
    
    // Checked after every part has passed the name checks. Items(OrderID=1) for a two-property key
    // fails here because one property is missing.
    if(argumentMap.size() != keysCount)
    {
      throw DataQueryException.withMessage("Key predicate (" + appendTokens(tokens) + ") is not valid for entity set '" + entitySet.getName() + "'.");
    }
    
    query.setEntityKey(key);
  }
  
  /**
   * Each comma-separated item is an expression, optionally followed by a space and asc or desc;
   * the default is ascending. For "Name desc" the tokens are Name, space and desc: desc sets
   * DESCENDING and the count drops by two, which leaves Name. A direction with no space before it,
   * or with no expression, such as "desc" alone, fails the whole option.
   */
  private SortItemList parseOrderBy(QueryTokenList tokens)
  {
    SortItemList result = new SortItemList();
    QueryTokenLists itemList = QueryTokenLists.split(tokens, 5, ",");
    boolean isFailed = itemList.length() == 0;
    
    if(!isFailed)
    {
      int itemIndex = 0;
      int itemCount = itemList.length();
      
      while(itemIndex < itemCount)
      {
        QueryTokenList item = itemList.get(itemIndex);
        
        if(item.length() != 0)
        {
          SortOrder order = SortOrder.ASCENDING;
          int tokenCnt = item.length();
          QueryToken lastToken = item.get(tokenCnt - 1);
          
          if(lastToken.hasName("asc"))
          {
            order = SortOrder.ASCENDING;
            tokenCnt = tokenCnt - 1;
            
            if(tokenCnt < 2 || !item.get(tokenCnt - 1).isSpace())
            {
              isFailed = true;
              break;
            }
            else
            {
              tokenCnt = tokenCnt - 1;
            }
          }
          else if(lastToken.hasName("desc"))
          {
            order = SortOrder.DESCENDING;
            tokenCnt = tokenCnt - 1;
            
            if(tokenCnt < 2 || !item.get(tokenCnt - 1).isSpace())
            {
              isFailed = true;
              break;
            }
            
            tokenCnt = tokenCnt - 1;
          }
          
          QueryTokenList exprTokens = item.slice(0, tokenCnt);
          DataValue exprValue = parseValue(exprTokens);
          QueryValue value = null;
          
          if(exprValue == null)
          {
            isFailed = true;
          }
          else
          {
            // The parsed expression, whether a path, literal or call, is wrapped as a QueryValue
            // for the sort item.
            value = QueryValue.wrap(exprValue);
          }
          
          if(!isFailed)
          {
            SortItem newItem = newSortItem((QueryValue)NullableObject.getValue(value), order);
            
            result.add(newItem);
          }
        }
        else
        {
          isFailed = true;
          break;
        }
        
        itemIndex = itemIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Invalid $orderby tokens: " + appendTokens(tokens));
    }
    
    return result;
  }
  
  /**
   * Builds the DataPath for the segments after the entity set and key, as in Address/City. A first
   * segment containing '.' must name a known entity type: it becomes the derived-type cast and is
   * removed, and the method returns when nothing else is left. Each later segment resolves as a
   * declared property when the previous property is complex or entity typed and declares that
   * name. Otherwise it becomes a dynamic segment, so unknown names are not rejected here.
   */
  private void parsePropertyPath(DataQuery query, StringList names)
  {
    DataContext context = getContext();
    EntityType rootType = query.getRequiredEntitySet().getEntityType();
    DataPath path = null;
    String firstName = names.get(0);
    
    if(StringFunction.includesChar(firstName, '.'))
    {
      EntityType dynamicType = context.getCsdlDocument().getEntityTypes().get(firstName);
      
      if(dynamicType != null)
      {
        query.setDerivedType(dynamicType);
        names.removeAt(0);
        
        if(names.length() == 0)
        {
          return;
        }
      }
      else
      {
        throw DataQueryException.withMessage("Unknown derived entity type (" + firstName + ") in resource path.");
      }
    }
    
    if(rootType.getPropertyMap().has(firstName))
    {
      path = DataPath.of(rootType.getProperty(firstName));
    }
    else
    {
      path = DataPath.ofDynamic(firstName);
    }
    
    names.removeAt(0);
    
    int index = 0;
    int count = names.length();
    
    while(index < count)
    {
      String name = names.get(index);
      PropertyInfo property = path.getDefinedProperty();
      
      if(property != null && (property.getType().isComplex() || property.getType().isEntity()) &&
         Any_as_data_StructureType.cast(property.getType()).getPropertyMap().has(name))
      {
        path = path.path(Any_as_data_StructureType.cast(property.getType()).getPropertyMap().get(name));
      }
      else
      {
        path = path.dynamicPath(name);
      }
      
      index = index + 1;
    }
    
    query.setPropertyPath(path);
  }
  
  /**
   * Keeps the raw string on the query and normalises percent escapes with percentNormal. It
   * separates custom options, except for version-3 method calls, drops one leading '?', and
   * tokenizes the rest for parseQueryStringTokens.
   */
  private void parseQueryString(DataQuery query, String queryString)
  {
    int versionCode = getContext().getVersionCode();
    
    query.setQueryString(queryString);
    
    String normalized = StringFunction.percentNormal(queryString);
    
    // custom options are not separated from function parameters in version 3 function calls
    if(query.getMethodCall() == null || versionCode >= 400)
    {
      normalized = parseCustom(query, normalized);
    }
    
    int offset = 0;
    
    if(StringFunction.startsWith(normalized, "?"))
    {
      offset = offset + 1;
    }
    
    QueryTokenList tokens = tokenize(normalized, offset);
    
    parseQueryStringTokens(query, tokens);
  }
  
  /**
   * Pulls each system option out of the shared token list with takeOut. After that, only alias
   * definitions, or parameters for a version-3 method call, may remain; anything else is an error.
   * Option values are parsed only after every option has been removed, so one option's value is
   * never seen as part of another.
   */
  private void parseQueryStringTokens(DataQuery query, QueryTokenList tokens)
  {
    DataContext context = getContext();
    int versionCode = context.getVersionCode();
    QueryTokenList formatTokens = takeOut("$format", tokens);
    QueryTokenList selectTokens = takeOut("$select", tokens);
    QueryTokenList expandTokens = takeOut("$expand", tokens);
    QueryTokenList filterTokens = takeOut("$filter", tokens);
    QueryTokenList orderByTokens = takeOut("$orderby", tokens);
    QueryTokenList countTokens = takeOut("$count", tokens);
    QueryTokenList inlineCountTokens = takeOut("$inlinecount", tokens);
    QueryTokenList deltaTokens = takeOut("$deltatoken", tokens);
    QueryTokenList skipTokenTokens = takeOut("$skiptoken", tokens);
    QueryTokenList skipTokens = takeOut("$skip", tokens);
    QueryTokenList topTokens = takeOut("$top", tokens);
    
    if(formatTokens != null)
    {
      query.setDataFormat(parseFormat(formatTokens));
    }
    
    // parseValue resolves property paths against the top of the context's expected stack. The
    // query's set, or the undefined marker when there is none, is therefore pushed before $select,
    // $expand, $filter and $orderby are parsed, and popped after them. With the undefined marker,
    // any path in those options throws.
    context.pushExpected(EntitySet.undefinedIfNull(query.getEntitySet()));
    
    DataPath rootProperty = query.getPropertyPath();
    
    // When the request path ends at a single navigation property, as in Customers(1)/Orders, the
    // options apply to the related set. The expected set is swapped for the set bound to that
    // property.
    if(rootProperty != null)
    {
      DataPath scalarProperty = rootProperty.toPath();
      PropertyInfo lastProperty = scalarProperty.getDefinedProperty();
      
      if(lastProperty != null && scalarProperty.getParentPath()==null && lastProperty.isNavigation())
      {
        PropertyInfo navProperty = lastProperty;
        EntitySet parentSet = context.topExpected().getEntitySet();
        EntitySet childSet = parentSet.getBinding(navProperty.getName());
        
        context.popExpected();
        context.pushExpected(childSet);
      }
    }
    
    if(selectTokens != null)
    {
      query.setSelectItems(parseSelect(query, selectTokens));
    }
    
    if(expandTokens != null)
    {
      query.setExpandItems(parseExpand(query, expandTokens));
    }
    
    if(filterTokens != null)
    {
      query.setQueryFilter(parseFilter(filterTokens));
    }
    
    if(orderByTokens != null)
    {
      query.setSortItems(parseOrderBy(orderByTokens));
    }
    
    context.popExpected();
    
    // Only a single name token, true or false, is accepted. It sets the inline-count flag to that
    // value.
    if(countTokens != null)
    {
      try
      {
        mustBeTrue(countTokens.length() == 1);
        
        QueryToken token = countTokens.get(0);
        
        mustBeTrue(token.isName());
        
        boolean isTrue = StringOperator.equal(token.getText(), "true");
        boolean isFalse = StringOperator.equal(token.getText(), "false");
        
        mustBeTrue(isTrue || isFalse);
        
        query.setCountInline(isTrue);
      }
      catch(RuntimeException ex)
      {
        Ignore.valueOf_error(ex);
        throw DataQueryException.withMessage("Unsupported $count value: " + appendTokens(countTokens));
      }
    }
    
    if(inlineCountTokens != null)
    {
      // V2 and V3 ask for the inline count as $inlinecount=allpages, which QueryFormatter writes.
      query.setCountInline(StringOperator.equal(appendTokens(inlineCountTokens), "allpages"));
    }
    
    if(deltaTokens != null)
    {
      // Stored as the raw text rebuilt from all value tokens.
      query.setDeltaToken(appendTokens(deltaTokens));
    }
    
    if(skipTokenTokens != null)
    {
      try
      {
        // Must be exactly one token. A value that the tokenizer splits, such as "ab-cd" (name,
        // '-', name), is rejected.
        mustBeTrue(skipTokenTokens.length() == 1);
        
        QueryToken token = skipTokenTokens.get(0);
        String skipToken = token.getText();
        
        query.setSkipToken(skipToken);
      }
      catch(RuntimeException ex)
      {
        Ignore.valueOf_error(ex);
        throw DataQueryException.withMessage("Unsupported $skiptoken value: " + appendTokens(skipTokenTokens));
      }
    }
    
    // Must be a single number token that parses as a non-negative int. A failed parse becomes -1
    // and is rejected like a negative count. "1.5" fails that way, and "-5" fails because '-' is a
    // separate symbol token, which makes two tokens.
    if(skipTokens != null)
    {
      try
      {
        mustBeTrue(skipTokens.length() == 1);
        
        QueryToken token = skipTokens.get(0);
        
        mustBeTrue(token.isNumber());
        
        int skipCount = IntDefault.ifNull(SchemaFormat.parseInt(token.getText()), -1);
        
        mustBeTrue(skipCount >= 0);
        query.setSkipCount(skipCount);
      }
      catch(RuntimeException ex)
      {
        Ignore.valueOf_error(ex);
        throw DataQueryException.withMessage("Unsupported $skip value: " + appendTokens(skipTokens));
      }
    }
    
    if(topTokens != null)
    {
      try
      {
        mustBeTrue(topTokens.length() == 1);
        
        QueryToken token = topTokens.get(0);
        
        mustBeTrue(token.isNumber());
        
        // Same rules and the same -1 fallback as $skip.
        int topCount = IntDefault.ifNull(SchemaFormat.parseInt(token.getText()), -1);
        
        mustBeTrue(topCount >= 0);
        query.setTopCount(topCount);
      }
      catch(RuntimeException ex)
      {
        Ignore.valueOf_error(ex);
        throw DataQueryException.withMessage("Unsupported $top value: " + appendTokens(topTokens));
      }
    }
    
    // For version-3 calls, all remaining tokens are method parameters. Clearing them means the
    // alias loop and the leftover check below see an empty list.
    if(query.getMethodCall() != null && versionCode < 400)
    {
      parseFunctionCallV3(query, tokens);
      tokens.clear();
    }
    
    // An alias definition has the form '@', name, '=', value, so at least four tokens. The '@' is
    // removed, and takeOut then extracts name=value up to the next top-level '&' or ';'. For
    // example, "@k=5" stores k with the ByteValue 5. The loop stops at the first leftover that is
    // not an alias definition.
    while(tokens.length() > 3)
    {
      QueryToken aliasSymbol = tokens.get(0);
      QueryToken nameToken = tokens.get(1);
      QueryToken eqToken = tokens.get(2);
      
      if(aliasSymbol.hasSymbol(AT) && nameToken.isName() && eqToken.hasSymbol(EQ))
      {
        tokens.removeAt(0);
        
        String aliasName = nameToken.getText();
        QueryTokenList valueTokens = (QueryTokenList)NullableObject.getValue(takeOut(aliasName, tokens));
        DataValue value = parseValue(valueTokens);
        DataValueMap aliasValues = query.getAliasValues();
        
        if(aliasValues==null)
        {
          aliasValues = new DataValueMap();
          
          query.setAliasValues(aliasValues);
        }
        
        ((DataValueMap)NullableObject.getValue(aliasValues)).set(aliasName, value);
      }
      else
      {
        break;
      }
    }
    
    // Any token not consumed by an option, an alias or method parameters fails the whole query. A
    // misspelled "$tpo=5" ends here, because its '$' keeps it out of the custom options.
    if(tokens.length() != 0)
    {
      throw DataQueryException.withMessage("Unexpected query tokens: " + appendTokens(tokens));
    }
  }
  
  /**
   * Keeps the raw path on the query. It strips a trailing /$count and sets count-only, removes one
   * leading '/', and normalises percent escapes. It then consumes the version prefix if present. A
   * path that is nothing but the prefix returns with only the raw path recorded.
   */
  private void parseRequestPath(DataQuery query, String requestPath)
  {
    query.setRequestPath(requestPath);
    
    String path = requestPath;
    
    if(StringFunction.endsWith(path, "/$count"))
    {
      query.setCountOnly(true);
      // A negative end counts back from the end: -7 drops the seven characters of "/$count".
      path = StringFunction.slice(path, 0, -7);
    }
    
    int offset = 0;
    
    if(StringFunction.startsWith(path, "/"))
    {
      offset = offset + 1;
    }
    
    path = StringFunction.percentNormal(StringFunction.slice(path, offset));
    
    // optional version prefix such as "odata:4.0/"
    if(path.length() >= 10 && StringFunction.startsWith(path, "odata:") && CharFunction.isDigit(path.charAt(6)) && path.charAt(7) == '.'
       && CharFunction.isDigit(path.charAt(8)) && path.charAt(9) == '/')
    {
      // slice(6, 9) takes the three characters digit, dot, digit. The version code is written into
      // the shared context, so the rest of this parse, and later parses with that context, use it.
      getContext().setVersionCode(DataVersion.parse(StringFunction.slice(path, 6, 9)));
      path = StringFunction.slice(path, 10);
      
      if(path.length() == 0)
      {
        return;
      }
    }
    
    QueryTokenList tokens = tokenize(path, 0);
    
    parseRequestPathTokens(query, tokens);
  }
  
  /**
   * Resolves the tokenized path. It may be a function or action import, optionally with
   * (name=value,...) arguments, or an entity set or singleton with an optional key predicate.
   * Either may be followed by a bound-function segment, a derived-type cast and a property path.
   * If no branch returns, it throws with the remaining tokens.
   */
  private void parseRequestPathTokens(DataQuery query, QueryTokenList tokens)
  {
    DataContext context = getContext();
    boolean v400 = context.getVersionCode() >= 400;
    QueryTokenList argumentTokens = QueryTokenList.empty;
    StringList remaining = StringList.empty;
    String bindParameter = null;
    int length = tokens.length();
    
    // A single name or path token that starts with '$' is a Content-ID reference, and this method
    // always rejects it.
    if(length==1)
    {
      QueryToken only = tokens.get(0);
      
      if((only.isName() || only.isPath()) && StringFunction.startsWith(only.getText(), "$"))
      {
        String cid = StringFunction.slice(only.getText(), 1);
        int sep = StringFunction.indexOf(cid, "/");
        
        if(sep != -1)
        {
          StringList cidPath = StringList.split(StringFunction.slice(cid, sep + 1), "/");
          
          cid = StringFunction.slice(cid, 0, sep);
        }
        
        throw DataQueryException.withMessage("Invalid Content-ID reference: " + only.getText());
      }
    }
    
    // For Name(...)/rest, rest holds the tokens after the first '/' symbol token. Its first token
    // is either a qualified bound-operation name that is not a known structure type, with optional
    // (...) arguments, or a property or cast path split into remaining. For
    // Customers(1)/Ns.Fn(x=1), eleven tokens, restCnt is 6, so slashIndex is 11-6-1=4. The
    // arguments x = 1 are kept, tokens 6..11 are cut, and then the '/' and Ns.Fn at 4..6 are cut,
    // which leaves Customers ( 1 ).
    if(length >= 6)
    {
      QueryToken method = tokens.get(0);
      QueryToken left = tokens.get(1);
      
      if(method.isName() && left.hasSymbol(OPEN))
      {
        QueryTokenList rest = tokens.after(5, "/");
        int restCnt = rest.length();
        
        if(restCnt > 0)
        {
          QueryToken name = rest.get(0);
          
          if(name.isName() || name.isPath())
          {
            int slashIndex = length - restCnt - 1;
            String path = rest.get(0).getText();
            
            if(name.isName() && StringFunction.includes(path, ".") && !context.hasStructureType(path))
            {
              bindParameter = path;
              
              if(restCnt >= 3 && rest.get(1).hasSymbol(OPEN) && rest.get(restCnt - 1).hasSymbol(CLOSE))
              {
                argumentTokens = rest.slice(2, -1);
                
                tokens.removeRange(slashIndex + 2, length);
              }
            }
            
            if(bindParameter == null)
            {
              remaining = StringList.split(path, "/");
            }
            
            tokens.removeRange(slashIndex, slashIndex + 2);
            length = tokens.length();
          }
        }
      }
    }
    
    if(length > 0)
    {
      QueryToken token = tokens.get(0);
      
      // A first token such as "Set/Ns.Type", where the part after the first '/' is a known entity
      // type, is rewritten in place as the name Set, with the type as the only remaining segment,
      // so the cast handling below applies to it.
      if(token.isPath() && remaining.length() == 0)
      {
        String text = token.getText();
        String entitySetName = StringFunction.beforeFirst(text, "/");
        String typeName = StringFunction.afterFirst(text, "/");
        
        if(context.getCsdlDocument().getEntityTypes().has(typeName))
        {
          // name token
          token.setType(1);
          token.setText(entitySetName);
          remaining = new StringList().addThis(typeName);
        }
      }
      
      if(token.isName())
      {
        // A function or action import is recorded with an empty parameter list for
        // parseFunctionCall to fill. Name(...) has its arguments parsed. A bare name is accepted
        // for actions, and for functions only below version 4, where the parameters come from the
        // query string. A version-4 function without parentheses falls through to the final error.
        if(context.getCsdlDocument().getLookupMethods().has(token.getText()))
        {
          DataMethod method = context.getDataMethod(token.getText());
          
          query.setMethodCall(newDataMethodCall(method, new ParameterList()));
          
          if(length >= 1)
          {
            boolean isFailed = false;
            
            if(length > 1 && tokens.get(1).hasSymbol(OPEN) && tokens.get(length - 1).hasSymbol(CLOSE))
            {
              // The slice holds the tokens between the '(' at index 1 and the final ')'.
              QueryTokenList arguments = tokens.slice(2, -1);
              
              parseFunctionCall(query, arguments);
            }
            else if(v400 && !method.isAction())
            {
              isFailed = true;
            }
            
            if(!isFailed)
            {
              return;
            }
          }
        }
        else if(context.getCsdlDocument().getLookupSets().has(token.getText()))
        {
          EntitySet entitySet = context.getEntitySet(token.getText());
          EntityType entityType = entitySet.getEntityType();
          
          query.setEntitySet(entitySet);
          
          boolean isFailed = false;
          
          if(length > 1)
          {
            if(tokens.get(1).hasSymbol(OPEN) && tokens.get(length - 1).hasSymbol(CLOSE))
            {
              QueryTokenList predicates = tokens.slice(2, -1);
              
              parseKeyPredicate(query, predicates);
            }
            else
            {
              isFailed = true;
            }
          }
          
          if(!isFailed)
          {
            // A bound operation is looked up as the entity type's qualified name, '.', and the
            // last dotted part of the segment. Segment Ns.Fn on type Ns.Customer gives
            // "Ns.Customer.Fn". Arguments in the path are accepted only when it is a function.
            if(bindParameter != null)
            {
              String bindParameterName = StringFunction.afterLast(bindParameter, ".");
              DataMethod boundMethod = context.getDataMethod(CharBuffer.join3(entityType.getQualifiedName(), ".", bindParameterName));
              
              query.setMethodCall(newDataMethodCall(boundMethod, new ParameterList()));
              
              if(argumentTokens.length() != 0)
              {
                if(boundMethod.isFunction())
                {
                  parseFunctionCall(query, argumentTokens);
                }
                else
                {
                  throw DataQueryException.withMessage("Bound action parameters must appear in request content, not in request path.");
                }
              }
            }
            
            // A leading qualified segment that names a known entity type becomes the derived-type
            // cast. An unknown qualified name stays in the list, and parsePropertyPath then
            // rejects it as an unknown derived type.
            if(remaining.length() != 0)
            {
              String first = remaining.first();
              
              if(StringFunction.includes(first, "."))
              {
                EntityType derivedType = context.getCsdlDocument().getEntityTypes().get(first);
                
                if(derivedType != null)
                {
                  query.setDerivedType(derivedType);
                  remaining.removeAt(0);
                }
              }
            }
            
            if(remaining.length() != 0)
            {
              parsePropertyPath(query, remaining);
            }
            
            return;
          }
        }
      }
    }
    
    throw DataQueryException.withMessage("Unsupported request path: " + appendTokens(tokens));
  }
  
  /**
   * Each comma-separated item is either '*', which calls selectAll on the query and adds no item,
   * or an expression that must parse to a DataPath. Anything else, or an empty item, fails the
   * whole $select.
   */
  private SelectItemList parseSelect(DataQuery query, QueryTokenList tokens)
  {
    SelectItemList result = new SelectItemList();
    QueryTokenLists itemList = QueryTokenLists.split(tokens, 5, ",");
    boolean isFailed = itemList.length() == 0;
    
    if(!isFailed)
    {
      int itemIndex = 0;
      int itemCount = itemList.length();
      
      while(itemIndex < itemCount)
      {
        QueryTokenList item = itemList.get(itemIndex);
        
        if(item.length() != 0)
        {
          if(item.length() == 1 && item.get(0).hasSymbol(STAR))
          {
            query.selectAll();
          }
          else
          {
            DataValue value = parseValue(item);
            
            if(value instanceof DataPath)
            {
              DataPath path = (DataPath)value;
              SelectItem newItem = newSelectItem(path);
              
              result.add(newItem);
            }
            else
            {
              isFailed = true;
              break;
            }
          }
        }
        else
        {
          isFailed = true;
          break;
        }
        
        itemIndex = itemIndex + 1;
      }
    }
    
    if(isFailed)
    {
      throw DataQueryException.withMessage("Invalid $select tokens: " + appendTokens(tokens));
    }
    
    return result;
  }
  
  /**
   * Parses the whole list; the three-argument form clamps Integer.MAX_VALUE to the list length.
   */
  private DataValue parseValue(QueryTokenList tokens)
  {
    return parseValue(tokens, 0, Integer.MAX_VALUE);
  }
  
  private DataValue parseValue(QueryTokenList tokens, int start)
  {
    return parseValue(tokens, start, Integer.MAX_VALUE);
  }
  
  /**
   * Recursive descent over tokens[start, limit). In order it handles: a single token as a literal
   * or path; two tokens as a suffixed or type-prefixed literal; a fully parenthesised range, which
   * is unwrapped; date and time shapes; a split at the root operator; and a name(...) call. If
   * nothing matches, it throws with the range.
   */
  private DataValue parseValue(QueryTokenList tokens, int start, int limit)
  {
    limit = IntMath.min(limit, tokens.length());
    
    int versionCode = getContext().getVersionCode();
    int count = limit - start;
    
    // An empty range means an operator or '=' had nothing after it. The message shows the tokens
    // before start.
    if(count == 0)
    {
      throw DataQueryException.withMessage("Missing query expression after: " + appendTokens(tokens.slice(0, start)));
    }
    
    QueryToken first = tokens.get(start);
    
    if(count == 1)
    {
      if(first.isNull())
      {
        return null;
      }
      else if(first.isBoolean())
      {
        return BooleanValue.of(first.isTrue());
      }
      else if(first.isNumber())
      {
        String text = StringFunction.toLowerCase(first.getText());
        double dblNumber = SchemaFormat.toDouble(first.getText());
        
        if(StringFunction.indexOf(text, "e") != -1)
        {
          return DoubleValue.of(dblNumber);
        }
        else if(StringFunction.indexOf(text, ".") != -1)
        {
          BigDecimal value = SchemaFormat.toDecimal(text);
          
          return DecimalValue.of(value);
        }
        else if(NumberParser.isByte(text))
        {
          // The byte, short and int cases cast from the double parse, which is exact for integers
          // of that size. The long case uses toLong, since a double cannot hold every 64-bit
          // value.
          byte value = (byte)dblNumber;
          
          return ByteValue.of(value);
        }
        else if(NumberParser.isShort(text))
        {
          short value = (short)dblNumber;
          
          return ShortValue.of(value);
        }
        else if(NumberParser.isInt(text))
        {
          int value = (int)dblNumber;
          
          return IntValue.of(value);
        }
        else if(NumberParser.isLong(text))
        {
          long value = SchemaFormat.toLong(text);
          
          return LongValue.of(value);
        }
        else
        {
          BigDecimal value = SchemaFormat.toDecimal(text);
          
          return DecimalValue.of(value);
        }
      }
      else if(first.isString())
      {
        return StringValue.of(first.getText());
      }
      else if(first.isPath() || first.isName())
      {
        String pathText = first.getText();
        
        // NaN and INF are matched exactly before any property lookup, so a bare path can never
        // refer to a property with either name.
        if(StringOperator.equal(pathText, "NaN"))
        {
          return DoubleValue.of(DoubleConstant.nan());
        }
        else if(StringOperator.equal(pathText, "INF"))
        {
          return DoubleValue.of(DoubleConstant.positiveInfinity());
        }
        
        // A path needs an expected entity set. When parseQueryStringTokens pushed the undefined
        // marker because the query had no set, the path is rejected.
        EntitySet entitySet = getContext().topExpected().getEntitySet();
        
        if(entitySet == EntitySet.undefined)
        {
          throw DataQueryException.withMessage("There is no entity set context for evaluation of path '" + first.getText() + "'");
        }
        
        EntityType entityType = entitySet.getEntityType();
        StringList names = StringList.split(pathText, "/");
        DataPath path = null;
        int nameIndex = 0;
        int nameCount = names.length();
        
        while(nameIndex < nameCount)
        {
          String name = names.get(nameIndex);
          
          if(path == null)
          {
            // Only the first segment is checked against the entity type. An unknown first segment
            // is allowed only for an open type, and later segments go through dynamicPath.
            PropertyInfo property = entityType.getPropertyMap().get(name);
            
            if(property != null)
            {
              path = DataPath.of(property);
            }
            else
            {
              if(entityType.isOpenType())
              {
                path = DataPath.ofDynamic(name);
              }
              else
              {
                throw DataQueryException.withMessage("Entity type '" + entityType.getName() + "' does not have a property named '" + first.getText() + "'");
              }
            }
          }
          else
          {
            path = ((DataPath)NullableObject.getValue(path)).dynamicPath(name);
          }
          
          nameIndex = nameIndex + 1;
        }
        
        return path;
      }
      else if(first.isGuid())
      {
        return GuidValue.parse(first.getText());
      }
      else if(first.isJson())
      {
        return parseJSON(first.getText());
      }
      else
      {
        throw DataQueryException.withMessage("Unexpected value token: " + ObjectFunction.toString(first));
      }
    }
    
    // A number followed by a one-letter name is a typed literal: f for float, d for double, l for
    // long, m for decimal, in either case. "2.5f" tokenizes as the number 2.5 and then the name f,
    // because the number scan stops at the letter.
    if(start + 2 == limit && first.isNumber() && tokens.get(start + 1).isName())
    {
      String numberPart = first.getText();
      QueryToken namePart = tokens.get(start + 1);
      
      if(namePart.hasName("f") || namePart.hasName("F"))
      {
        Float floatNumber = SchemaFormat.parseFloat(numberPart);
        
        if(floatNumber == null)
        {
          throw DataQueryException.cannotParse(numberPart, "float");
        }
        
        float value = NullableFloat.getValue(floatNumber);
        
        return FloatValue.of(value);
      }
      else if(namePart.hasName("d") || namePart.hasName("D"))
      {
        Double doubleNumber = SchemaFormat.parseDouble(numberPart);
        
        if(doubleNumber == null)
        {
          throw DataQueryException.cannotParse(numberPart, "double");
        }
        
        double value = NullableDouble.getValue(doubleNumber);
        
        return DoubleValue.of(value);
      }
      else if(namePart.hasName("l") || namePart.hasName("L"))
      {
        Long longNumber = SchemaFormat.parseLong(numberPart);
        
        if(longNumber == null)
        {
          throw DataQueryException.cannotParse(numberPart, "long");
        }
        
        long value = NullableLong.getValue(longNumber);
        
        return LongValue.of(value);
      }
      else if(namePart.hasName("m") || namePart.hasName("M"))
      {
        BigDecimal decimalNumber = SchemaFormat.parseDecimal(numberPart);
        
        if(decimalNumber == null)
        {
          throw DataQueryException.cannotParse(numberPart, "decimal");
        }
        
        return DecimalValue.of(decimalNumber);
      }
    }
    
    // A name followed by a string token is a type-prefixed literal. Prefixes X, date, timeofday,
    // datetime, datetimeoffset, time and guid are accepted only up to version 3; binary (base64)
    // and duration only from version 4; geography and geometry in any version. Any other prefix
    // must resolve to an enum type, and the string names its member.
    if(start + 2 == limit && first.isName() && tokens.get(start + 1).isString())
    {
      String textPart = tokens.get(start + 1).getText();
      
      if(versionCode <= 300)
      {
        if(first.hasName("X"))
        {
          byte[] array = Base16Binary.parse(textPart);
          
          if(array == null)
          {
            throw DataQueryException.cannotParse(textPart, "base16Binary");
          }
          
          return BinaryValue.of(array);
        }
        else if(first.hasName("date"))
        {
          LocalDate date = LocalDate.parse(textPart);
          
          if(date == null)
          {
            throw DataQueryException.cannotParse(textPart, "LocalDate");
          }
          
          return date;
        }
        else if(first.hasName("timeofday"))
        {
          LocalTime time = LocalTime.parse(textPart);
          
          if(time == null)
          {
            throw DataQueryException.cannotParse(textPart, "LocalTime");
          }
          
          return time;
        }
        else if(first.hasName("datetime"))
        {
          LocalDateTime dateTime = LocalDateTime.parse(textPart);
          
          if(dateTime == null)
          {
            throw DataQueryException.cannotParse(textPart, "LocalDateTime");
          }
          
          return dateTime;
        }
        else if(first.hasName("datetimeoffset"))
        {
          GlobalDateTime globalDateTime = GlobalDateTime.parse(textPart);
          
          if(globalDateTime == null)
          {
            throw DataQueryException.cannotParse(textPart, "GlobalDateTime");
          }
          
          return globalDateTime;
        }
        else if(first.hasName("time"))
        {
          // A version-3 time literal is written as a duration, and it is accepted only when that
          // duration converts to a time of day.
          XmlDuration duration = XmlDuration.parse(textPart);
          
          if(duration != null)
          {
            LocalTime time = duration.toTime();
            
            if(time != null)
            {
              return time;
            }
          }
          
          throw DataQueryException.cannotParse(textPart, "LocalTime(xs:duration)");
        }
        else if(first.hasName("guid"))
        {
          GuidValue guid = GuidValue.parse(textPart);
          
          if(guid == null)
          {
            throw DataQueryException.cannotParse(textPart, "GuidValue");
          }
          
          return guid;
        }
      }
      
      if(versionCode >= 400)
      {
        if(first.hasName("binary"))
        {
          byte[] array = Base64Binary.parse(textPart);
          
          if(array == null)
          {
            throw DataQueryException.cannotParse(textPart, "base64Binary");
          }
          
          return BinaryValue.of(array);
        }
        else if(first.hasName("duration"))
        {
          DayTimeDuration duration = DayTimeDuration.parse(textPart);
          
          if(duration == null)
          {
            throw DataQueryException.cannotParse(textPart, "DayTimeDuration");
          }
          
          return duration;
        }
      }
      
      if(first.hasName("geography"))
      {
        try
        {
          return GeographyValue.parseAnyWKT(textPart, true);
        }
        catch(RuntimeException ex)
        {
          throw DataQueryException.withCause(ex);
        }
      }
      else if(first.hasName("geometry"))
      {
        try
        {
          return GeometryValue.parseAnyWKT(textPart, true);
        }
        catch(RuntimeException ex)
        {
          throw DataQueryException.withCause(ex);
        }
      }
      else
      {
        DataType type = getContext().resolveAnyType(first.getText());
        
        if(type == null)
        {
          throw DataQueryException.withMessage("Unknown type '" + first.getText() + "' cannot be used to qualify literal '" + textPart + "'");
        }
        
        if(type instanceof EnumType)
        {
          EnumType withType = (EnumType)type;
          
          return withType.getMember(textPart);
        }
        else
        {
          throw DataQueryException.withMessage("Data type '" + type.getName() + "' cannot be used to qualify literal '" + textPart + "'");
        }
      }
    }
    
    // Parentheses are unwrapped only when the '(' at start closes at the last token. "(a) add (b)"
    // is left to the operator scan.
    if(first.hasSymbol(OPEN))
    {
      int close = findCloseParen(tokens, start, limit);
      
      if(close + 1 == limit)
      {
        return parseValue(tokens, start + 1, limit - 1);
      }
    }
    
    // Dates and times are not single tokens: '-', ':' and '+' are symbols, and 'T' starts a name.
    // number-number-number is a date (5 tokens). Adding a name that starts with T, then ':' number
    // ':' number, makes a timestamp: 10 tokens for a local one, 11 with a trailing Z, 14 with a
    // +/- hh:mm offset. The joined token text then goes to the matching parser.
    if(first.isNumber() && start + 4 < limit && tokens.get(start + 1).hasSymbol('-') && tokens.get(start + 2).isNumber() &&
       tokens.get(start + 3).hasSymbol('-') && tokens.get(start + 4).isNumber())
    {
      boolean isTimestamp = false;
      
      if(start + 9 < limit && tokens.get(start + 5).isName() && StringFunction.startsWith(tokens.get(start + 5).getText(), "T") &&
         tokens.get(start + 6).hasSymbol(':') && tokens.get(start + 7).isNumber() && tokens.get(start + 8).hasSymbol(':') &&
         tokens.get(start + 9).isNumber())
      {
        isTimestamp = true;
        
        if(start + 13 < limit)
        {
          QueryToken offsetSign = tokens.get(start + 10);
          boolean isValidOffset = false;
          
          if((offsetSign.hasSymbol('+') || offsetSign.hasSymbol('-')) && tokens.get(start + 11).isNumber() &&
             tokens.get(start + 12).hasSymbol(':') && tokens.get(start + 13).isNumber())
          {
            isValidOffset = true;
          }
          
          if(isValidOffset && start + 14 == limit)
          {
            String dateText = tokens.slice(start, limit).join();
            GlobalDateTime globalDateTime = GlobalDateTime.parse(dateText);
            
            if(globalDateTime == null)
            {
              throw DataQueryException.cannotParse(dateText, "GlobalDateTime");
            }
            
            return globalDateTime;
          }
        }
        
        if(start + 11 == limit && tokens.get(start + 10).hasName("Z"))
        {
          String dateText = tokens.slice(start, limit).join();
          GlobalDateTime globalDateTime = GlobalDateTime.parse(dateText);
          
          if(globalDateTime == null)
          {
            throw DataQueryException.cannotParse(dateText, "GlobalDateTime");
          }
          
          return globalDateTime;
        }
        else if(start + 10 == limit)
        {
          String dateText = tokens.slice(start, limit).join();
          LocalDateTime localDateTime = LocalDateTime.parse(dateText);
          
          if(localDateTime == null)
          {
            throw DataQueryException.cannotParse(dateText, "LocalDateTime");
          }
          
          return localDateTime;
        }
      }
      
      if(!isTimestamp && start + 5 == limit)
      {
        String dateText = tokens.slice(start, limit).join();
        LocalDate localDate = LocalDate.parse(dateText);
        
        if(localDate == null)
        {
          throw DataQueryException.cannotParse(dateText, "LocalDate");
        }
        
        return localDate;
      }
    }
    else if(first.isNumber() && start + 4 < limit && tokens.get(start + 1).hasSymbol(':') && tokens.get(start + 2).isNumber() &&
            tokens.get(start + 3).hasSymbol(':') && tokens.get(start + 4).isNumber())
    {
      String timeText = tokens.slice(start, limit).join();
      LocalTime localTime = LocalTime.parse(timeText);
      
      if(localTime == null)
      {
        throw DataQueryException.cannotParse(timeText, "LocalTime");
      }
      
      return localTime;
    }
    
    // Scans the range at parenthesis depth zero for the root operator. It takes the valid operator
    // with the greatest priority value, and the rightmost one on ties, so greater values bind more
    // loosely. For a sub b sub c the right sub is chosen, which gives (a sub b) sub c.
    int operatorStart = -1;
    QueryOperator operator = null;
    int depth = 0;
    int index = start;
    
    while(index < limit)
    {
      QueryToken token = tokens.get(index);
      
      if(token.hasSymbol(OPEN))
      {
        depth = depth + 1;
      }
      else if(token.hasSymbol(CLOSE))
      {
        depth = depth - 1;
      }
      else if(depth <= 0)
      {
        boolean isValidOperator = false;
        
        if(token.hasSymbol('-'))
        {
          // a minus sign is only an operator at the start of the expression
          if(index == start)
          {
            boolean validUnary = true;
            
            // A lone '-', or a '-' followed only by a space, has no operand, so it is not taken as
            // an operator.
            if(index+1 >= limit)
            {
              validUnary = false;
            }
            else if(tokens.get(index + 1).isSpace() && index+2 >= limit)
            {
              validUnary = false;
            }
            
            if(validUnary)
            {
              isValidOperator = true;
            }
          }
        }
        else
        {
          // A binary operator is a name token with a space token on each side and at least one
          // more token beyond each space: a, space, eq, space, b. A name used as a path or
          // function has no such spaces, so it never qualifies.
          if((token.isName() && index - 2 >= start && tokens.get(index - 1).isSpace() && index + 2 < limit &&
              tokens.get(index + 1).isSpace()))
          {
            isValidOperator = true;
          }
        }
        
        if(isValidOperator)
        {
          // Text not found in operatorMap, such as a property name that happens to sit between
          // spaces, is not an operator.
          QueryOperator check = QueryOperator.operatorMap.get(token.getText());
          
          if(check != null)
          {
            if(operator == null || check.getPriority() >= ((QueryOperator)NullableObject.getValue(operator)).getPriority())
            {
              operator = check;
              operatorStart = index;
            }
          }
        }
      }
      
      index = index + 1;
    }
    
    if(operator != null)
    {
      if(operator.getArity() == 1)
      {
        // The operand starts right after the operator, skipping one space token, so "not x" and "-
        // 5" both reach the operand.
        int opArgIdx = operatorStart + 1;
        
        Assert.isTrue(opArgIdx < limit,
            "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2029:17");
        
        if(tokens.get(opArgIdx).isSpace())
        {
          opArgIdx = opArgIdx + 1;
          Assert.isTrue(opArgIdx < limit,
              "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2033:21");
        }
        
        // the magnitude of the smallest int and long is not representable without the sign
        if(opArgIdx + 1 == limit)
        {
          // Type 2 marks a number token. The tokens '-' and 2147483648 return Integer.MIN_VALUE
          // directly, and '-', 9223372036854775808 and L return Long.MIN_VALUE.
          QueryToken lastToken = tokens.get(opArgIdx);
          
          if(lastToken.getType() == 2)
          {
            if(StringOperator.equal(lastToken.getText(), "2147483648"))
            {
              return IntValue.of(Integer.MIN_VALUE);
            }
          }
        }
        
        if(opArgIdx + 2 == limit)
        {
          QueryToken numberToken = tokens.get(opArgIdx);
          QueryToken suffixToken = tokens.get(opArgIdx + 1);
          
          if((suffixToken.hasName("l") || suffixToken.hasName("L")))
          {
            if(numberToken.getType() == 2)
            {
              if(StringOperator.equal(numberToken.getText(), "9223372036854775808"))
              {
                return LongValue.of(Long.MIN_VALUE);
              }
            }
          }
        }
        
        DataValue argument = parseValue(tokens, opArgIdx, limit);
        
        // negation
        if(operator.getCode() == QueryOperatorCode.NEGATE)
        {
          // When the operator is NEGATE and the operand is numeric, the number itself is negated,
          // so no call node is built. Any other operand, such as a property path, becomes a
          // one-argument QueryOperatorCall.
          if(argument != null && argument.getDataType().isNumber())
          {
            return QueryNumber.negate(argument);
          }
        }
        
        DataValueList result = new DataValueList();
        
        result.addNullable(argument);
        
        return new QueryOperatorCall(operator, result);
      }
      else
      {
        // The range is split around the operator and the space token on each side of it. These
        // asserts restate what the scan already required before it accepted the operator.
        Assert.isTrue(operatorStart - 2 >= start,
            "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2077:17");
        Assert.isTrue(tokens.get(operatorStart - 1).isSpace(),
            "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2078:17");
        Assert.isTrue(tokens.get(operatorStart + 1).isSpace(),
            "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2079:17");
        Assert.isTrue(operatorStart + 2 < limit,
            "/data/home/builder/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/QueryParser.xs:2080:17");
        
        DataValue leftValue = parseValue(tokens, start, operatorStart - 1);
        DataValue rightValue = parseValue(tokens, operatorStart + 2, limit);
        DataValueList result = new DataValueList();
        
        result.addNullable(leftValue);
        result.addNullable(rightValue);
        
        return new QueryOperatorCall(operator, result);
      }
    }
    else if(first.isName() && (start + 1 < limit) && tokens.get(start + 1).hasSymbol(OPEN) && tokens.get(limit - 1).hasSymbol(CLOSE))
    {
      if(StringOperator.equal(first.getText(), "substringof"))
      {
        // substringof(a, b) is contains(b, a)
        QueryFunction fn = QueryFunction.forCode(QueryFunctionCode.CONTAINS);
        DataValueList arguments = parseArguments(tokens, start + 1, limit - 1);
        
        arguments.reverse();
        
        return new QueryFunctionCall(fn, arguments);
      }
      else
      {
        QueryFunction fn = QueryFunction.forName(first.getText());
        DataValueList arguments = parseArguments(tokens, start + 1, limit - 1);
        
        return new QueryFunctionCall(fn, arguments);
      }
    }
    
    throw DataQueryException.withMessage("Unsupported value tokens: " + appendTokens(tokens.slice(start, limit)));
  }
  
  private DataValue parseValueAllowAlias(QueryTokenList tokens)
  {
    return parseValueAllowAlias(tokens, 0, Integer.MAX_VALUE);
  }
  
  private DataValue parseValueAllowAlias(QueryTokenList tokens, int start)
  {
    return parseValueAllowAlias(tokens, start, Integer.MAX_VALUE);
  }
  
  /**
   * An '@' symbol followed by a name becomes a QueryAlias placeholder, which parse later replaces
   * with the alias value. Only the first two tokens of the list are examined for this.
   */
  private DataValue parseValueAllowAlias(QueryTokenList tokens, int start, int limit)
  {
    if(tokens.length() >= 2 && tokens.get(0).hasSymbol(AT) && tokens.get(1).isName())
    {
      return newQueryAlias(tokens.get(1).getText());
    }
    
    return parseValue(tokens, start, limit);
  }
  
  /**
   * Finds the first top-level "name=" at the start of the list or right after '&' or ';'. It
   * returns the range from the name up to the next top-level '&' or ';', or to the end, and null
   * when there is none. Tokens inside parentheses are skipped, so an option nested in $expand(...)
   * is never found. Because the depth carries on into the end scan,
   * $expand=Orders($top=1;$skip=2)&$top=5 ends at the '&'.
   */
  private QueryTokenRange rangeOf(String name, QueryTokenList tokens)
  {
    int openDepth = 0;
    int nameIndex = -1;
    int length = tokens.length();
    
    for(int index = 0; index < length; index = index + 1)
    {
      QueryToken currToken = tokens.get(index);
      
      if(currToken.hasSymbol(OPEN))
      {
        openDepth = openDepth + 1;
      }
      else if(currToken.hasSymbol(CLOSE))
      {
        openDepth = openDepth - 1;
      }
      else if(openDepth == 0 && currToken.hasName(name))
      {
        if(index + 1 < length)
        {
          QueryToken nextToken = tokens.get(index + 1);
          
          if(nextToken.hasSymbol(EQ))
          {
            boolean checkBefore = true;
            
            if(index != 0)
            {
              QueryToken before = tokens.get(index - 1);
              
              if(!before.hasSymbol(AMP) && !before.hasSymbol(SEMI))
              {
                checkBefore = false;
              }
            }
            
            if(checkBefore)
            {
              nameIndex = index;
              
              int endIndex = index + 1;
              int tokenCount = tokens.length();
              
              while(endIndex < tokenCount)
              {
                QueryToken endToken = tokens.get(endIndex);
                
                if(endToken.hasSymbol(OPEN))
                {
                  openDepth = openDepth + 1;
                }
                else if(endToken.hasSymbol(CLOSE))
                {
                  openDepth = openDepth - 1;
                }
                else if(openDepth == 0 && endToken.hasSymbol(AMP))
                {
                  return QueryTokenRange.of(nameIndex, endIndex);
                }
                else if(openDepth == 0 && endToken.hasSymbol(SEMI))
                {
                  return QueryTokenRange.of(nameIndex, endIndex);
                }
                
                endIndex = endIndex + 1;
              }
              
              return QueryTokenRange.of(nameIndex, tokens.length());
            }
          }
        }
      }
    }
    
    return null;
  }
  
  private void setContext(DataContext value)
  {
    this.context = value;
  }
  
  /**
   * Returns the value tokens after name and '=' as a new list, or null when the option is absent.
   * It also removes name, '=', value and the separator before them from the shared list, so each
   * option is consumed once. In "$top=5&$skip=2", taking $skip removes "&$skip=2" and leaves
   * "$top=5".
   */
  private QueryTokenList takeOut(String name, QueryTokenList tokens)
  {
    QueryTokenRange optionRange = rangeOf(name, tokens);
    
    if(optionRange != null)
    {
      QueryTokenList result = new QueryTokenList();
      
      result.addAll(tokens.slice(optionRange.getStart() + 2, optionRange.getEnd()));
      
      int begin = optionRange.getStart();
      
      if(begin > 0)
      {
        QueryToken before = tokens.get(optionRange.getStart() - 1);
        
        if(before.hasSymbol(AMP) || before.hasSymbol(SEMI))
        {
          begin = begin - 1;
        }
      }
      
      tokens.removeRange(begin, optionRange.getEnd());
      
      return result;
    }
    
    return null;
  }
  
  // Token types: 1 name, 2 number, 3 path, 4 string, 5 symbol, 6 space, 7 guid, 8 json.
  private QueryTokenList tokenize(String text, int start)
  {
    // Scans text from start, picking a branch by the current character. Each branch leaves index
    // on the last character it consumed, and the shared +1 at the bottom moves on. Delimiters may
    // be escaped, and ifPercentThen2 adds the two extra characters: "%28" found at 10 leaves index
    // at 12. The branch order matters: '-' is always a symbol, so negative numbers arrive as sign
    // and number, and a hex digit is tried as a GUID before a number.
    QueryTokenList result = new QueryTokenList();
    int length = text.length();
    int index = start;
    
    while(index < length)
    {
      char ch = text.charAt(index);
      
      // Runs of spaces, tabs and their escapes collapse into one space token. The operator scan
      // and the asc/desc check rely on this single token. index is set to pos-1 so that the shared
      // increment lands on pos.
      if(ch == SPACE || StringFunction.startsWith(text, PERCENT_SPACE, index) || ch == TAB || StringFunction.startsWith(text, PERCENT_TAB, index))
      {
        int pos = index + (ifPercentThen2(ch) + 1);
        
        while(pos < length)
        {
          ch = text.charAt(pos);
          
          if(ch == SPACE || StringFunction.startsWith(text, PERCENT_SPACE, pos) || ch == TAB || StringFunction.startsWith(text, PERCENT_TAB, pos))
          {
            pos = pos + (ifPercentThen2(ch) + 1);
          }
          else
          {
            break;
          }
        }
        
        result.add(newQueryToken(" ", 6));
        index = pos - 1;
      }
      else if(ch == '-' || ch == AMP || ch == EQ)
      {
        result.add(newQueryToken(CharFunction.toString(ch), 5));
      }
      else if(ch == AT || StringFunction.startsWith(text, PERCENT_AT, index))
      {
        result.add(newQueryToken("@", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == COLON || StringFunction.startsWith(text, PERCENT_COLON, index))
      {
        result.add(newQueryToken(":", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == COMMA || StringFunction.startsWith(text, PERCENT_COMMA, index))
      {
        result.add(newQueryToken(",", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == PLUS || StringFunction.startsWith(text, PERCENT_PLUS, index))
      {
        result.add(newQueryToken("+", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == SEMI || StringFunction.startsWith(text, PERCENT_SEMI, index))
      {
        result.add(newQueryToken(";", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == STAR || StringFunction.startsWith(text, PERCENT_STAR, index))
      {
        result.add(newQueryToken("*", 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == OPEN || StringFunction.startsWith(text, PERCENT_OPEN, index))
      {
        result.add(newQueryToken(CharFunction.toString(OPEN), 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == CLOSE || StringFunction.startsWith(text, PERCENT_CLOSE, index))
      {
        result.add(newQueryToken(CharFunction.toString(CLOSE), 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == SLASH || StringFunction.startsWith(text, PERCENT_SLASH, index))
      {
        result.add(newQueryToken(CharFunction.toString(SLASH), 5));
        index = index + ifPercentThen2(ch);
      }
      else if(ch == SQUOTE || StringFunction.startsWith(text, PERCENT_SQUOTE, index))
      {
        // A string literal between single quotes, or their %27 form. The content is collected raw
        // and percent-decoded only at the end, so an escaped quote ends or doubles exactly like a
        // literal one. 'it''s' yields it's. An unterminated literal takes the rest of the text.
        int pos = index + ifPercentThen2(ch);
        CharBuffer buffer = new CharBuffer();
        
        while((pos + 1) < length)
        {
          ch = text.charAt(pos + 1);
          
          if(ch == SQUOTE || StringFunction.startsWith(text, PERCENT_SQUOTE, pos + 1))
          {
            pos = pos + 1 + ifPercentThen2(ch);
            
            // two quotes in a row stand for one quote character
            if((pos + 1) < length)
            {
              ch = text.charAt(pos + 1);
              
              if(ch == SQUOTE || StringFunction.startsWith(text, PERCENT_SQUOTE, pos + 1))
              {
                pos = pos + 1 + ifPercentThen2(ch);
                buffer.add(SQUOTE);
              }
              else
              {
                break;
              }
            }
            else
            {
              break;
            }
          }
          else
          {
            buffer.add(ch);
            pos = pos + 1;
          }
        }
        
        String string = StringFunction.percentDecode(buffer.toString());
        
        result.add(newQueryToken(string, 4));
        index = pos;
      }
      else if(CharFunction.isHexDigit(ch) && isGuidValue(text, index))
      {
        String guid = StringFunction.slice(text, index, index + 36);
        
        result.add(newQueryToken(guid, 7));
        index = index + 36 - 1;
      }
      else if(CharFunction.isDigit(ch))
      {
        int valid = index;
        int pos = index;
        boolean isScientific = false;
        CharBuffer buffer = new CharBuffer();
        
        while(pos < length)
        {
          ch = text.charAt(pos);
          
          if(CharFunction.isDigit(ch) || ch == '.' || ch == 'e' || ch == 'E' ||
             ((ch == PLUS || StringFunction.startsWith(text, PERCENT_PLUS, pos)) && isScientific) ||
             (ch == '-' && (pos == valid || isScientific)))
          {
            valid = pos + ifPercentThen2(ch);
            buffer.add((ch == PERCENT) ? PLUS : ch);
          }
          else
          {
            break;
          }
          
          isScientific = (isScientific || ch == 'e' || ch == 'E');
          pos = valid + 1;
        }
        
        String numberString = buffer.toString();
        
        if(SchemaFormat.parseDouble(numberString) == null)
        {
          throw DataQueryException.withMessage("Invalid numeric literal: " + numberString);
        }
        
        result.add(newQueryToken(numberString, 2));
        index = valid;
      }
      else if(isNameStartAt(index, text))
      {
        CharBuffer buffer = new CharBuffer();
        
        buffer.add(ch);
        
        boolean isPath = false;
        int pos = index + 1;
        
        while(pos < length)
        {
          ch = text.charAt(pos);
          
          boolean isSlash = ch == SLASH;
          
          isPath = (isPath || isSlash);
          
          if(isNamePartAt(pos, text) || isSlash)
          {
            buffer.add(ch);
          }
          else
          {
            break;
          }
          
          pos = pos + 1;
        }
        
        index = index + (buffer.getLength() - 1);
        
        String string = StringFunction.percentDecode(buffer.toString());
        QueryToken token = null;
        
        if(isPath)
        {
          StringList parts = StringList.split(string, "/");
          int partIndex = 0;
          int partCount = parts.length();
          
          while(partIndex < partCount)
          {
            String part = parts.get(partIndex);
            
            if(part.length() == 0)
            {
              throw DataQueryException.withMessage("Invalid path expression: " + string);
            }
            
            partIndex = partIndex + 1;
          }
          
          token = newQueryToken(string, 3);
        }
        else
        {
          token = newQueryToken(string, 1);
        }
        
        result.add((QueryToken)NullableObject.getValue(token));
      }
      else if(StringFunction.startsWith(text, BEGIN_ARRAY, index))
      {
        String json = jsonInURL(index, text, BEGIN_ARRAY, END_ARRAY);
        
        result.add(newQueryToken(json, 8));
        index = index + (json.length() - 1);
      }
      else if(StringFunction.startsWith(text, BEGIN_OBJECT, index))
      {
        String json = jsonInURL(index, text, BEGIN_OBJECT, END_OBJECT);
        
        result.add(newQueryToken(json, 8));
        index = index + (json.length() - 1);
      }
      else
      {
        // Any other character, including an unescaped '[', '{' or '"', stops tokenizing with an
        // error.
        throw DataQueryException.withMessage("Unexpected query character: " + CharFunction.unicodePlus(ch));
      }
      
      index = index + 1;
    }
    
    return result;
  }
  
  /**
   * Builders that create an object and set its fields from the arguments; each call returns a new
   * instance.
   */
  private static ExpandItem newExpandItem( DataPath path)
  {
    ExpandItem result = new ExpandItem();
    
    result.setPath(path);
    
    return result;
  }
  
  private static Parameter newParameter( String name,  DataType type,  DataValue value)
  {
    Parameter result = new Parameter();
    
    result.setName(name);
    result.setType(type);
    result.setValue(value);
    
    return result;
  }
  
  private static SortItem newSortItem( QueryValue value,  SortOrder order)
  {
    SortItem result = new SortItem();
    
    result.setValue(value);
    result.setOrder(order);
    
    return result;
  }
  
  private static DataMethodCall newDataMethodCall( DataMethod method,  ParameterList parameters)
  {
    DataMethodCall result = new DataMethodCall();
    
    result.setMethod(method);
    result.setParameters(parameters);
    
    return result;
  }
  
  private static SelectItem newSelectItem( DataPath path)
  {
    SelectItem result = new SelectItem();
    
    result.setPath(path);
    
    return result;
  }
  
  private static QueryAlias newQueryAlias( String alias)
  {
    QueryAlias result = new QueryAlias();
    
    result.setAlias(alias);
    
    return result;
  }
  
  private static QueryToken newQueryToken( String text,  int type)
  {
    QueryToken result = new QueryToken();
    
    result.setText(text);
    result.setType(type);
    
    return result;
  }
  
  /**
   * Gives the extra characters a %XX escape takes beyond its first: 2 when the current character
   * is '%', else 0. Callers pass the character at the match position, so a literal match adds
   * nothing.
   */
  private int ifPercentThen2( char ch)
  {
    int result = 0;
    if(ch == '%')
    {
      result = 2;
    }
    return result;
  }
}

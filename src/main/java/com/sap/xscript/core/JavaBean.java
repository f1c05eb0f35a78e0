/*
 * Sets a bean property from a string by reflection. It finds a public one-argument setter named
 * "set" plus the name with its first letter raised, converts the string to that setter's parameter
 * type and invokes it. Only primitive and String parameters are accepted.
 */
package com.sap.xscript.core;

import java.lang.reflect.Method;

public abstract class JavaBean {
  public static void setProperty(Object bean, String name, String value) {
    try {
      String methodName = "set" + StringFunction.upperFirst(name);
      // The setter's parameter type is not known in advance, so look it up by name and arity.
      Method method = null;
      // getMethods includes inherited public methods, and the first one-argument match in its
      // order is used.
      for (Method candidate : bean.getClass().getMethods()) {
        if (candidate.getName().equals(methodName) && candidate.getParameterTypes().length == 1) {
          method = candidate;
          break;
        }
      }
      if (method == null) {
        throw new NoSuchMethodException(methodName);
      }
      Class<?> type = method.getParameterTypes()[0];
      if (type.isPrimitive()) {
        // A primitive cannot take null, so a missing value fails with the property name as the
        // message.
        if (value == null) {
          throw new NullPointerException(name);
        }
        if (type == boolean.class) {
          // Only the exact text "true" gives true; "TRUE" or "1" give false.
          method.invoke(bean, value.equals("true"));
        } else if (type == char.class) {
          // Only the first character is used, and an empty string gives char 0.
          method.invoke(bean, value.length() == 0 ? 0 : value.charAt(0));
        } else if (type == byte.class) {
          // An unparsable number throws NumberFormatException, which the RuntimeException clause
          // rethrows unchanged.
          method.invoke(bean, Byte.parseByte(value));
        } else if (type == short.class) {
          method.invoke(bean, Short.parseShort(value));
        } else if (type == int.class) {
          method.invoke(bean, Integer.parseInt(value));
        } else if (type == long.class) {
          method.invoke(bean, Long.parseLong(value));
        } else if (type == float.class) {
          method.invoke(bean, Float.parseFloat(value));
        } else if (type == double.class) {
          method.invoke(bean, Double.parseDouble(value));
        } else {
          throw new IllegalStateException();
        }
      } else if (type == String.class) {
        // The string, including null, is passed through unchanged.
        method.invoke(bean, value);
      } else {
        throw new IllegalArgumentException("type = " + bean.getClass());
      }
    } catch (RuntimeException e) {
      // This clause must come before the general one so that runtime exceptions are not wrapped.
      throw e;
    } catch (Exception e) {
      // Checked reflection failures are wrapped in RuntimeException, such as NoSuchMethodException
      // or an InvocationTargetException holding the setter's own exception.
      throw new RuntimeException(e);
    }
  }

}

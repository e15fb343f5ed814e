/*
 * Reads a named field of an object by reflection, looking only at fields declared on its runtime
 * class, not inherited ones.
 */
package com.braredex.uhouzz.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
  public static Object getFieldValue(Object object, String fieldName) {
    Object value = null;
    Class clazz = object.getClass();
    try {
      Field[] fields = clazz.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        if (fields[i].getName().equals(fieldName)) {
          Field field = clazz.getDeclaredField(fieldName);
          field.setAccessible(true);
          value = field.get(object);
        }
      }
    } catch (Exception e) {
      // Any exception is only printed, so null is returned the same way as for a missing field or
      // a field holding null.
      System.out.println(e.getStackTrace());
    }
    return value;
  }
}

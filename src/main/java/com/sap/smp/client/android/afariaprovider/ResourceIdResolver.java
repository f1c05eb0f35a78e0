/*
 * Looks up Android resource ids by name through reflection on a generated R class, so code can
 * find layouts, strings and views without compile-time R constants. The R class used is the one in
 * the package set by setPackageName, or in the context's package when none is set. A group is
 * found as the first nested class of R whose canonical name ends with the requested group name.
 * Failures are logged and give -1 or null instead of throwing.
 */
package com.sap.smp.client.android.afariaprovider;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Manage getting id of resources.
 * <p> Uses the package name set via setPackageName, or the context's package name otherwise
 */
public class ResourceIdResolver {

    private static String pName;
    /**
     * Returns -1 when R, the group class or the field cannot be found. For example, ("com.app",
     * string, "error_message") reads the static int com.app.R.string.error_message.
     */
    public static int getResourceId(Context ctx, ResourceGroupEnum groupType, String name){
        int id = -1;
        try {
            String RName;
            if(pName!=null){
                RName = pName + ".R";
            }else{
                RName = ctx.getPackageName() + ".R";
            }
            Class<?> R = Class.forName(RName);
            Class<?> groupDef = null;
            for(Class<?> def : R.getDeclaredClasses()){
                // Matches by name suffix and takes the first match, so the enum constant must
                // equal the nested class name.
                if(def.getCanonicalName().endsWith(groupType.toString())){
                    groupDef = def;
                    break;
                }
            }
            if(groupDef!=null){
                Field idField = groupDef.getField(name);
                // R fields are static, so the field is read with a null receiver.
                id = idField.getInt(null);
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        }
        return id;
    }

    /**
     * Copies a styleable int array field from R.styleable element by element through
     * java.lang.reflect.Array. It returns null when the class or field is missing or any
     * reflective step fails.
     */
    public static int[] getStyleableIds(Context ctx, String name) {
        int[] ids = null;
        try {
            String RName;
            if(pName!=null){
                RName = pName + ".R";
            }else{
                RName = ctx.getPackageName() + ".R";
            }
            Class<?> R = Class.forName(RName);
            Class<?> styleable = null;
            for(Class<?> def : R.getDeclaredClasses()){
                if(def.getCanonicalName().endsWith("styleable")){
                    styleable = def;
                    break;
                }
            }
            if(styleable!=null){
                Field styleableIdsField = styleable.getField(name);
                Object o = styleableIdsField.get(null);
                int len = Array.getLength(o);
                ids = new int[len];
                for (int j = 0; j < len; j++) {
                    ids[j] = (Integer) Array.get(o, j);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        }
        return ids;
    }

    /**
     * Constant names are compared as text with R's nested class names, so they must match them
     * exactly, including case.
     */
    public enum ResourceGroupEnum {
        id,
        layout,
        string,
        drawable,
        raw,
        menu,
        styleable,
        anim,
        attr
    }
    private static final String LOG_TAG = "ResourceIdResolver";

    /**
     * Overrides the package whose R class is searched, for all later lookups in both methods.
     * Passing null goes back to the context's package.
     */
    public static void setPackageName(String packageName){
        pName = packageName;
    }
}

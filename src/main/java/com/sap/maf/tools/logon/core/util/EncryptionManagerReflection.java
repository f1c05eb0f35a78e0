/*
 * Loads the EncryptionKeyManager class by name at runtime, creates an instance of it and calls its
 * setEncryptionKey and getEncryptionKey methods through reflection. The constructor must run
 * first: it fills a map from signature strings to declared methods, and both accessors look up
 * their method by exact signature. Reflection failures inside the accessors are logged, to
 * MAFLogger or to the SMP client logger depending on the supportability setting, and are not
 * rethrown.
 */
package com.sap.maf.tools.logon.core.util;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Helper class used to reflectively access EncryptionKeyManager
 */
@Deprecated
public class EncryptionManagerReflection {

    /** EncryptionKeyManager class name and package */
    private static final String EncryptionManagerClassName = "com.sap.mobile.lib.persistence.EncryptionKeyManager";

    /** Logger tag */
    private static final String LOG_TAG = "EncryptionKeyManagerReflectionHandler";

    /** Used to hold reflectively accessed EncryptionKeyManager class methods */
    private volatile HashMap<String, Method> EncryptionManagerClassMethods;

    /** Cause prefix constant used by logging */
    private static final String CAUSE = " Cause: ";

    /** EncryptionKeyManager local instance */
    private static Object EncryptionManager;

    /**
     * Instantiates the EncryptionKeyManager class. The constructor also initializes the
     * EncryptionManagerClassMethods cache by calling the initializeMethodCache(...) private method.
     * 
     * @throws ClassNotFoundException if the EncryptionKeyManager class isn't found
     * @throws InstantiationException if some problems with instantiating EncryptionKeyManager
     * @throws IllegalAccessException if access right issue found with executing
     */
    public EncryptionManagerReflection() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // ClassNotFoundException propagates to the caller when the class is absent, so no helper
        // instance exists without the target class.
        final Class<?> tlsHelperClass = Class.forName(EncryptionManagerClassName);
        // The instance lives in a static field, so all helpers share it and each new construction
        // replaces it; newInstance needs an accessible no-argument constructor, else
        // InstantiationException or IllegalAccessException propagates.
        EncryptionManager = tlsHelperClass.newInstance();
        // getDeclaredMethods lists only methods the class declares itself, so inherited methods
        // are never cached.
        initializeMethodCache(tlsHelperClass.getDeclaredMethods());
    }

    /**
     * This private method initializes the EncryptionManagerClassMethods cache upon EncryptionKeyManager class methods,
     * keyed by signatures of the form name(type1,type2).
     */
    private void initializeMethodCache(Method[] methods) {
        // The field is replaced with an empty map before it is filled.
        EncryptionManagerClassMethods = new HashMap<String, Method>();

        for (Method method : methods) {
            StringBuilder rep = new StringBuilder();
            rep.append(method.getName());
            rep.append('(');
            Type[] parameterTypes = method.getGenericParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
                String typeName;
                // Plain classes use getName, e.g. java.lang.String; parameterized or other generic
                // types fall back to toString, which includes their type arguments.
                if (parameterTypes[i] instanceof Class<?>) {
                    typeName = ((Class<?>)parameterTypes[i]).getName();
                } else {
                    typeName = parameterTypes[i].toString();
                }
                // When the last parameter of a varargs method has a name ending in [], that suffix
                // becomes ...; names not ending in [] stay unchanged.
                if (method.isVarArgs() && (i == parameterTypes.length - 1)) {
                    typeName = typeName.replaceFirst("\\[\\]$", "...");
                }
                rep.append(typeName);
                if (i < parameterTypes.length - 1) {
                    rep.append(',');
                }
            }
            rep.append(')');
            // Keys look like setEncryptionKey(java.lang.String,android.content.Context), or name()
            // with no parameters; overloads get distinct keys, while an equal key would overwrite
            // the earlier entry.
            EncryptionManagerClassMethods.put(rep.toString(), method);
        }
    }

    /**
     * Sets the encryption key used to encrypt and decrypt the database stored in secure storage.
     * 
     * @param key
     * @param ctx
     */
    public void setEncryptionKey(String key, Context ctx) {
        // A logger is fetched from the given context on every call, even when supportability is
        // off and MAFLogger is used instead.
        ClientLogger smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
        try {

            // The key must match the signature built in initializeMethodCache exactly, with fully
            // qualified type names and no spaces.
            EncryptionManagerClassMethods.get("setEncryptionKey(java.lang.String,android.content.Context)").invoke(
                    EncryptionManager, key, ctx);
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        } catch (IllegalArgumentException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        } catch (InvocationTargetException e) {
            // For InvocationTargetException, getCause holds the exception thrown by
            // EncryptionKeyManager itself, which is why the cause is logged next to the message.
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        }
    }

    /**
     * @param ctx
     * @return encryption key
     */
    public String getEncryptionKey(Context ctx) {
        ClientLogger smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
        try {
            // The result is cast to String and passed on as the target returned it, including
            // null.
            return (String)EncryptionManagerClassMethods.get("getEncryptionKey(android.content.Context)").invoke(
                    EncryptionManager, ctx);
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        } catch (IllegalArgumentException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        } catch (InvocationTargetException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                MAFLogger.e(LOG_TAG, CAUSE + e.getCause());
            }
            else
                smpLogger.logError(e.getLocalizedMessage() + CAUSE + e.getCause());
        }
        // Reached only after a caught failure was logged, so callers get null both on error and
        // when the target itself returns null.
        return null;
    }
}

/*
 * Wraps a JSON description of where a client certificate comes from, and reads its fields on
 * demand through static getters that accept null, so no parsed copy is kept. Each getter goes
 * through getCertSourceProperty, which returns null for a null CertSource, and then through
 * getStringFromJSONObject, which returns null when the key cannot be read. equals and hashCode are
 * built from the same seven getters. Two instances made from different JSONObject instances
 * therefore compare equal and hash alike when those seven keys hold the same values, and any other
 * keys in the JSON are ignored.
 */
package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class CertSource
{
    /**
     * The getters below read only seven of these keys: Source, Path, Password, CertificateKey, CN,
     * ChallengeCode and AppID. The FILE, SYSTEM, LOGON and ALL_PURPOSE constants are not passed to
     * any getter in this class.
     */
    static final String CERT_SOURCE = "Source";
    static final String CERT_FROM_FILE = "FILE";
    static final String CERT_PATH = "Path";
    static final String CERT_PASSWORD = "Password";
    static final String CERT_KEY = "CertificateKey";
    static final String CERT_FROM_SYSTEM = "SYSTEM";
    static final String CERT_FROM_LOGON_MANAGER = "LOGON";
    static final String CERT_ALL_PURPOSE_MANAGER = "ALL_PURPOSE";
    static final String CERT_CN = "CN";
    static final String CERT_CHALLENGE = "ChallengeCode";
    static final String CERT_APP_ID = "AppID";

    /**
     * Held by reference, not copied, so later changes to this JSONObject change what the getters,
     * equals and hashCode return; changing it while the instance sits in a hash-based collection
     * would leave it under a stale hash.
     */
    private JSONObject _jsonObject;

    /**
     * A null argument gives null instead of an exception, so callers must check the result; the
     * static getters also accept that null and return null for every field.
     */
    public static CertSource create(JSONObject jsonObject) throws AuthProxyException
    {
        if (jsonObject == null)
            return null;

        return new CertSource(jsonObject);
    }

    private CertSource(JSONObject jsonObject) throws AuthProxyException
    {
        _jsonObject = jsonObject;
    }

    private String getStringFromJSONObject(String key)
    {
        try
        {
            // getString throws JSONException when the key is absent, and that is mapped to null,
            // so a missing field reads the same as one that was never set.
            return _jsonObject.getString(key);
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    /*
     * equals() and hashCode() are overriden to take the contents of the jsonObject into consideration rather than a
     * direct pointer comparison.
     */

    @Override
    public boolean equals(Object other)
    {
        // Compares exact classes rather than using instanceof, so an instance of any subclass
        // never equals a plain CertSource, which keeps equals symmetric.
        if ((other == null) || (other.getClass() != getClass()))
            return false;

        CertSource otherCertSource = (CertSource)other;

        // Every field that hashCode includes, AppID among them, is compared here.
        if (!compareField(getCertSourceType(this), getCertSourceType(otherCertSource)))
            return false;

        if (!compareField(getCertPath(this), getCertPath(otherCertSource)))
            return false;

        if (!compareField(getCertPassword(this), getCertPassword(otherCertSource)))
            return false;

        if (!compareField(getCertAlias(this), getCertAlias(otherCertSource)))
            return false;

        if (!compareField(getCertCN(this), getCertCN(otherCertSource)))
            return false;

        if (!compareField(getCertChallengeCode(this), getCertChallengeCode(otherCertSource)))
            return false;

        if (!compareField(getCertAppID(this), getCertAppID(otherCertSource)))
            return false;

        return true;
    }

    /**
     * Null-aware comparison: two nulls match, null against a non-null string does not, and
     * otherwise String.equals decides.
     */
    private static boolean compareField(String field1, String field2)
    {
        if (field1 != null)
            return field1.equals(field2);

        return field2 == null;
    }

    @Override
    public int hashCode()
    {
        // Multiplies the hashes of the present fields; a zero product is reset to 1.
        int result = 1;
        // Absent fields are skipped, so an object with none of the keys hashes to 1. Without the
        // reset, one zero factor would make every later product 0 and hide all the remaining
        // fields. Equal objects have the same present fields with the same string hashes, so they
        // reach the same product, as equals requires; int overflow simply wraps.
        String certSourceType = getCertSourceType(this);
        if (certSourceType != null)
        {
            result *= certSourceType.hashCode();
            if (result == 0)
                result = 1;
        }

        String certPath = getCertPath(this);
        if (certPath != null)
        {
            result *= certPath.hashCode();
            if (result == 0)
                result = 1;
        }

        String certPassword = getCertPassword(this);
        if (certPassword != null)
        {
            result *= certPassword.hashCode();
            if (result == 0)
                result = 1;
        }

        String certAlias = getCertAlias(this);
        if (certAlias != null)
        {
            result *= certAlias.hashCode();
            if (result == 0)
                result = 1;
        }

        String certCN = getCertCN(this);
        if (certCN != null)
        {
            result *= certCN.hashCode();
            if (result == 0)
                result = 1;
        }

        String certChallengeCode = getCertChallengeCode(this);
        if (certChallengeCode != null)
        {
            result *= certChallengeCode.hashCode();
            if (result == 0)
                result = 1;
        }

        String certAppID = getCertAppID(this);
        if (certAppID != null)
        {
            result *= certAppID.hashCode();
            if (result == 0)
                result = 1;
        }

        return result;
    }

    static String getCertSourceType(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_SOURCE);
    }

    static String getCertPath(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_PATH);
    }

    static String getCertPassword(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_PASSWORD);
    }

    static String getCertAlias(CertSource certSource)
    {
        // The CertificateKey value is what FileKeyManager checks against its keystore at
        // construction and returns from chooseClientAlias.
        return getCertSourceProperty(certSource, CERT_KEY);
    }

    static String getCertCN(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_CN);
    }

    static String getCertChallengeCode(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_CHALLENGE);
    }

    static String getCertAppID(CertSource certSource)
    {
        return getCertSourceProperty(certSource, CERT_APP_ID);
    }

    /**
     * Every getter shares this helper, so passing a null CertSource yields null instead of a
     * NullPointerException.
     */
    private static String getCertSourceProperty(CertSource certSource, String property)
    {
        if (certSource == null)
        {
            return null;
        }

        return certSource.getStringFromJSONObject(property);
    }
}

package com.sap.smp.client.httpc.utils.keymanagers;

import java.security.Principal;

/**
 * Tells how to open a key store and which of its entries to use.
 */
public interface IKeyStoreAccessInfo {

	/**
	 * @param keyTypes
	 *            the key types asked for.
	 * @param issuers
	 *            the accepted issuers, or <code>null</code>.
	 * @return the alias of the certificate to use, or <code>null</code>.
	 */
	String getCertificateAlias(String[] keyTypes, Principal[] issuers);

	/**
	 * @return the password of the key store.
	 */
	char[] getPasswordToLoad();

	/**
	 * @param alias
	 *            the alias of the entry.
	 * @return the password of the private key of the entry.
	 */
	char[] getPrivateKeyPassword(String alias);
}

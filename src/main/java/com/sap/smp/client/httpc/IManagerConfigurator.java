package com.sap.smp.client.httpc;

/**
 * Configures a conversation manager, for example with the filters of authentication flows.
 *
 * @see HttpConversationManager#configuredBy(IManagerConfigurator)
 */
public interface IManagerConfigurator {

	/**
	 * @param manager
	 *            the manager to configure before its first conversation is created.
	 * @return the configured manager.
	 */
	HttpConversationManager configure(HttpConversationManager manager);
}

package com.sap.smp.client.httpc;

import java.util.concurrent.ConcurrentMap;

/**
 * Named state shared by filters and listeners, either for all conversations of a manager or for one conversation
 * (kept across its restarts and redirects).
 */
public interface IContext {

	/**
	 * The scope of a context.
	 */
	enum Scope {
		/**
		 * One context per conversation manager.
		 */
		MANAGER,

		/**
		 * One context per conversation.
		 */
		CONVERSATION
	}

	/**
	 * @return the name of the manager or conversation, or <code>null</code> if none has been set.
	 */
	String getName();

	/**
	 * Returns the state map of the given id.
	 *
	 * @param id
	 *            the id of the state map.
	 * @param create
	 *            whether a missing map is to be created.
	 * @return the state map, or <code>null</code> if it does not exist and <code>create</code> is <code>false</code>.
	 */
	ConcurrentMap<String, Object> getStateMap(String id, boolean create);
}

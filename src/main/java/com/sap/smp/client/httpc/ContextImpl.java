package com.sap.smp.client.httpc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Context of a manager or a conversation, holding its state maps by id.
 */
final class ContextImpl implements IContext {

	/**
	 * Name of the manager or conversation.
	 */
	String name;

	private final Scope scope;

	private final ConcurrentMap<String, ConcurrentMap<String, Object>> stateMaps = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>();

	ContextImpl(Scope scope) {
		this.scope = scope;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public ConcurrentMap<String, Object> getStateMap(String id, boolean create) {
		ConcurrentMap<String, Object> map = this.stateMaps.get(id);
		if (map == null && create) {
			// putIfAbsent then get: when two threads create the same id at once, both get the map
			// that was put first.
			this.stateMaps.putIfAbsent(id, new ConcurrentHashMap<String, Object>());
			map = this.stateMaps.get(id);
		}
		return map;
	}

	@Override
	public String toString() {
		return this.scope + " context " + this.name;
	}
}

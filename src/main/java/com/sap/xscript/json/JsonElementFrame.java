/*
 * Mutable pair of slots, one for a JsonArray and one for a JsonObject, each null until set.
 */
package com.sap.xscript.json;

/* package */ class JsonElementFrame {

	private JsonArray theArray_;
	private JsonObject theObject_;

	public JsonArray getTheArray() {
		return this.theArray_;
	}

	public JsonObject getTheObject() {
		return this.theObject_;
	}

	public void setTheArray(JsonArray value) {
		this.theArray_ = value;
	}

	public void setTheObject(JsonObject value) {
		this.theObject_ = value;
	}

}

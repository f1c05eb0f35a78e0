/*
 * Describes where a property sits as an element name (atomElement) plus an optional child element
 * name, with a flag for keeping it in content and a link to its PropertyInfo. fromTarget maps a
 * fixed set of Syndication target names to element paths and splits each path on its slash.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class CustomPath {
	/**
	 * Stays null unless set; fromTarget sets it only for paths that contain a slash.
	 */
	private String atomChild_;

	private String atomElement_ = "";

	private boolean keepInContent_ = false;

	private PropertyInfo myProperty_;

	public String getAtomChild() {
		return atomChild_;
	}

	public String getAtomElement() {
		return atomElement_;
	}

	public boolean getKeepInContent() {
		return keepInContent_;
	}

	public PropertyInfo getMyProperty() {
		// fromTarget does not set this field; it is read through CheckProperty.isDefined.
		return CheckProperty.isDefined(this, "CustomPath.myProperty", myProperty_);
	}

	public void setAtomChild(String value) {
		atomChild_ = value;
	}

	public void setAtomElement(String value) {
		atomElement_ = value;
	}

	public void setKeepInContent(boolean value) {
		keepInContent_ = value;
	}

	public void setMyProperty(PropertyInfo value) {
		myProperty_ = value;
	}

	static public CustomPath fromTarget(String modelPath) {
		String path = null;
		if (StringOperator.equal(modelPath, "SyndicationAuthorEmail")) {
			path = "author/email";
		}
		else if (StringOperator.equal(modelPath, "SyndicationAuthorName")) {
			path = "author/name";
		}
		else if (StringOperator.equal(modelPath, "SyndicationAuthorUri")) {
			path = "author/uri";
		}
		else if (StringOperator.equal(modelPath, "SyndicationContributorEmail")) {
			path = "contributor/email";
		}
		else if (StringOperator.equal(modelPath, "SyndicationContributorName")) {
			path = "contributor/name";
		}
		else if (StringOperator.equal(modelPath, "SyndicationContributorUri")) {
			path = "contributor/uri";
		}
		else if (StringOperator.equal(modelPath, "SyndicationPublished")) {
			path = "published";
		}
		else if (StringOperator.equal(modelPath, "SyndicationRights")) {
			path = "rights";
		}
		else if (StringOperator.equal(modelPath, "SyndicationSubtitle")) {
			path = "subtitle";
		}
		else if (StringOperator.equal(modelPath, "SyndicationSummary")) {
			path = "summary";
		}
		else if (StringOperator.equal(modelPath, "SyndicationTitle")) {
			path = "title";
		}
		else if (StringOperator.equal(modelPath, "SyndicationUpdated")) {
			path = "updated";
		}
		else {
			// Any name outside the list above returns null instead of a CustomPath.
			return null;
		}
		path = NullableString.getValue(path);
		int iSlash = StringFunction.indexOf(path, "/");
		// Text after the slash becomes the child and text before it the element; for
		// SyndicationAuthorEmail, author/email has its slash at index 6, giving child email and
		// element author.
		if (iSlash != -1) {
			return newWithChildAndElement(StringFunction.substring(path, iSlash + 1), StringFunction.substring(path, 0, iSlash));
		}
		// Single-part paths such as published set only the element, leaving atomChild null.
		return newWithElement(path);
	}

	private static CustomPath newWithChildAndElement(String atomChild, String atomElement) {
		CustomPath dest = new CustomPath();
		dest.setAtomChild(atomChild);
		dest.setAtomElement(atomElement);
		return dest;
	}

	private static CustomPath newWithElement(String atomElement) {
		CustomPath dest = new CustomPath();
		dest.setAtomElement(atomElement);
		return dest;
	}
}

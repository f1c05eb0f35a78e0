/*
 * Streams the items of a JSON delta response one at a time instead of parsing the whole body.
 * fromStream reads the envelope up to the item array, choosing the layout by the data context's
 * version code, and hands the positioned JsonElementStream to a new instance. Each next call reads
 * one object and turns it into an entity or a ChangedLink through parseItem. close then reads the
 * trailing link fields and closing braces, while abort only closes the character stream.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.ExpectedItem;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.StructureType;

public class JsonDeltaStream extends DeltaStream {
	
	private JsonDeltaStream() { }

	private CharStream charStream_;

	private void setCharStream(CharStream value) {
		charStream_ = value;
	}

	private CharStream getCharStream() {
		return CheckProperty.isDefined(this, "JsonDeltaStream.charStream", charStream_);
	}

	private DataContext dataContext_;

	private void setDataContext(DataContext value) {
		dataContext_ = value;
	}

	private DataContext getDataContext() {
		return CheckProperty.isDefined(this, "JsonDeltaStream.dataContext", dataContext_);
	}

	private JsonElementStream jsonStream_;

	private void setJsonStream(JsonElementStream value) {
		jsonStream_ = value;
	}

	private JsonElementStream getJsonStream() {
		return CheckProperty.isDefined(this, "JsonDeltaStream.jsonStream", jsonStream_);
	}

	/**
	 * Starts true because create is given true by fromStream, so next expects a comma before every
	 * item except the first.
	 */
	private boolean firstItem = false;

	@Override
	public void abort() {
		// Both abort and close return at once once the stream is closed, so a second call does
		// nothing.
		if (this.isClosed()) return;
		// Unlike close, nothing more is read from the JSON; the rest of the text is left unparsed
		// when the character stream closes.
		this.getCharStream().close();
		this.setDeltaItem(null);
		this.setClosed(true);
	}

	@Override
	public void close() {
		if (this.isClosed()) return;
		JsonElementStream jsonStream = this.getJsonStream();
		DataContext context = this.getDataContext();
		int versionCode = context.getVersionCode();
		boolean firstField = true;
		// Consumes the end of the item array, then walks the remaining fields of the enclosing
		// object, expecting a comma before every field but the first.
		jsonStream.endArray();
		while (!jsonStream.isEndObject()) {
			if (firstField) {
				firstField = false;
			} else {
				jsonStream.expectComma();
			}
			String name = jsonStream.readString();
			jsonStream.expectColon();
			// Field names depend on the version code: 400 and above use the @odata annotations,
			// lower codes use __delta and __next, and readLink is recognized only at 400 and
			// above. Link values pass through maybeRelative, and every other field is read and
			// dropped.
			if (StringOperator.equal(name, (versionCode >= 400) ? "@odata.deltaLink" : "__delta")) {
				this.setDeltaLink(NullableString.<String>getValue(context.maybeRelative(jsonStream.readString())));
			} else if (StringOperator.equal(name, (versionCode >= 400) ? "@odata.nextLink" : "__next")) {
				this.setNextLink(NullableString.<String>getValue(context.maybeRelative(jsonStream.readString())));
			} else if (versionCode >= 400 && StringOperator.equal(name, "@odata.readLink")) {
				this.setReadLink(NullableString.<String>getValue(context.maybeRelative(jsonStream.readString())));
			} else Ignore.<Object>valueOf_any(jsonStream.readElement());
		}
		if (versionCode <= 300) {
			// V2/V3 responses wrap the results in an extra "d" object
			jsonStream.endObject();
		}
		jsonStream.endObject();
		// The character stream is closed only after the outer object has been consumed.
		this.getCharStream().close();
		this.setDeltaItem(null);
		this.setClosed(true);
	}

	static private JsonDeltaStream create(CharStream charStream, DataContext dataContext, JsonElementStream jsonStream, boolean firstItem) {
		JsonDeltaStream result = new JsonDeltaStream();
		result.setCharStream(charStream);
		result.setDataContext(dataContext);
		result.setJsonStream(jsonStream);
		result.firstItem = firstItem;
		return result;
	}

	@Override
	public boolean next() {
		if (this.isClosed()) return false;
		JsonElementStream jsonStream = this.getJsonStream();
		// At the end of the array the current item is cleared and false is returned, but the
		// stream stays open until close or abort is called.
		if (!jsonStream.isEndArray()) {
			if (firstItem) {
				firstItem = false;
			} else jsonStream.expectComma();
			JsonObject json = jsonStream.readObject();
			Object item = JsonDeltaStream.parseItem(json, this.getDataContext());
			this.setDeltaItem(item);
			return true;
		}
		this.setDeltaItem(null);
		return false;
	}

	/**
	 * Builds a link with only its deleted flag set; parseItem uses it for deleted-link records.
	 */
	private static ChangedLink createDeleted(boolean b) {
		ChangedLink result = new ChangedLink();
		result.setDeleted(b);
		return result;
	}

	static Object parseItem(JsonObject json, DataContext dataContext) {
		return JsonDeltaStream.parseItem(json, dataContext, null);
	}

	/**
	 * Resolves the item type first: the entity type of the top expected set, replaced by the
	 * expected derived type when that is an entity type, and by defaultType only if the result is
	 * still EntityType.undefined.
	 */
	static Object parseItem(JsonObject json, DataContext dataContext, EntityType defaultType) {
		ExpectedItem topExpected = dataContext.topExpected();
		EntityType topType = topExpected.getEntitySet().getEntityType();
		StructureType structType = topExpected.getDerivedType();
		if (structType instanceof EntityType) {
			topType = (EntityType)structType;
		}
		if (topType == EntityType.undefined && defaultType != null) {
			topType = defaultType;
		}
		// Only objects carrying @odata.context take the branch below; without it the item is read
		// as an entity of topType.
		String contextURL = json.getNullableString("@odata.context");
		EntitySet set = null;
		boolean deleted = false;
		if (contextURL != null) {
			// V4
			contextURL = StringFunction.percentDecode(contextURL);
			// The suffix picks the record kind; a context URL with none of the four suffixes
			// yields null instead of an item.
			if (StringFunction.endsWith(contextURL, "/$deletedEntity")) {
				deleted = true;
			} else if (StringFunction.endsWith(contextURL, "/$entity")) {
				// Dropping the eight characters of /$entity and everything up to #, a context such
				// as a#Orders/$entity names the set Orders, whose type is then used instead of
				// topType.
				String entitySetName = StringFunction.substring(contextURL, 0, contextURL.length() - 8);
				int at = StringFunction.indexOf(entitySetName, "#");
				if (at != -1) {
					entitySetName = StringFunction.substring(entitySetName, at + 1);
				}
				set = dataContext.getEntitySet(entitySetName);
			} else if (StringFunction.endsWith(contextURL, "/$deletedLink")) {
				ChangedLink changeLink = createDeleted(true);
				// The 13 characters of /$deletedLink, and below the 6 of /$link, are stripped the
				// same way; prepareLink removes the part up to #.
				String entitySetName = StringFunction.substring(contextURL, 0, contextURL.length() - 13);
				return prepareLink(entitySetName, dataContext, json, changeLink, contextURL);
			} else if (StringFunction.endsWith(contextURL, "/$link")) {
				ChangedLink changeLink = new ChangedLink();
				String entitySetName = StringFunction.substring(contextURL, 0, contextURL.length() - 6);
				return prepareLink(entitySetName, dataContext, json, changeLink, contextURL);
			} else {
				return null;
			}
		}
		EntityValue result = null;
		if (set != null) {
			// The named set is pushed as expected only while its entity is converted, then popped
			// so the context's stack is as before.
			dataContext.pushExpected(set);
			result = JsonValue.toEntityValue(json, set.getEntityType(), dataContext);
			dataContext.popExpected();
		} else {
			result = JsonValue.toEntityValue(json, topType, dataContext);
		}
		EntityValue changeItem = (EntityValue) NullableObject.getValue(result);
		// A deleted entity also takes its entity ID from the id field, made relative; a reason of
		// "changed" sets the updated flag as well.
		if (deleted) {
			changeItem.setDeleted(true);
			changeItem.setEntityID(dataContext.makeRelative(json.getString("id")));
			String reason = json.getNullableString("reason");
			if (NullableString.hasValue(reason, "changed")) {
				changeItem.setUpdated(true);
			}
		}
		// When the payload carried no key, the key is recovered by parsing the entity ID as a
		// canonical URL against the item's set; if parsing yields null the item stays keyless.
		if (!changeItem.hasKey()) {
			String entityID = changeItem.getEntityID();
			EntitySet changeSet = changeItem.getEntitySet();
			if (entityID != null && changeSet != EntitySet.undefined) {
				dataContext.pushExpected(changeSet);
				EntityValue fromID = QueryParser.parseCanonicalURL(entityID, dataContext);
				dataContext.popExpected();
				if (fromID != null) {
					changeItem.copyKey(fromID);
				}
			}
		}
		return changeItem;
	}

	/**
	 * Builds a ChangedLink from the source, relationship and optional target fields; each end is
	 * parsed from its canonical URL, or replaced by an empty entity of the right type and set when
	 * parsing yields null, and both ends are marked as not new.
	 */
	private static Object prepareLink(String entitySetName, DataContext dataContext, JsonObject json, ChangedLink changeLink, String context) {
		EntityValue source, target;
		EntityType srcType;
		EntitySet srcSet, tgtSet;
		PropertyInfo relation;
		String tgt;
		EntityType tgtType;
		int at = StringFunction.indexOf(entitySetName, "#");
		if (at != -1) {
			entitySetName = StringFunction.substring(entitySetName, at + 1);
		}
		srcSet = dataContext.getEntitySet(entitySetName);
		srcType = srcSet.getEntityType();
		String src = json.getString("source");
		String relationName = json.getString("relationship");
		tgt = json.getNullableString("target");
		dataContext.pushExpected(srcSet);
		source = QueryParser.parseCanonicalURL(src, dataContext);
		dataContext.popExpected();
		if (source == null) {
			source = EntityValue.ofType(srcType).inSet(srcSet);
		}
		source.setNew(false);
		relation = srcType.getProperty(relationName);
		// Deleted links keep only their deleted flag; otherwise a relationship whose type is an
		// entity list marks the link created, and any other marks it updated.
		if (!changeLink.isDeleted()) {
			if (relation.getType().isEntityList()) {
				changeLink.setCreated(true);
			} else changeLink.setUpdated(true);
		}
		// The target set comes from the source set's path binding for the relationship; without
		// one the target has no type, so a JsonException naming the context URL is thrown.
		tgtSet = srcSet.getPathBindings().get(relationName);
		if (tgtSet == null) {
			throw JsonException.withMessage("Cannot determine target entity set for relationship '" + relationName + "' with Context URL: " + context);
		}
		tgtType = tgtSet.getEntityType();
		dataContext.pushExpected(tgtSet);
		// Without a target field the target stays a placeholder entity, and its entity ID is set
		// to null below.
		target = (tgt != null) ? QueryParser.parseCanonicalURL(NullableString.getValue(tgt), dataContext) : null;
		dataContext.popExpected();
		if (target == null) {
			target = EntityValue.ofType(tgtType).inSet(tgtSet);
		}
		target.setNew(false);
		source.setEntityID(src);
		target.setEntityID(tgt);
		changeLink.setSource(source);
		changeLink.setSourceProperty(relation);
		changeLink.setTarget(target);
		return changeLink;
	}

	/**
	 * Reads the envelope up to the item array; the returned stream is positioned so its first next
	 * call reads the first item without a comma.
	 */
	static public JsonDeltaStream fromStream(CharStream charStream, DataContext dataContext) {
		int versionCode = dataContext.getVersionCode();
		JsonElementStream jsonStream = JsonElementStream.fromStream(charStream);
		Ignore.<Object>valueOf_any(jsonStream.beginObject());
		// Version codes of 300 and below expect a "d" object whose "results" field holds the
		// items; fields before it must start with __, and each skipped value must be followed by a
		// comma.
		if (versionCode <= 300) {
			String dataLabel = jsonStream.expectString().getValue();
			if (StringOperator.notEqual(dataLabel, "d")) {
				throw JsonException.withMessage("Expected \"d\" field.");
			}
			jsonStream.expectColon();
			Ignore.<Object>valueOf_any(jsonStream.beginObject());
			while (true) {
				String resultsLabel = jsonStream.expectString().getValue();
				if (StringOperator.equal(resultsLabel, "results")) {
					jsonStream.expectColon();
					break;
				} else if (!StringFunction.startsWith(resultsLabel, "__")) {
					throw JsonException.withMessage("Expected \"results\" field, found: " + ObjectFunction.toString(JsonString.of(resultsLabel)) + ".");
				}
				jsonStream.expectColon();
				Ignore.<Object>valueOf_any(jsonStream.readElement());
				jsonStream.expectComma();
			}
		} else {
			// Above 300, fields starting with @ are skipped until "value"; a context annotation
			// also lets the data context infer the entity set before any item is parsed.
			while (true) {
				String labelName = jsonStream.expectString().getValue();
				if (StringOperator.equal(labelName, "value")) {
					jsonStream.expectColon();
					break;
				} else if (!StringFunction.startsWith(labelName, "@")) {
					throw JsonException.withMessage("Expected \"value\" field, found: " + ObjectFunction.toString(JsonString.of(labelName)) + ".");
				}
				jsonStream.expectColon();
				JsonElement labelValue = jsonStream.readElement();
				jsonStream.expectComma();
				if (StringOperator.equal(labelName, "@context") || StringOperator.equal(labelName, "@odata.context")) {
					Ignore.<Object>valueOf_boolean(dataContext.inferEntitySet(JsonValue.toString(labelValue)));
				}
			}
		}
		Ignore.<Object>valueOf_any(jsonStream.beginArray());
		return JsonDeltaStream.create(charStream, dataContext, jsonStream, true);
	}

}

/*
 * Describes a media stream: its read and edit links, entity tag, media type, offline flag, owning
 * type, entity set and the property that holds it, plus optional inline content. Inline content is
 * kept as bytes, as text, or as both, and is converted lazily between the two as UTF-8, with the
 * result cached. equal() looks only at the two links, copyLink duplicates the fields into a new
 * object, and metricBaseName builds a slash-separated name from the set, the owner and the
 * property.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.UTF8;

public class StreamLink extends DataValue
{
	private String editLink_;
	private EntitySet entitySet_;
	private String entityTag_;
	private boolean isOffline_ = false;
	private String mediaType_;
	private StructureType owningType_;
	private PropertyInfo streamProperty_;
	private String valuePath_;
	private String readLink_;
	private byte [] _data;
	private String _text;

	/**
	 * Fills a new link field by field; inline data and text are assigned directly, so neither
	 * clears the other as setInlineData and setInlineText do.
	 */
	static private StreamLink newWithFields(byte [] data, PropertyInfo streamProperty, EntitySet entitySet, String readLink, StructureType owningType, String mediaType, boolean isOffline, String text, String entityTag, String editLink)
	{
		StreamLink result = new StreamLink();
		result._data = data;
		result.setStreamProperty(streamProperty);
		result.setEntitySet(entitySet);
		result.setReadLink( readLink );
		result.setOwningType( owningType );
		result.setMediaType( mediaType );
		result.setOffline( isOffline );
		result._text = text;
		result.setEntityTag( entityTag );
		result.setEditLink( editLink );
		return result;
	}
	public StreamLink copyLink()
	{
		// Carries every field except valuePath; the byte array is passed by reference, so both
		// links share it.
		return newWithFields(this._data, this.getStreamProperty(),  this.getEntitySet(), this.getReadLink(), this.getOwningType(), this.getMediaType(), this.isOffline(), this._text, this.getEntityTag(), this.getEditLink());
	}

	static public boolean equal(StreamLink left, StreamLink right)
	{
		boolean res = true;
		// Two nulls are equal and a single null is not. Otherwise only the read and edit links are
		// compared, so links that differ only in media type or tag still count as equal.
		if( left == null || right == null )
		{
			res = left == null && right == null;
		}
		else
		{
			if( !( NullableString.equal( left.getReadLink(), right.getReadLink() ) && NullableString.equal( left.getEditLink(), right.getEditLink() )))
			{
				res = false;
			}
		}
		return res;
	}

	public DataType getDataType()
	{
		return BasicType.STREAM_LINK;
	}

	public int getTypeCode()
	{
		return 21;
	}

	public String getEditLink()
	{
		return editLink_;
	}

	public EntitySet getEntitySet()
	{
		return entitySet_;
	}

	public String getEntityTag()
	{
		return entityTag_;
	}

	public byte [] getInlineData()
	{
		if( _data != null )
		{
			return _data;
		}
		else if( _text != null )
		{
			// Converts the text to UTF-8 once and keeps the bytes, so later calls return the same
			// array without converting again.
			byte [] bytes = UTF8.toBinary(_text);
			_data = bytes;
			return bytes;
		}
		else return null;
	}

	public String getInlineText()
	{
		if( _text != null )
		{
			return _text;
		}
		else if( _data != null )
		{
			// Decodes the bytes as UTF-8 and caches the string next to them.
			_text = UTF8.toString(_data );
			return _text;
		}
		else return null;
	}

	public String getMediaType()
	{
		return mediaType_;
	}

	public StructureType getOwningType()
	{
		return CheckProperty.isDefined(this, "StreamLink.owningType", owningType_);
	}

	public String getReadLink()
	{
		return readLink_;
	}

	public PropertyInfo getStreamProperty()
	{
		return streamProperty_;
	}

	public String getValuePath()
	{
		return valuePath_;
	}

	public boolean isOffline()
	{
		return isOffline_;
	}

	String metricBaseName()
	{
		String metricBaseName = null;
		StructureType owner = getOwningType();
		EntitySet set = getEntitySet();
		PropertyInfo collProp = getStreamProperty();
		// Example: set "Customers" whose entity type is the owner, with property "Photo", gives
		// "Customers/Photo". If the owner is a different type, say "Premium", the result is
		// "Customers/Premium/Photo". The owner test compares references.
		if( set != null )
		{
			if( collProp == null )
			{
				metricBaseName = set.getName();
			}
			else if( owner == set.getEntityType() )
			{
				metricBaseName = CharBuffer.join3(set.getName(), "/", collProp.getName());
			}
			else
			{

				metricBaseName = CharBuffer.join5(set.getName(), "/", owner.getName(),  "/", collProp.getName());
			}
		}
		else if( collProp == null )
		{
			metricBaseName = owner.getName();
		}
		else
		{

			metricBaseName = CharBuffer.join3(owner.getName(), "/", collProp.getName());
		}
		return metricBaseName;
	}

	public void setEditLink(String editLink)
	{
		editLink_ = editLink;
	}

	public void setEntitySet(EntitySet entitySet)
	{
		entitySet_ = entitySet;
	}

	public void setEntityTag(String entityTag)
	{
		entityTag_ = entityTag;
	}

	public void setInlineData(byte [] data)
	{
		_data = data;
		// Clearing the text keeps getInlineText from returning a string cached from earlier bytes.
		_text = null;
	}

	public void setInlineText(String text)
	{
		// Clearing the bytes makes getInlineData derive them again from the new text.
		_data = null;
		_text = text;
	}

	public void setMediaType(String mediaType)
	{
		mediaType_ = mediaType;
	}

	public void setOffline(boolean isOffline)
	{
		isOffline_ = isOffline;
	}

	public void setOwningType(StructureType owningType)
	{
		owningType_  = owningType;
	}

	public void setReadLink(String readLink)
	{
		readLink_ = readLink;
	}

	public void setStreamProperty(PropertyInfo streamProperty)
	{
		streamProperty_ = streamProperty;
	}

	public void setValuePath(String valuePath)
	{
		valuePath_ = valuePath;
	}

	public String toString()
	{
		// Only string fields that are not null are included, and isOffline only when true; inline
		// content is never written out.
		AnyMap result = new AnyMap();
		result.set("@type", StringValue.of("StreamLink"));
		if (this.getMediaType() != null) result.set("mediaType", StringValue.ofNullable(this.getMediaType()));
		if (this.getEntityTag() != null) result.set("entityTag", StringValue.ofNullable(this.getEntityTag()));
		if (this.getReadLink() != null) result.set("readLink", StringValue.ofNullable(this.getReadLink()));
		if (this.getEditLink() != null) result.set("editLink", StringValue.ofNullable(this.getEditLink()));
		if (this.isOffline()) result.set("isOffline", BooleanValue.of(true));
		return result.toString();
	}
}

/*
 * Records one change to a link between two entities: the source entity, a property on it, the
 * target entity, a delta time and flags for created, updated and deleted. The flags are
 * independent booleans, and nothing here stops several being set at once. The getters for source,
 * sourceProperty and target go through CheckProperty.isDefined with a qualified property name.
 * getDeltaTime has no such check and returns null until setDeltaTime is called.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class ChangedLink
{
	public GlobalDateTime getDeltaTime()
	{
		return deltaTime_;
	}

	public EntityValue getSource()
	{
		return CheckProperty.isDefined(this, "ChangedLink.source", source_);
	}

	public PropertyInfo getSourceProperty()
	{
		return CheckProperty.isDefined(this, "ChangedLink.sourceProperty", sourceProperty_);
	}

	public EntityValue getTarget()
	{
		return CheckProperty.isDefined(this, "ChangedLink.target", target_);
	}

	public boolean isCreated()
	{
		return isCreated_;
	}

	public boolean isDeleted()
	{
		return isDeleted_;
	}

	public boolean isUpdated()
	{
		return isUpdated_;
	}

	public void setCreated(boolean value)
	{
		isCreated_ = value;
	}

	public void setDeleted(boolean value)
	{
		isDeleted_ = value;
	}

	public void setDeltaTime(GlobalDateTime deltaTime)
	{
		deltaTime_ = deltaTime;
	}

	public void setSource(EntityValue source)
	{
		source_ = source;
	}

	public void setSourceProperty(PropertyInfo sourceProperty)
	{
		sourceProperty_ = sourceProperty;
	}
	
	public void setTarget(EntityValue target)
	{
		target_ = target;
	}

	public void setUpdated(boolean value)
	{
		isUpdated_ = value;
	}

	@Override
	public String toString()
	{
		// Builds the text from an AnyMap with @type first; a flag appears only when true, so an
		// absent key means false.
		AnyMap s = new AnyMap();
		s.set("@type", StringValue.of("ChangedLink"));
		if (isCreated())
		{
			s.set("isCreated", BooleanValue.of(true));
		}
		if (isUpdated())
		{
			s.set("isUpdated", BooleanValue.of(true));
		}
		if (isDeleted())
		{
			s.set("isDeleted", BooleanValue.of(true));
		}

		// sourceProperty is not part of the text; only the source's type name, key and set are.
		EntityValue source = getSource();
		s.set("sourceType", StringValue.of(source.getEntityType().getName()));
		s.set("sourceKey", source.getEntityKey());

		EntitySet sourceSet = source.getEntitySet();
		// Compared by identity with the EntitySet.undefined sentinel; a set name is added only for
		// a real set.
		if (sourceSet != EntitySet.undefined)
		{
			s.set("sourceSet", StringValue.of(sourceSet.getName()));
		}

		EntityValue target = getTarget();
		// When the target has the undefined entity type, the text ends after the source fields and
		// leaves out targetType, targetKey and targetSet.
		if (target.getEntityType() == EntityType.undefined)
		{
			return s.toString();
		}

		s.set("targetType", StringValue.of(target.getEntityType().getName()));
		s.set("targetKey", target.getEntityKey());

		EntitySet targetSet = target.getEntitySet();
		if (targetSet != EntitySet.undefined)
		{
			s.set("targetSet", StringValue.of(targetSet.getName()));
		}

		return s.toString();
	}

	private GlobalDateTime deltaTime_;

	private PropertyInfo sourceProperty_;

	private EntityValue source_;

	private EntityValue target_;
	
	private boolean isCreated_ = false;

	private boolean isUpdated_ = false;

	private boolean isDeleted_ = false;
}

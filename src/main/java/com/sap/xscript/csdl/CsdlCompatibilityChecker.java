/*
 * Compares an old and a new CSDL metadata document and decides whether the new one may replace the
 * old. check() walks each kind of model element in a fixed order: enumeration types, simple types,
 * complex types, entity types, data methods, entity sets and singletons. It pairs old and new
 * elements by qualified name or target path and sends each message to one of two shared lists,
 * accepted or rejected. Pre-approval flags on the old document or on single elements decide which
 * list a message goes to. Any rejection ends in a CsdlException. Otherwise the accepted changes
 * are logged as a warning, and the old elements queued for removal are flagged as removed.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeList;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.ObjectList;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeList;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StructureType;

/**
 * Holds both documents plus three lists that a single check() call fills. The lists are never
 * cleared, so each instance is meant for one check.
 */
public class CsdlCompatibilityChecker
{
   /**
    * Only stores the two documents. No comparison happens until check() is called.
    */
   public CsdlCompatibilityChecker(CsdlDocument oldMetadata, CsdlDocument newMetadata)
   {
      setOldMetadata(oldMetadata);
      setNewMetadata(newMetadata);
   }
   
   /**
    * Routes a "Changed ..." message, as opposed to a removal or an addition. It is accepted only
    * when the old document pre-approves any change; otherwise it becomes an error that makes
    * check() throw.
    */
   private void acceptOrReject(String message)
   {
      if (getOldMetadata().getCanChangeAnything())
         acceptChanges.add(message);
      else
         errorMessages.add(message);
   }
   
   /**
    * Runs every comparison, then reports. Errors throw before the deferred removals are applied,
    * so a rejected refresh never flags those elements as removed. Extension flags on the new
    * document, and removals recorded directly by checkEnum and checkStructure, are set while
    * comparing, before that throw.
    */
   public void check()
   {
      CsdlDocument oldMetadata = getOldMetadata();
      CsdlDocument newMetadata = getNewMetadata();
      
      // Enumeration types
      {
         // Iterates the old side so that removals can be found. Elements present only in the new
         // document are handled by the second loop of each block.
         EnumTypeList list = oldMetadata.getEnumTypes().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EnumType oldEnumType = list.get(i);
            // A null lookup result means the type no longer exists under the same qualified name.
            // A renamed type therefore counts as a removal plus an addition.
            EnumType newEnumType = newMetadata.getEnumTypes().get(oldEnumType.getQualifiedName());
            
            if (newEnumType == null)
            {
               String message = CharBuffer.join3("Removed enumeration type '", oldEnumType.getQualifiedName(), "'.");
               // A removal is allowed when the element itself is marked removable or when the old
               // document allows any removal. Accepted removals are only queued in applyRemovals;
               // setRemoved is called at the end of check().
               if (oldEnumType.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldEnumType);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkEnum(oldEnumType, newEnumType);
         }
         
         // New-only types are flagged as extensions. Types present in both documents instead
         // inherit their old extension flag inside checkEnum.
         list = newMetadata.getEnumTypes().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            EnumType newType = list.get(i);
            if (!oldMetadata.getEnumTypes().has(newType.getQualifiedName()))
               newType.setExtension(true);
         }
      }
      
      // Simple types
      {
         SimpleTypeList list = oldMetadata.getSimpleTypes().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            SimpleType oldType = list.get(i);
            SimpleType newType = newMetadata.getSimpleTypes().get(oldType.getQualifiedName());
            
            if (newType == null)
            {
               String message = CharBuffer.join3("Removed simple type '", oldType.getQualifiedName(), "'.");
               if (oldType.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldType);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkSimple(oldType, newType);
         }
         
         // Same marking as for enumerations. Types matched by name copy the old flag in
         // checkSimple.
         list = newMetadata.getSimpleTypes().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            SimpleType newType = list.get(i);
            if (!oldMetadata.getSimpleTypes().has(newType.getQualifiedName()))
               newType.setExtension(true);
         }
      }
      
      // Complex types
      {
         ComplexTypeList list = oldMetadata.getComplexTypes().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            ComplexType oldType = list.get(i);
            // A complex type that still exists has its base type and its properties compared in
            // checkStructure.
            ComplexType newType = newMetadata.getComplexTypes().get(oldType.getQualifiedName());
            
            if (newType == null)
            {
               String message = CharBuffer.join3("Removed complex type '", oldType.getQualifiedName(), "'.");
               if (oldType.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldType);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkComplex(oldType, newType);
         }
         
         list = newMetadata.getComplexTypes().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            ComplexType newType = list.get(i);
            if (!oldMetadata.getComplexTypes().has(newType.getQualifiedName()))
               newType.setExtension(true);
         }
      }
      
      // Entity types
      {
         // Entity types are compared after complex types, but each type is checked on its own. No
         // result from an earlier block feeds a later one.
         EntityTypeList list = oldMetadata.getEntityTypes().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntityType oldType = list.get(i);
            EntityType newType = newMetadata.getEntityTypes().get(oldType.getQualifiedName());
            
            if (newType == null)
            {
               String message = CharBuffer.join3("Removed entity type '", oldType.getQualifiedName(), "'.");
               if (oldType.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldType);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkEntity(oldType, newType);
         }
         
         list = newMetadata.getEntityTypes().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntityType newType = list.get(i);
            if (!oldMetadata.getEntityTypes().has(newType.getQualifiedName()))
               newType.setExtension(true);
         }
      }
      
      // Data methods (functions and actions)
      {
         // First check removed methods.
         DataMethodList list = oldMetadata.getDataMethods().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            DataMethod oldMethod = list.get(i);
            // Data methods are keyed by target path, not by qualified name. For that reason the
            // messages and lookups here all use getTargetPath.
            DataMethod newMethod = newMetadata.getDataMethods().get(oldMethod.getTargetPath());
            
            if (newMethod == null)
            {
               // The message names the kind of element, such as "Removed action import 'X'.",
               // using dataMethodKind on the old method.
               String message = CharBuffer.join5("Removed ", dataMethodKind(oldMethod), " '", oldMethod.getTargetPath(), "'.");
               if (oldMethod.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldMethod);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkMethod(oldMethod, newMethod);
         }
         
         // Mark new methods.
         list = newMetadata.getDataMethods().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            DataMethod newMethod = list.get(i);
            if (!oldMetadata.getDataMethods().has(newMethod.getTargetPath()))
               newMethod.setExtension(true);
         }
      }
      
      // Entity sets
      {
         // First check removed entity sets.
         EntitySetList list = oldMetadata.getEntitySets().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntitySet oldSet = list.get(i);
            // Entity sets are matched by target path. An entity set that still exists is compared
            // only on the qualified name of its entity type.
            EntitySet newSet = newMetadata.getEntitySets().get(oldSet.getTargetPath());
            
            if (newSet == null)
            {
               String message = CharBuffer.join3("Removed entity set '", oldSet.getTargetPath(), "'.");
               if (oldSet.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldSet);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkEntitySet(oldSet, newSet);
         }
         
         // Mark new entity sets.
         list = newMetadata.getEntitySets().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntitySet newSet = list.get(i);
            if (!oldMetadata.getEntitySets().has(newSet.getTargetPath()))
               newSet.setExtension(true);
         }
      }
      
      // Singletons
      {
         // First check removed singletons.
         EntitySetList list = oldMetadata.getSingletons().values();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntitySet oldSet = list.get(i);
            // Singletons share the EntitySet type but come from a separate map, so a singleton is
            // never matched against an entity set of the same path.
            EntitySet newSet = newMetadata.getSingletons().get(oldSet.getTargetPath());
            
            if (newSet == null)
            {
               String message = CharBuffer.join3("Removed singleton '", oldSet.getTargetPath(), "'.");
               if (oldSet.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  applyRemovals.add(oldSet);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkSingleton(oldSet, newSet);
         }
         
         // Mark new singletons.
         list = newMetadata.getSingletons().values();
         count = list.length();
         for (int i = 0; i < count; i++)
         {
            EntitySet newSet = list.get(i);
            if (!oldMetadata.getSingletons().has(newSet.getTargetPath()))
               newSet.setExtension(true);
         }
      }
      
      // Any rejects?
      if (errorMessages.length() != 0)
      {
         // Sorting groups the messages by their leading verb, "Added", "Changed" or "Removed". The
         // hint lines added below come after this sort, so they stay at the end of the report.
         errorMessages.sort();
         
         // Each of the three scans adds at most one hint and then breaks. The bound is read before
         // any add, so a newly appended hint is never rescanned.
         for (int i = 0, count = errorMessages.length(); i < count; i++)
            if (StringFunction.startsWith(errorMessages.get(i), "Added enumeration member"))
            {
               // The hint depends on whether proxies were generated for the old document. Either
               // way it explains how added enumeration members could be permitted.
               if (oldMetadata.hasGeneratedProxies())
                  errorMessages.add("(Regenerating proxy classes with the '-open:enumerations' option will permit the addition of enumeration members).");
               else
                  errorMessages.add("(Please refer to the documentation of 'CsdlDocument.hasOpenEnumerations' in regard to the addition of enumeration members).");
               break;
            }
         
         // Hint lines start with "(", so they can never match the "Changed" or "Removed" prefixes
         // tested in the later loops.
         for (int i = 0, count = errorMessages.length(); i < count; i++)
            if (StringFunction.startsWith(errorMessages.get(i), "Changed"))
            {
               errorMessages.add("(Please refer to the documentation of 'DataService.refreshMetadata' in regard to pre-approval of model element changes).");
               break;
            }
         
         for (int i = 0, count = errorMessages.length(); i < count; i++)
            if (StringFunction.startsWith(errorMessages.get(i), "Removed"))
            {
               errorMessages.add("(Please refer to the documentation of 'DataService.refreshMetadata' in regard to pre-approval of model element removals).");
               break;
            }
         
         // The plural form is chosen from the list length at this point. For example, a list of
         // exactly one entry gives "Incompatible change was made".
         String plural = (errorMessages.length() == 1) ? " was" : "s were";
         // Each message goes on its own indented line. trim strips any surrounding whitespace from
         // the joined text.
         String errorText = CharBuffer.join4("Incompatible change", plural, " made to the service metadata:\n    ", StringFunction.trim(errorMessages.join("\n    ")));
         throw CsdlException.withMessage(errorText);
      }
      
      // Any accepts?
      if (acceptChanges.length() != 0)
      {
         // This is reached only when nothing was rejected. Accepted changes are reported as a
         // warning, not as an exception.
         acceptChanges.sort();
         
         // The schema clause is left empty when the new document has no main schema. In that case
         // the warning simply omits the namespace.
         String schema = "";
         DataSchema mainSchema = newMetadata.getMainSchema();
         if (mainSchema != null)
            schema = CharBuffer.join3(" for schema namespace '", mainSchema.getName(), "'");
         
         String appChangeNote = "";
         // The proxy note is added only when proxies exist and at least one accepted message
         // starts with "Changed". Pure removals and added enumeration members do not trigger it.
         if (oldMetadata.hasGeneratedProxies())
            for (int i = 0, count = acceptChanges.length(); i < count; i++)
               if (StringFunction.startsWith(StringFunction.trim(acceptChanges.get(i)), "Changed"))
               {
                  appChangeNote = "\n    (Note: The authorized changes might be incomatible with the application's generated proxy classes - this might cause exceptions).";
                  break;
               }
         
         // This wording changes to "changes/removals" only when something was queued in
         // applyRemovals. Property and enumeration-member removals are recorded directly instead,
         // so they do not affect it.
         String removal = "changes";
         String removalNote = "";
         if (applyRemovals.length() != 0)
         {
            removal = CharBuffer.join2("changes", "/removals");
            removalNote = "\n    (Note: It is assumed that the application is correctly coded to use 'isRemoved' checks when accessing the removed model elements).";
         }
         
         String message = CharBuffer.join8("One or more authorized ", removal, " were found while checking the latest metadata", schema, ":\n    ", acceptChanges.join("\n    "), appChangeNote, removalNote);
         DebugConsole.warn(message);
      }
      
      // Apply removals.
      {
         // Elements queued in check() are flagged here. Any other type of object in the list
         // raises UndefinedException. ComplexType and EntityType reach setRemoved through the
         // StructureType branch.
         ObjectList list = applyRemovals;
         
         for (int i = 0, count = list.length(); i < count; i++)
         {
            Object o = list.get(i);
            
            if (o instanceof EnumType)
               ((EnumType)o).setRemoved(true);
            else if (o instanceof EnumValue)
               ((EnumValue)o).setRemoved(true);
            else if (o instanceof SimpleType)
               ((SimpleType)o).setRemoved(true);
            else if (o instanceof StructureType)
               ((StructureType)o).setRemoved(true);
            else if (o instanceof PropertyInfo)
               ((PropertyInfo)o).setRemoved(true);
            else if (o instanceof DataMethod)
               ((DataMethod)o).setRemoved(true);
            else if (o instanceof EntitySet)
               ((EntitySet)o).setRemoved(true);
            else
               throw new UndefinedException();
         }
      }
   }
   
   /**
    * Compares base types by their quoted unqualified names, with "(none)" standing for no base.
    * For example, null against a base named Int32 compares "(none)" with "'Int32'" and produces a
    * change message naming metaItem.
    */
   private void checkBase(DataType metaItem, DataType oldBase, DataType newBase)
   {
      // This placeholder is unquoted, so it can never equal a quoted real name. A null base and a
      // base named "none" are therefore always told apart.
      final String NONE = "(none)";
      
      String oldBaseName = (oldBase != null) ? CharBuffer.join3("'", oldBase.getName(), "'") : NONE;
      String newBaseName = (newBase != null) ? CharBuffer.join3("'", newBase.getName(), "'") : NONE;
      
      // Only getName is compared. Two bases with the same short name but different namespaces
      // count as unchanged.
      if (StringOperator.notEqual(oldBaseName, newBaseName))
         acceptOrReject(CharBuffer.join7("Changed base type from ", oldBaseName, " to ", newBaseName, " for '", metaItem.getName(), "'."));
   }
   
   /**
    * Complex types have no checks beyond the shared structure comparison.
    */
   private void checkComplex(ComplexType oldType, ComplexType newType)
   {
      checkStructure(oldType, newType);
   }
   
   /**
    * Adds a key comparison to the structure check. Key changes go through acceptOrReject, so they
    * are allowed only when any change is pre-approved.
    */
   private void checkEntity(EntityType oldType, EntityType newType)
   {
      checkStructure(oldType, newType);
      
      // The key properties are mapped to their names. Only the names are compared here; key
      // property types are covered by checkStructure.
      StringList oldPropertyNames = List_map_PropertyList_StringList.call(oldType.getKeyProperties(), new Function1<PropertyInfo, String>() { public String call(PropertyInfo property) { return property.getName(); } });
      StringList newPropertyNames = List_map_PropertyList_StringList.call(newType.getKeyProperties(), new Function1<PropertyInfo, String>() { public String call(PropertyInfo property) { return property.getName(); } });
      
      // Sorting makes the comparison ignore key order. For example, keys [ID, Code] and [Code, ID]
      // both join to "Code, ID" and count as unchanged.
      oldPropertyNames.sort();
      newPropertyNames.sort();
      
      String oldNames = oldPropertyNames.join(", ");
      String newNames = newPropertyNames.join(", ");
      
      if (StringOperator.notEqual(oldNames, newNames))
         acceptOrReject(CharBuffer.join7("Changed key properties of entity type '", oldType.getQualifiedName(), "' from [", oldNames, "] to [", newNames, "]."));
   }
   
   /**
    * Copies the extension flag from the old set before comparing. Only a change in the entity
    * type's qualified name is reported.
    */
   private void checkEntitySet(EntitySet oldSet, EntitySet newSet)
   {
      newSet.setExtension(oldSet.isExtension());
      
      EntityType oldEntityType = oldSet.getEntityType();
      EntityType newEntityType = newSet.getEntityType();
      
      if (StringOperator.notEqual(oldEntityType.getQualifiedName(), newEntityType.getQualifiedName()))
         acceptOrReject(CharBuffer.join7("Changed entity type of entity set '", oldSet.getTargetPath(), "' from '", oldEntityType.getQualifiedName(), "' to '", newEntityType.getQualifiedName(), "'."));
   }
   
   /**
    * Compares base type, flags and members. Members are matched by name through findMember, so a
    * renamed member shows up as one addition plus one removal.
    */
   private void checkEnum(EnumType oldEnumType, EnumType newEnumType)
   {
      CsdlDocument oldMetadata = getOldMetadata();
      
      // The flag is copied before any member check. An enumeration that was an extension remains
      // one after the refresh.
      newEnumType.setExtension(oldEnumType.isExtension());
      
      // Check base types.
      checkBase(oldEnumType, oldEnumType.getBaseType(), newEnumType.getBaseType());
      
      // Check flags.
      if (oldEnumType.isFlags() != newEnumType.isFlags())
         acceptOrReject(
               CharBuffer.join4(
                  CharBuffer.join3(
                     CharBuffer.join2("Changed enumeration flags from '", BooleanFunction.toString(oldEnumType.isFlags())),
                     "' to '", BooleanFunction.toString(newEnumType.isFlags())),
                  "' for '", oldEnumType.getQualifiedName(), "'."));
      
      // First check any added enum values.
      {
         // Added members are scanned over the new list first. Their acceptance does not depend on
         // the change or removal flags, only on hasOpenEnumerations.
         EnumValueList list = newEnumType.getMemberList();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EnumValue newMember = list.get(i);
            EnumValue oldMember = oldEnumType.findMember(newMember.getName());
            
            if (oldMember == null)
            {
               String message = CharBuffer.join5("Added enumeration member '", newMember.getName(), "' to '", newEnumType.getName(), "'.");
               // If enumerations are not open, an addition becomes an error whose "Added
               // enumeration member" prefix triggers the hint in check().
               if (oldMetadata.hasOpenEnumerations())
               {
                  // Open enumerations accept added members.
                  newMember.setExtension(true);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               newMember.setExtension(oldMember.isExtension());
         }
      }
      
      // Then check removed enum values.
      {
         // Members are checked for removal and for value changes over the old list. Members
         // present only in the new list were already handled above.
         EnumValueList list = oldEnumType.getMemberList();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            EnumValue oldMember = list.get(i);
            EnumValue newMember = newEnumType.findMember(oldMember.getName());
            
            if (newMember == null)
            {
               String message = CharBuffer.join5("Removed enumeration member '", oldMember.getName(), "' from '", oldEnumType.getName(), "'.");
               if (oldMember.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  // Unlike type removals, this is applied at once instead of being queued. The
                  // member stays flagged even if check() later throws.
                  oldMember.setRemoved(true);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
            {
               // Check values.
               long oldValue = oldMember.longValue();
               long newValue = newMember.longValue();
               
               // Values are compared as longs. For example, a member that moves from 2 to 4 yields
               // "Changed enumeration value from '2' to '4' for 'NS.Type/Member'."
               if (oldValue != newValue)
                  acceptOrReject(CharBuffer.join6(
                        CharBuffer.join3(
                           CharBuffer.join2("Changed enumeration value from '", LongFunction.toString(oldValue)),
                           "' to '", LongFunction.toString(newValue)),
                        "' for '", oldEnumType.getQualifiedName(), "/", oldMember.getName(), "'."));
            }
         }
      }
   }
   
   /**
    * Compares kind and overload status. Return type and parameters are compared only when both the
    * old and new methods are non-overloaded.
    */
   private void checkMethod(DataMethod oldMethod, DataMethod newMethod)
   {
      newMethod.setExtension(oldMethod.isExtension());
      
      // Check for function/action change and import/local change.
      String oldKind = dataMethodKind(oldMethod);
      String newKind = dataMethodKind(newMethod);
      
      // The kind is a combination of action or function with import or local. For example,
      // "function" becoming "function import" is reported as a change.
      if (StringOperator.notEqual(oldKind, newKind))
         acceptOrReject(CharBuffer.join9("Changed ", oldKind, " '", oldMethod.getTargetPath(), "' to ", newKind, " '", newMethod.getTargetPath(), "'."));
      
      // Check for overloading change.
      if (oldMethod.isOverloaded() != newMethod.isOverloaded())
         acceptOrReject(CharBuffer.join8("Changed ", oldKind, " '", oldMethod.getTargetPath(), "' from ", maybeOverloaded(oldMethod), " to ", maybeOverloaded(newMethod)));
      else if ((oldMethod.isOverloaded() == false) && (newMethod.isOverloaded() == false))
      {
         // Check for non-overloaded return type changes.
         String oldReturn = showTypeName(oldMethod.getReturnType(), oldMethod.isNullable());
         // Nullability is part of the compared text. A return type that becomes nullable, such as
         // "T" to "T?", counts as a change.
         String newReturn = showTypeName(newMethod.getReturnType(), newMethod.isNullable());
         
         if (StringOperator.notEqual(oldReturn, newReturn))
            acceptOrReject(CharBuffer.join9("Changed return type of ", oldKind, " '", oldMethod.getTargetPath(), "' from '", oldReturn, "' to '", newReturn, "'."));
         
         // Check non-overloaded parameter changes.
         ParameterList oldParams = oldMethod.getParameters();
         // Parameters are compared by position, not by name. Inserting a parameter at the front
         // can therefore report name and type changes on every later position.
         ParameterList newParams = newMethod.getParameters();
         
         // Check parameter count change.
         {
            // A count change is reported separately from the positional checks. For example, 3 old
            // and 2 new parameters give one count message, and then only positions 1 and 2 are
            // compared.
            int oldCount = oldParams.length();
            int newCount = newParams.length();
            
            if (oldCount != newCount)
               acceptOrReject(CharBuffer.join2(
                  CharBuffer.join3(
                     CharBuffer.join6("Changed parameter count of ", oldKind, " '", oldMethod.getTargetPath(), "' from '", IntFunction.toString(oldCount)),
                     "' to '", IntFunction.toString(newCount)),
                  "'."));
         }
         
         // Check for parameter name and type changes.
         {
            // The loop stops at the shorter list, so extra trailing parameters are covered only by
            // the count message.
            for (int i = 0, count = IntMath.min(oldParams.length(), newParams.length()); i < count; i++)
            {
               Parameter oldParam = oldParams.get(i);
               Parameter newParam = newParams.get(i);
               
               String oldName = oldParam.getName();
               String newName = newParam.getName();
               
               // Parameter name change?
               if (StringOperator.notEqual(oldName, newName))
                  acceptOrReject(
                     CharBuffer.join6(
                        CharBuffer.join6(
                           "Changed parameter name of ", oldKind, " '", oldMethod.getTargetPath(), "' parameter #", IntFunction.toString(i + 1)),
                        "' from '", oldName, "' to '", newName, "'."));
               
               // The type comparison runs even when the name changed. One position can therefore
               // produce two messages, and the type message names the parameter by its old name.
               String oldType = showTypeName(oldParam.getType(), oldParam.isNullable());
               String newType = showTypeName(newParam.getType(), newParam.isNullable());
               
               // Parameter type change?
               if (StringOperator.notEqual(oldType, newType))
                  acceptOrReject(
                     CharBuffer.join2(
                        CharBuffer.join5(
                           "Changed parameter type of ", oldKind, " '", oldMethod.getTargetPath(), "' parameter '"),
                        CharBuffer.join6(
                           oldParam.getName(), "' from '", oldType, "' to '", newType, "'.")));
            }
         }
      }
   }
   
   /**
    * Compares the type of one matched property, nullability included, and copies over the old
    * extension flag. The structure is used only to qualify the message.
    */
   private void checkProperty(StructureType structure, PropertyInfo oldProperty, PropertyInfo newProperty)
   {
      newProperty.setExtension(oldProperty.isExtension());
      
      DataType oldType = oldProperty.getType();
      DataType newType = newProperty.getType();
      
      // Including nullability means "T" becoming "T?" is reported as a property type change.
      String oldTypeName = showTypeName(oldType, oldProperty.isNullable());
      String newTypeName = showTypeName(newType, newProperty.isNullable());
      
      if (StringOperator.notEqual(oldTypeName, newTypeName))
         acceptOrReject(CharBuffer.join9("Changed property type from '", oldTypeName, "' to '", newTypeName, "' for '", structure.getQualifiedName(), "/", oldProperty.getName(), "'."));
   }
   
   /**
    * Simple types are compared only on their base type, after copying the old extension flag.
    */
   private void checkSimple(SimpleType oldType, SimpleType newType)
   {
      newType.setExtension(oldType.isExtension());
      
      // Check base types.
      checkBase(oldType, oldType.getBaseType(), newType.getBaseType());
   }
   
   /**
    * Does the same as checkEntitySet, but labels the message as a singleton.
    */
   private void checkSingleton(EntitySet oldSet, EntitySet newSet)
   {
      newSet.setExtension(oldSet.isExtension());
      
      EntityType oldEntityType = oldSet.getEntityType();
      EntityType newEntityType = newSet.getEntityType();
      
      if (StringOperator.notEqual(oldEntityType.getQualifiedName(), newEntityType.getQualifiedName()))
         acceptOrReject(CharBuffer.join7("Changed entity type of singleton '", oldSet.getTargetPath(), "' from '", oldEntityType.getQualifiedName(), "' to '", newEntityType.getQualifiedName(), "'."));
   }
   
   /**
    * Shared by complex and entity types. It checks the base type, then the removed structural
    * properties, the removed navigation properties and the added properties. Removals are recorded
    * directly on the old property.
    */
   private void checkStructure(StructureType oldStructure, StructureType newStructure)
   {
      CsdlDocument oldMetadata = getOldMetadata();
      
      // The flag is copied from the old structure before properties are inspected. A type's
      // extension status is carried over even when its properties change.
      newStructure.setExtension(oldStructure.isExtension());
      
      // Check base types.
      checkBase(oldStructure, (oldStructure.isDerived() ? oldStructure.getBaseType() : null), (newStructure.isDerived() ? newStructure.getBaseType() : null));
      
      // The unqualified name is used in removal messages. Type changes use the qualified name
      // through checkProperty.
      String typeName = oldStructure.getName();
      
      // First check the removed structural properties.
      {
         // Both old lists are resolved through the new property map. A structural property that
         // turns into a navigation property of the same name is still matched, and only its type
         // is compared.
         PropertyInfoList list = oldStructure.getStructuralProperties();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            PropertyInfo oldProperty = list.get(i);
            PropertyInfo newProperty = newStructure.getPropertyMap().get(oldProperty.getName());
            
            if (newProperty == null)
            {
               String message = CharBuffer.join5("Removed structural property '", oldProperty.getName(), "' from '", typeName, "'.");
               if (oldProperty.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  // This flag is set at once rather than queued. It therefore stays set even if
                  // check() later throws.
                  oldProperty.setRemoved(true);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkProperty(oldStructure, oldProperty, newProperty);
         }
      }
      
      // Then check the removed navigation properties.
      {
         // Navigation properties follow the same removal rules as structural ones. Only the
         // message wording differs.
         PropertyInfoList list = oldStructure.getNavigationProperties();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            PropertyInfo oldProperty = list.get(i);
            PropertyInfo newProperty = newStructure.getPropertyMap().get(oldProperty.getName());
            
            if (newProperty == null)
            {
               String message = CharBuffer.join5("Removed navigation property '", oldProperty.getName(), "' from '", typeName, "'.");
               if (oldProperty.getCanBeRemoved() || oldMetadata.getCanRemoveAnything())
               {
                  oldProperty.setRemoved(true);
                  acceptChanges.add(message);
               }
               else
                  errorMessages.add(message);
            }
            else
               checkProperty(oldStructure, oldProperty, newProperty);
         }
      }
      
      // Finally, check for added properties.
      {
         // Only properties absent from the old map are flagged as extensions. Matched properties
         // got the old flag in checkProperty.
         PropertyInfoList list = newStructure.getPropertyList();
         int count = list.length();
         for (int i = 0; i < count; i++)
         {
            PropertyInfo newProperty = list.get(i);
            if (!oldStructure.getPropertyMap().has(newProperty.getName()))
               newProperty.setExtension(true);
         }
      }
   }
   
   /**
    * Produces one of four labels: "function", "function import", "action" or "action import". They
    * are used in messages and in checkMethod's kind comparison.
    */
   private String dataMethodKind(DataMethod method)
   {
      return CharBuffer.join2(method.isAction() ? "action" : "function", (method.isImported() ? " import" : ""));
   }
   
   /**
    * Every access to the documents goes through these getters, which pass the field to
    * CheckProperty.isDefined under a named property label.
    */
   private CsdlDocument getNewMetadata()
   {
      return CheckProperty.isDefined(this, "CsdlCompatibilityChecker.newMetadata", newMetadata_);
   }
   
   private CsdlDocument newMetadata_;
   /**
    * acceptOrReject, checkEnum and checkStructure all read the pre-approval flags from the old
    * document, never from the new one.
    */
   private CsdlDocument getOldMetadata()
   {
      return CheckProperty.isDefined(this, "CsdlCompatibilityChecker.oldMetadata", oldMetadata_);
   }
   
   private CsdlDocument oldMetadata_;
   /**
    * Used only in the message for an overloading change, for example "from non-overloaded to
    * overloaded".
    */
   private String maybeOverloaded(DataMethod method)
   {
      return method.isOverloaded() ? "overloaded" : "non-overloaded";
   }
   
   private void setNewMetadata(CsdlDocument value)
   {
      newMetadata_ = value;
   }
   
   private void setOldMetadata(CsdlDocument value)
   {
      oldMetadata_ = value;
   }
   
   /**
    * Builds the text used to compare and report types, nullability included. For an item type
    * named T, a nullable list gives "(T?)*" and a nullable non-list gives "T?". Non-nullable types
    * use getName unchanged.
    */
   private String showTypeName(DataType type, boolean isNullable)
   {
      // The unknown type is shown as "void", so a method without a return type compares as "void".
      if (type == DataType.unknown)
         return "void";
      // A nullable list puts the "?" on the item type inside parentheses. A non-nullable list
      // keeps the list type's own name.
      if (type.isList())
         return isNullable ? CharBuffer.join3("(", type.getItemType().getName(), "?)*") : type.getName();
      else
         return isNullable ? CharBuffer.join2(type.getName(), "?") : type.getName();
   }
   
   /**
    * Messages for accepted changes and removals. They are sorted and logged as one warning only if
    * no error occurred.
    */
   private StringList acceptChanges = new StringList();
   /**
    * Elements whose removal was accepted by check(). They are flagged as removed only after the
    * error check passes.
    */
   private ObjectList applyRemovals = new ObjectList();
   /**
    * Rejected changes. Any entry makes check() throw after the hint lines are appended.
    */
   private StringList errorMessages = new StringList();
}

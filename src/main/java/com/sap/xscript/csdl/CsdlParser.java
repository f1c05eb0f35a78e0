/*
 * Turns metadata text into a CsdlDocument in fixed passes over all Schema elements. Schemas and
 * aliases come first, then type names, then simple types and terms, then structure types, then
 * operations, then containers, then Annotations targets. Each pass relies on what earlier passes
 * registered across every schema, so a schema may refer to types of a schema listed after it. The
 * instance fields hold the state of one parse; parse resets them before reading. Annotation values
 * are queued as they are met and converted only at the end, once every term has its type and
 * default value.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationList;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataVersion;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.EnumValueMap;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.PropertyInfoMap;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;

import java.util.HashMap;

/**
 * Reads an OData metadata document (EDMX with CSDL schemas of OData V1 to V4) into a CsdlDocument:
 * schemas and their aliases, entity and complex types with keys, properties and base types, enum
 * types, type definitions, V2 associations with their navigation properties, V4 navigation
 * properties, entity containers with entity sets, singletons, association sets and navigation
 * property bindings, functions, actions and their imports, and terms with the constant values of
 * annotations that use them. Referenced documents are not fetched, so annotations with a term the
 * document does not define are skipped. Every fault in the document ends in a CsdlException.
 */
public class CsdlParser {

    /**
     * Local names of the built-in types; parse registers each as "Edm." plus the name and pairs it
     * with the EDM_TYPES entry at the same index, so a name added here needs its type added at the
     * same position.
     */
    private static final String[] EDM_NAMES = {"Binary", "Boolean", "Byte", "SByte", "Int16", "Int32", "Int64",
        "Decimal", "Single", "Double", "String", "Guid", "Date", "TimeOfDay", "Time", "DateTime", "DateTimeOffset",
        "Duration", "Stream", "PrimitiveType", "Geography", "GeographyPoint", "GeographyLineString",
        "GeographyPolygon", "GeographyMultiPoint", "GeographyMultiLineString", "GeographyMultiPolygon",
        "GeographyCollection", "Geometry", "GeometryPoint", "GeometryLineString", "GeometryPolygon",
        "GeometryMultiPoint", "GeometryMultiLineString", "GeometryMultiPolygon", "GeometryCollection"};

    /**
     * Types of EDM_NAMES, index by index. V2's Time is a time of day, as the Atom and JSON readers
     * take it.
     */
    private static final DataType[] EDM_TYPES = {BasicType.BINARY, BasicType.BOOLEAN, BasicType.UNSIGNED_BYTE,
        BasicType.BYTE, BasicType.SHORT, BasicType.INT, BasicType.LONG, BasicType.DECIMAL, BasicType.FLOAT,
        BasicType.DOUBLE, BasicType.STRING, BasicType.GUID_VALUE, BasicType.LOCAL_DATE, BasicType.LOCAL_TIME,
        BasicType.LOCAL_TIME, BasicType.LOCAL_DATE_TIME, BasicType.GLOBAL_DATE_TIME, BasicType.DAY_TIME_DURATION,
        BasicType.BYTE_STREAM, BasicType.EDM_PRIMITIVE, BasicType.GEOGRAPHY_VALUE, BasicType.GEOGRAPHY_POINT,
        BasicType.GEOGRAPHY_LINE_STRING, BasicType.GEOGRAPHY_POLYGON, BasicType.GEOGRAPHY_MULTI_POINT,
        BasicType.GEOGRAPHY_MULTI_LINE_STRING, BasicType.GEOGRAPHY_MULTI_POLYGON, BasicType.GEOGRAPHY_COLLECTION,
        BasicType.GEOMETRY_VALUE, BasicType.GEOMETRY_POINT, BasicType.GEOMETRY_LINE_STRING,
        BasicType.GEOMETRY_POLYGON, BasicType.GEOMETRY_MULTI_POINT, BasicType.GEOMETRY_MULTI_LINE_STRING,
        BasicType.GEOMETRY_MULTI_POLYGON, BasicType.GEOMETRY_COLLECTION};

    /**
     * Attribute and element names of the constant expressions an annotation value may take.
     */
    private static final String[] CONSTANTS = {"String", "Bool", "Int", "Decimal", "Float", "Date", "TimeOfDay",
        "DateTimeOffset", "Duration", "Guid", "Binary"};

    /**
     * Result under construction; replaced at the start of each parse.
     */
    private CsdlDocument document;

    /**
     * Built over the document once the version is set; resolves qualified type names and converts
     * annotation and default values.
     */
    private DataContext context;

    /**
     * Alias to namespace, filled by declareSchema before any name is passed to qualify.
     */
    private StringMap aliases;

    /**
     * V2 associations by qualified name, filled while types are declared and read by
     * readNavigation when navigation properties are built.
     */
    private CsdlAssociationMap associations;

    /**
     * XML element of each entity and complex type by qualified name, so defineStructure can reach
     * a base type's element in any order.
     */
    private HashMap<String, XmlElement> structureElements;

    /**
     * Names whose definition has begun, marked before recursing to the base type so each structure
     * is defined once.
     */
    private StringSet definedStructures;

    /**
     * Unbound functions and actions by qualified name, held until a V4 import names them; only the
     * first declaration of a name is kept.
     */
    private DataMethodMap operations;

    /**
     * Every entity set, singletons excluded, in reading order; addTypeLookups counts sets per
     * entity type over this list.
     */
    private EntitySetList allSets;

    /**
     * Annotations whose values resolveAnnotations converts after all passes.
     */
    private AnnotationToResolveList annotations;

    /**
     * Parses the metadata text; url names the document in error messages and may be empty.
     */
    public CsdlDocument parse(String text, String url) {
        // Every field starts empty, so one parser object can read several documents in turn.
        document = new CsdlDocument();
        aliases = new StringMap();
        associations = new CsdlAssociationMap();
        structureElements = new HashMap<String, XmlElement>();
        definedStructures = new StringSet();
        operations = new DataMethodMap();
        allSets = new EntitySetList();
        annotations = new AnnotationToResolveList();
        try {
            XmlElement edmx = XmlDocument.parse(text).getRootElement();
            // Only the local name is compared, so a prefixed edmx:Edmx root passes.
            if (!StringOperator.equal(edmx.getLocalName(), "Edmx")) {
                throw CsdlException.withMessage(CharBuffer.join3("Expected an Edmx root element, found ", edmx.getName(), "."));
            }
            XmlElement services = edmx.getRequiredElement("DataServices");
            readVersion(edmx, services);
            // The version is set on the document before the context is built over it.
            context = new DataContext(document);
            // Built-in names must be registered before any resolveType call; for example
            // "Edm.Int32" maps to BasicType.INT.
            for (int i = 0; i < EDM_NAMES.length; i++) {
                document.getBuiltinTypes().set(CharBuffer.join2("Edm.", EDM_NAMES[i]), EDM_TYPES[i]);
            }
            // Each loop finishes over all schemas before the next starts.
            XmlElementList schemas = services.elementsNamed("Schema");
            for (XmlElement schema : schemas) {
                // Aliases must be known before any later pass calls qualify.
                declareSchema(schema);
            }
            for (XmlElement schema : schemas) {
                // Types are registered by name only here, so the next passes can resolve
                // references among them.
                declareTypes(schema, schema.getAttribute("Namespace"));
            }
            for (XmlElement schema : schemas) {
                // Underlying types of type definitions and enums, and the types of terms, are set
                // before any property refers to them.
                defineSimpleTypes(schema, schema.getAttribute("Namespace"));
            }
            // Complex types are taken before entity types, but defineStructure recurses to base
            // types and skips finished ones, so this order does not decide correctness.
            for (XmlElement schema : schemas) {
                for (XmlElement type : schema.elementsNamed("ComplexType")) {
                    defineStructure(qualifiedName(schema.getAttribute("Namespace"), type));
                }
                for (XmlElement type : schema.elementsNamed("EntityType")) {
                    defineStructure(qualifiedName(schema.getAttribute("Namespace"), type));
                }
            }
            // Operations are read before containers because an import looks up its operation in
            // the operations map.
            for (XmlElement schema : schemas) {
                readOperations(schema, schema.getAttribute("Namespace"), "Function");
                readOperations(schema, schema.getAttribute("Namespace"), "Action");
            }
            // Containers need entity types for their sets and the V2 navigation properties for
            // association sets, both set by earlier passes.
            for (XmlElement schema : schemas) {
                readContainers(schema, schema.getAttribute("Namespace"));
            }
            // Annotation targets come last among the passes because they look up property maps,
            // entity sets and singletons.
            for (XmlElement schema : schemas) {
                readAnnotationTargets(schema);
            }
            addTypeLookups();
            // Values are converted only now, when every term has its type and default value.
            resolveAnnotations();
        }
        catch (CsdlException e) {
            // A CsdlException passes on unchanged; only other runtime exceptions get the wrapping
            // message below.
            throw e;
        }
        catch (RuntimeException e) {
            // With url "svc.xml" the message starts "Invalid metadata document svc.xml: "; with an
            // empty url it starts "Invalid metadata document: ".
            String where = (url.length() == 0) ? "" : CharBuffer.join2(" ", url);
            throw CsdlException.withCauseAndMessage(e, CharBuffer.join4("Invalid metadata document", where, ": ", e.getMessage()));
        }
        return document;
    }

    /**
     * V4 documents carry their version on Edmx; V1 to V3 documents on DataServices.
     */
    private void readVersion(XmlElement edmx, XmlElement services) {
        // For example, Edmx Version "1.0" with DataServiceVersion "2.0" gives "2.0", and Edmx
        // Version "4.0" is kept. A V1 to V3 document without DataServiceVersion counts as "1.0".
        String version = edmx.getRequiredAttribute("Version");
        if (!StringFunction.startsWith(version, "4")) {
            version = StringDefault.ifNull(services.getAttribute("DataServiceVersion"), "1.0");
        }
        int code = DataVersion.parse(version);
        // The stored text is derived back from the parsed code, not copied from the attribute.
        document.setVersionCode(code);
        document.setVersionText(DataVersion.asText(code));
    }

    private void declareSchema(XmlElement schema) {
        String namespace = schema.getRequiredAttribute("Namespace");
        // The namespace is required and checked before anything is registered under it.
        CsdlIdentifier.checkNamespace("Schema", "Namespace", namespace);
        DataSchema dataSchema = new DataSchema();
        dataSchema.setName(namespace);
        String alias = schema.getAttribute("Alias");
        if (alias != null) {
            CsdlIdentifier.check("Schema", "Alias", alias);
            dataSchema.setAlias(alias);
            // Recorded so qualify can map names like "Alias.Type" to the namespace.
            aliases.set(alias, namespace);
        }
        // Kept both by namespace, for lookups and the main schema choice, and in the list of top
        // schemas.
        document.getDataSchemas().set(namespace, dataSchema);
        document.getTopSchemas().add(dataSchema);
    }

    /**
     * Registers every named type, term and association first, so that types can refer to each
     * other in any order.
     */
    private void declareTypes(XmlElement schema, String namespace) {
        // Each structure type is stored under its qualified name, and nameStructure also records
        // its element for defineStructure.
        for (XmlElement element : schema.elementsNamed("EntityType")) {
            EntityType type = new EntityType();
            nameStructure(type, namespace, element);
            document.getEntityTypes().set(type.getQualifiedName(), type);
        }
        for (XmlElement element : schema.elementsNamed("ComplexType")) {
            ComplexType type = new ComplexType();
            nameStructure(type, namespace, element);
            document.getComplexTypes().set(type.getQualifiedName(), type);
        }
        // Enum types and type definitions get only their names here; their contents come in
        // defineSimpleTypes.
        for (XmlElement element : schema.elementsNamed("EnumType")) {
            EnumType type = new EnumType();
            type.setLocalName(name(element));
            type.setQualifiedName(qualifiedName(namespace, element));
            document.getEnumTypes().set(type.getQualifiedName(), type);
        }
        for (XmlElement element : schema.elementsNamed("TypeDefinition")) {
            SimpleType type = new SimpleType();
            type.setLocalName(name(element));
            type.setQualifiedName(qualifiedName(namespace, element));
            document.getSimpleTypes().set(type.getQualifiedName(), type);
        }
        for (XmlElement element : schema.elementsNamed("Term")) {
            AnnotationTerm term = new AnnotationTerm();
            term.setLocalName(name(element));
            term.setQualifiedName(qualifiedName(namespace, element));
            document.getAnnotationTerms().set(term.getQualifiedName(), term);
        }
        // Associations are read in this pass because readNavigation needs them while structures
        // are defined.
        for (XmlElement element : schema.elementsNamed("Association")) {
            readAssociation(element, namespace);
        }
    }

    private void nameStructure(StructureType type, String namespace, XmlElement element) {
        // name validates and requires Name before qualifiedName reads it unchecked.
        type.setLocalName(name(element));
        type.setQualifiedName(qualifiedName(namespace, element));
        // Keyed the same way as the document's type maps, so a qualified name alone leads back to
        // the element.
        structureElements.put(type.getQualifiedName(), element);
    }

    /**
     * A V2 association keeps the type and multiplicity of its two ends for the navigation
     * properties that name it.
     */
    private void readAssociation(XmlElement element, String namespace) {
        CsdlAssociation association = new CsdlAssociation();
        association.setLocalName(name(element));
        association.setQualifiedName(qualifiedName(namespace, element));
        XmlElementList ends = element.elementsNamed("End");
        // Exactly two End elements are accepted; one or three throw.
        if (ends.length() != 2) {
            throw CsdlException.withMessage(CharBuffer.join3("Association ", association.getQualifiedName(), " needs two ends."));
        }
        XmlElement end1 = ends.get(0);
        XmlElement end2 = ends.get(1);
        association.setEndRole1(end1.getRequiredAttribute("Role"));
        // End types are stored as qualified names and resolved only in readNavigation, since the
        // type may belong to a schema not declared yet.
        association.setEndType1(qualify(end1.getRequiredAttribute("Type")));
        // Multiplicity "*" means many; the zero flag is true for anything but "1". So "0..1" gives
        // many false and zero true, "*" gives both true, and "1" gives both false.
        association.setEndMany1(StringOperator.equal(end1.getRequiredAttribute("Multiplicity"), "*"));
        association.setEndZero1(!StringOperator.equal(end1.getAttribute("Multiplicity"), "1"));
        association.setEndRole2(end2.getRequiredAttribute("Role"));
        association.setEndType2(qualify(end2.getRequiredAttribute("Type")));
        association.setEndMany2(StringOperator.equal(end2.getRequiredAttribute("Multiplicity"), "*"));
        association.setEndZero2(!StringOperator.equal(end2.getAttribute("Multiplicity"), "1"));
        associations.set(association.getQualifiedName(), association);
    }

    /**
     * Type definitions and enum types get their underlying types, terms their types, before any
     * property refers to them.
     */
    private void defineSimpleTypes(XmlElement schema, String namespace) {
        for (XmlElement element : schema.elementsNamed("TypeDefinition")) {
            SimpleType type = document.getSimpleType(qualifiedName(namespace, element));
            // Facets missing from the element become 0 through facet.
            type.setDerivedFrom(resolveType(element.getRequiredAttribute("UnderlyingType")));
            type.setMaxLength(facet(element, "MaxLength"));
            type.setPrecision(facet(element, "Precision"));
            type.setScale(facet(element, "Scale"));
            readAnnotations(element, type.getAnnotationList(), type.getAnnotationMap());
        }
        for (XmlElement element : schema.elementsNamed("EnumType")) {
            EnumType type = document.getEnumType(qualifiedName(namespace, element));
            // Without an UnderlyingType attribute the enum is based on Edm.Int32.
            type.setDerivedFrom(resolveType(StringDefault.ifNull(element.getAttribute("UnderlyingType"), "Edm.Int32")));
            type.setFlags(flag(element, "IsFlags", false));
            EnumValueList members = new EnumValueList();
            EnumValueMap memberMap = new EnumValueMap();
            // A member without Value takes the previous member's value plus one, and the first
            // defaults to 0; members A, B Value="5", C become 0, 5 and 6.
            long number = 0;
            for (XmlElement member : element.elementsNamed("Member")) {
                String value = member.getAttribute("Value");
                if (value != null) {
                    number = SchemaFormat.toLong(value);
                }
                EnumValue enumValue = new EnumValue(number++, name(member), type);
                members.add(enumValue);
                memberMap.set(enumValue.getName(), enumValue);
            }
            type.setMemberList(members);
            type.setMemberMap(memberMap);
            readAnnotations(element, type.getAnnotationList(), type.getAnnotationMap());
        }
        for (XmlElement element : schema.elementsNamed("Term")) {
            AnnotationTerm term = document.getAnnotationTerms().get(qualifiedName(namespace, element));
            term.setType(resolveType(element.getRequiredAttribute("Type")));
            String appliesTo = element.getAttribute("AppliesTo");
            if (appliesTo != null) {
                // The list is split on single spaces; "EntitySet Property" gives two entries.
                term.setAppliesTo(StringList.split(appliesTo, " "));
            }
            String baseTerm = element.getAttribute("BaseTerm");
            if (baseTerm != null) {
                term.setBaseTerm(document.getAnnotationTerms().get(qualify(baseTerm)));
            }
            String defaultValue = element.getAttribute("DefaultValue");
            // A default value is kept only for a basic term type. Its text is wrapped in a new
            // element so AtomValue converts it as it would an Atom value.
            if ((defaultValue != null) && term.getType().isBasic()) {
                XmlElement value = XmlElement.withName("DefaultValue").addText(defaultValue);
                term.setDefaultValue(AtomValue.toDataValue(value, term.getType(), context));
            }
        }
    }

    /**
     * Sets the properties of a structure type, its base type's first, so that each property's id
     * is its index in the property list of every type that has it.
     */
    private void defineStructure(String qualifiedName) {
        // Reached either in its own turn or as another type's base; the second call returns at
        // once.
        if (definedStructures.has(qualifiedName)) {
            return;
        }
        definedStructures.add(qualifiedName);
        XmlElement element = structureElements.get(qualifiedName);
        // The entity type map is checked first; any other name is taken as a complex type.
        StructureType type = document.getEntityTypes().has(qualifiedName) ? document.getEntityType(qualifiedName)
            : document.getComplexType(qualifiedName);
        PropertyInfoList properties = new PropertyInfoList();
        PropertyInfoList keys = new PropertyInfoList();
        String baseName = element.getAttribute("BaseType");
        if (baseName != null) {
            DataType baseType = resolveType(baseName);
            // The base type must be the same kind as the type: an entity type's base is cast to
            // EntityType, a complex type's to ComplexType.
            StructureType base = type.isEntity() ? Any_as_data_EntityType.cast(baseType) : Any_as_data_ComplexType.cast(baseType);
            // The base is defined first, so its property list and key list are complete before
            // they are copied.
            defineStructure(base.getQualifiedName());
            // Inherited properties come first in the list, so each keeps the index, and so the id,
            // it has in the base. If the base has Id and Name, a derived Price gets id 2.
            properties.addAll(base.getPropertyList());
            if (type.isEntity()) {
                EntityType entityBase = (EntityType) base;
                ((EntityType) type).setSupertype(entityBase);
                // The subtype list is created on the first subtype found.
                if (entityBase.getSubtypes() == null) {
                    entityBase.setSubtypes(new EntityTypeList());
                }
                entityBase.getSubtypes().add((EntityType) type);
                // Keys of the base entity type come first; a Key element of this type adds to
                // them.
                keys.addAll(entityBase.getKeyProperties());
            }
            else {
                ComplexType complexBase = (ComplexType) base;
                ((ComplexType) type).setSupertype(complexBase);
                if (complexBase.getSubtypes() == null) {
                    complexBase.setSubtypes(new ComplexTypeList());
                }
                complexBase.getSubtypes().add((ComplexType) type);
            }
        }
        // Children are read in document order; Key, Annotation and any other elements are skipped
        // here.
        for (XmlElement child : element.getElements()) {
            String kind = child.getLocalName();
            if (StringOperator.equal(kind, "Property") || StringOperator.equal(kind, "NavigationProperty")) {
                // readProperty or readNavigation supplies the type; name, owner, nullability and
                // annotations are set the same way for both.
                PropertyInfo property = StringOperator.equal(kind, "Property") ? readProperty(child) : readNavigation(child);
                property.setName(name(child));
                property.setOwningType(qualifiedName);
                // A Nullable attribute overrides; without one the value already on the property
                // stays, which for a V2 navigation is the one derived from its association end.
                property.setNullable(flag(child, "Nullable", property.isNullable()));
                readAnnotations(child, property.getAnnotationList(), property.getAnnotationMap());
                properties.add(property);
            }
        }
        PropertyInfoMap map = new PropertyInfoMap();
        PropertyInfoList structural = new PropertyInfoList();
        PropertyInfoList navigation = new PropertyInfoList();
        PropertyInfoList stream = new PropertyInfoList();
        PropertyInfoList complex = new PropertyInfoList();
        // The id is the index in the full list. Stream properties are checked before navigation
        // ones, and everything else is structural. The complex list is a subset of the structural
        // one that also takes collections of complex types.
        for (int i = 0; i < properties.length(); i++) {
            PropertyInfo property = properties.get(i);
            property.setId(i);
            map.set(property.getName(), property);
            if (property.isStream()) {
                stream.add(property);
            }
            else if (property.isNavigation()) {
                navigation.add(property);
            }
            else {
                structural.add(property);
                if (property.getType().isComplex() || property.getType().isComplexList()) {
                    complex.add(property);
                }
            }
        }
        type.setPropertyList(properties);
        type.setPropertyMap(map);
        type.setStructuralProperties(structural);
        type.setNavigationProperties(navigation);
        type.setStreamProperties(stream);
        type.setComplexProperties(complex);
        // Abstract is set before defineKey, which lets an abstract entity type go without a key.
        type.setAbstract(flag(element, "Abstract", false));
        type.setOpenType(flag(element, "OpenType", false));
        if (type.isEntity()) {
            // Keys are resolved after the property map is set, so a PropertyRef may name an
            // inherited property.
            defineKey((EntityType) type, element, keys);
        }
        // The type's own annotations are read after its properties.
        readAnnotations(element, type.getAnnotationList(), type.getAnnotationMap());
    }

    private void defineKey(EntityType type, XmlElement element, PropertyInfoList keys) {
        // Key is optional, since keys may come from the base type.
        XmlElement key = element.getElement("Key");
        if (key != null) {
            for (XmlElement ref : key.elementsNamed("PropertyRef")) {
                String name = ref.getRequiredAttribute("Name");
                PropertyInfo property = type.getPropertyMap().get(name);
                // A PropertyRef naming no property of this type or its bases ends the parse.
                if (property == null) {
                    throw CsdlException.withMessage(CharBuffer.join5("Key property ", name, " is not a property of entity type ",
                        type.getQualifiedName(), "."));
                }
                property.setKey(true);
                keys.add(property);
            }
        }
        // An abstract base without Key passes, but a concrete type must end with at least one key,
        // inherited or its own.
        if ((keys.length() == 0) && !type.isAbstract()) {
            throw CsdlException.withMessage(CharBuffer.join3("Entity type ", type.getQualifiedName(), " has no key."));
        }
        type.setKeyProperties(keys);
        // HasStream marks the entity type as a media type.
        type.setMedia(flag(element, "HasStream", false));
    }

    private PropertyInfo readProperty(XmlElement element) {
        PropertyInfo property = new PropertyInfo();
        // Type may be "Collection(...)", which gives a list type through resolveType.
        property.setType(resolveType(element.getRequiredAttribute("Type")));
        property.setMaxLength(facet(element, "MaxLength"));
        property.setPrecision(facet(element, "Precision"));
        property.setScale(facet(element, "Scale"));
        // V2 services mark a property that clients cannot change with the XML annotation
        // attribute updatable="false".
        property.setReadOnly(StringOperator.equal(element.getAttribute("updatable"), "false"));
        return property;
    }

    /**
     * A V2 navigation property takes its target type and multiplicity from the ToRole end of its
     * association; a V4 one names its type.
     */
    private PropertyInfo readNavigation(XmlElement element) {
        // A navigation property without Relationship is taken as V4 and needs a Type attribute
        // instead.
        String relationship = element.getAttribute("Relationship");
        if (relationship == null) {
            PropertyInfo property = new PropertyInfo();
            property.setType(resolveType(element.getRequiredAttribute("Type")));
            return property;
        }
        CsdlNavigation navigation = new CsdlNavigation();
        // The relationship is qualified so alias-form names match the association keys.
        navigation.setRelName(qualify(relationship));
        navigation.setFromRole(element.getRequiredAttribute("FromRole"));
        navigation.setToRole(element.getRequiredAttribute("ToRole"));
        CsdlAssociation association = associations.get(navigation.getRelName());
        if (association == null) {
            throw CsdlException.withMessage(CharBuffer.join3("Unknown association ", relationship, "."));
        }
        // The ToRole is matched against end 1 first, then end 2; a role matching neither throws.
        boolean toFirst = StringOperator.equal(navigation.getToRole(), association.getEndRole1());
        if (!toFirst && !StringOperator.equal(navigation.getToRole(), association.getEndRole2())) {
            throw CsdlException.withMessage(CharBuffer.join5("Unknown role ", navigation.getToRole(), " of association ", relationship, "."));
        }
        // The ToRole end decides the result. "*" gives a list of the target type and nullable
        // true, "0..1" gives the target type and nullable true, and "1" gives the target type and
        // nullable false.
        EntityType target = Any_as_data_EntityType.cast(resolveType(toFirst ? association.getEndType1() : association.getEndType2()));
        boolean many = toFirst ? association.getEndMany1() : association.getEndMany2();
        navigation.setType(many ? DataType.listOf(target) : target);
        navigation.setNullable(many || (toFirst ? association.getEndZero1() : association.getEndZero2()));
        return navigation;
    }

    /**
     * V4 functions and actions of a schema. A bound one is looked up by its binding type and name,
     * an unbound one once an import names it.
     */
    private void readOperations(XmlElement schema, String namespace, String kind) {
        // kind is "Function" or "Action", the element name and also what sets the function and
        // action flags.
        for (XmlElement element : schema.elementsNamed(kind)) {
            DataMethod method = new DataMethod();
            method.setLocalName(name(element));
            method.setQualifiedName(qualifiedName(namespace, element));
            // Both paths start as the qualified name; a bound operation gets a new target path
            // below, and readImport overwrites both for an imported one.
            method.setResourcePath(method.getQualifiedName());
            method.setTargetPath(method.getQualifiedName());
            method.setFunction(StringOperator.equal(kind, "Function"));
            method.setAction(!method.isFunction());
            method.setBound(flag(element, "IsBound", false));
            method.setComposable(flag(element, "IsComposable", false));
            method.setParameters(readParameters(element));
            XmlElement returns = element.getElement("ReturnType");
            // Without ReturnType the return type is DataType.unknown, and the next line then makes
            // it not nullable.
            method.setReturnType((returns == null) ? DataType.unknown : resolveType(returns.getRequiredAttribute("Type")));
            method.setNullable((returns != null) && flag(returns, "Nullable", true));
            readAnnotations(element, method.getAnnotationList(), method.getAnnotationMap());
            if (method.isBound()) {
                // The binding parameter is taken to be the first parameter.
                DataType binding = method.getParameters().get(0).getType();
                // The key is the binding type's name, or its item type's name for a collection
                // binding, then "." and the local name. A collection-bound and a single-bound
                // operation on the same type and name share a key.
                String key = CharBuffer.join3((binding.isList() ? binding.getItemType() : binding).getName(), ".", method.getLocalName());
                method.setTargetPath(key);
                document.getDataMethods().set(key, method);
                document.getLookupMethods().set(key, method);
            }
            else if (!operations.has(method.getQualifiedName())) {
                operations.set(method.getQualifiedName(), method);
            }
        }
    }

    private ParameterList readParameters(XmlElement element) {
        ParameterList parameters = new ParameterList();
        for (XmlElement child : element.elementsNamed("Parameter")) {
            Parameter parameter = new Parameter();
            parameter.setName(name(child));
            parameter.setType(resolveType(child.getRequiredAttribute("Type")));
            // A parameter without a Nullable attribute is nullable.
            parameter.setNullable(flag(child, "Nullable", true));
            parameters.add(parameter);
        }
        return parameters;
    }

    /**
     * Entity sets and singletons are keyed by target path ("Namespace.Container/Name") and looked
     * up by the name that URLs use.
     */
    private void readContainers(XmlElement schema, String namespace) {
        for (XmlElement element : schema.elementsNamed("EntityContainer")) {
            EntityContainer container = new EntityContainer();
            container.setLocalName(name(element));
            container.setQualifiedName(qualifiedName(namespace, element));
            document.getEntityContainers().set(container.getQualifiedName(), container);
            // Without the attribute, a container becomes the default only when none exists yet, so
            // the first such container wins. "false" never makes it the default, and "true"
            // replaces an earlier one.
            if (flag(element, "IsDefaultEntityContainer", document.getDefaultContainer() == null)) {
                container.setDefault(true);
                document.setDefaultContainer(container);
                // The main schema is the schema of the default container.
                document.setMainSchema(document.getDataSchema(namespace));
            }
            // All sets and singletons are read before any binding, so a binding may target a set
            // declared later in the same container.
            for (XmlElement child : element.getElements()) {
                String kind = child.getLocalName();
                if (StringOperator.equal(kind, "EntitySet") || StringOperator.equal(kind, "Singleton")) {
                    readSet(container, child, StringOperator.equal(kind, "Singleton"));
                }
            }
            for (XmlElement child : element.getElements()) {
                String kind = child.getLocalName();
                if (StringOperator.equal(kind, "EntitySet") || StringOperator.equal(kind, "Singleton")) {
                    // Name was already required when readSet read this element.
                    EntitySet set = findSet(container, child.getAttribute("Name"));
                    for (XmlElement binding : child.elementsNamed("NavigationPropertyBinding")) {
                        // Target may be a plain set name or "Container/Set", which findSet looks
                        // up in that other container.
                        EntitySet target = findSet(container, binding.getRequiredAttribute("Target"));
                        set.getPathBindings().set(binding.getRequiredAttribute("Path"), target);
                    }
                }
                else if (StringOperator.equal(kind, "AssociationSet")) {
                    readAssociationSet(container, child);
                }
                else if (StringOperator.equal(kind, "FunctionImport") || StringOperator.equal(kind, "ActionImport")) {
                    // "FunctionImport" becomes "Function", which is also the attribute of a V4
                    // import that names its operation.
                    readImport(container, child, StringFunction.beforeFirst(kind, "Import"));
                }
            }
            readAnnotations(element, container.getAnnotationList(), container.getAnnotationMap());
        }
    }

    private void readSet(EntityContainer container, XmlElement element, boolean singleton) {
        EntitySet set = new EntitySet();
        set.setLocalName(name(element));
        // Container "NS.Box" and set "Orders" give target path "NS.Box/Orders", while the resource
        // path is just "Orders".
        set.setQualifiedName(CharBuffer.join3(container.getQualifiedName(), "/", set.getLocalName()));
        set.setTargetPath(set.getQualifiedName());
        set.setResourcePath(set.getLocalName());
        // A singleton names its type in Type, an entity set in EntityType.
        set.setEntityType(Any_as_data_EntityType.cast(resolveType(element.getRequiredAttribute(singleton ? "Type" : "EntityType"))));
        set.setSingleton(singleton);
        if (singleton) {
            // Singletons stay out of allSets, so addTypeLookups never maps a type to a singleton.
            container.getSingletons().set(set.getLocalName(), set);
            document.getSingletons().set(set.getTargetPath(), set);
            document.getLookupSingletons().set(set.getLocalName(), set);
        }
        else {
            container.getEntitySets().set(set.getLocalName(), set);
            document.getEntitySets().set(set.getTargetPath(), set);
            document.getLookupSets().set(set.getLocalName(), set);
            allSets.add(set);
        }
        readAnnotations(element, set.getAnnotationList(), set.getAnnotationMap());
    }

    /**
     * Finds an entity set or singleton by its name in the container, or by its target path.
     */
    private EntitySet findSet(EntityContainer container, String name) {
        EntityContainer owner = container;
        // With a "/", the part before it names the owner container, with an alias allowed, as in
        // "Alias.Box/Orders".
        if (StringFunction.includes(name, "/")) {
            owner = document.getEntityContainers().get(qualify(StringFunction.beforeFirst(name, "/")));
        }
        // Putting a "/" in front ensures one is present, so "Orders" and "NS.Box/Orders" both give
        // "Orders".
        String localName = StringFunction.afterLast(CharBuffer.join2("/", name), "/");
        // Entity sets are searched before singletons. An unknown container leaves set null, and
        // the error then names the current container.
        EntitySet set = (owner == null) ? null : owner.getEntitySets().get(localName);
        if ((set == null) && (owner != null)) {
            set = owner.getSingletons().get(localName);
        }
        if (set == null) {
            throw CsdlException.withMessage(CharBuffer.join5("Unknown entity set ", name, " in entity container ",
                container.getQualifiedName(), "."));
        }
        return set;
    }

    /**
     * A V2 association set binds each end's navigation properties of that association to the
     * other end's entity set.
     */
    private void readAssociationSet(EntityContainer container, XmlElement element) {
        // Qualified so it matches the relation names stored on navigation properties.
        String name = qualify(element.getRequiredAttribute("Association"));
        XmlElementList ends = element.elementsNamed("End");
        if (ends.length() != 2) {
            throw CsdlException.withMessage(CharBuffer.join3("Association set ", element.getAttribute("Name"), " needs two ends."));
        }
        // Each end's set gets bindings for navigations leaving from that end's role, pointing at
        // the other end's set.
        EntitySet set1 = findSet(container, ends.get(0).getRequiredAttribute("EntitySet"));
        EntitySet set2 = findSet(container, ends.get(1).getRequiredAttribute("EntitySet"));
        bindNavigations(set1, name, ends.get(0).getRequiredAttribute("Role"), set2);
        bindNavigations(set2, name, ends.get(1).getRequiredAttribute("Role"), set1);
    }

    private void bindNavigations(EntitySet from, String association, String fromRole, EntitySet to) {
        for (PropertyInfo property : from.getEntityType().getNavigationProperties()) {
            // The cast is meant for navigation properties built by readNavigation for a V2
            // association.
            CsdlNavigation navigation = Any_as_csdl_CsdlNavigation.cast(property);
            if (StringOperator.equal(navigation.getRelName(), association) && StringOperator.equal(navigation.getFromRole(), fromRole)) {
                // Keyed by property name, in the same map that V4 NavigationPropertyBinding paths
                // fill.
                from.getPathBindings().set(navigation.getName(), to);
            }
        }
    }

    /**
     * A V4 import names the function or action it imports; a V2 function import declares its
     * parameters and return type itself, and its HTTP method.
     */
    private void readImport(EntityContainer container, XmlElement element, String kind) {
        String name = name(element);
        String path = CharBuffer.join3(container.getQualifiedName(), "/", name);
        // The attribute is "Function" or "Action"; without it the import is read as a V2 function
        // import.
        String operation = element.getAttribute(kind);
        DataMethod method;
        if (operation == null) {
            method = new DataMethod();
            method.setLocalName(name);
            method.setQualifiedName(path);
            method.setHttpMethod(element.getAttribute("HttpMethod"));
            // HttpMethod "POST" makes an action; any other value, or none, makes a function.
            method.setAction(StringOperator.equal(method.getHttpMethod(), "POST"));
            method.setFunction(!method.isAction());
            method.setParameters(readParameters(element));
            String returnType = element.getAttribute("ReturnType");
            method.setReturnType((returnType == null) ? DataType.unknown : resolveType(returnType));
            // Nullable is true exactly when a return type is given.
            method.setNullable(returnType != null);
        }
        else {
            // The name is qualified before the lookup; with overloads, operations holds only the
            // first declaration.
            method = operations.get(qualify(operation));
            if (method == null) {
                throw CsdlException.withMessage(CharBuffer.join5("Unknown ", StringFunction.toLowerCase(kind), " ", operation, "."));
            }
        }
        method.setImported(true);
        // The import name becomes the resource path that URLs use, and "Container/Name" becomes
        // the target path.
        method.setResourcePath(name);
        method.setTargetPath(path);
        String setName = element.getAttribute("EntitySet");
        if (setName != null) {
            // EntitySet is resolved against this import's container, so it may be a plain set
            // name.
            method.setEntitySet(findSet(container, setName));
        }
        // Registered by full path and, for lookups, by the bare import name.
        document.getDataMethods().set(path, method);
        document.getLookupMethods().set(name, method);
        readAnnotations(element, method.getAnnotationList(), method.getAnnotationMap());
    }

    /**
     * Annotations elements of a schema, for a type, a property of a structure type, an entity set
     * or a singleton. Other targets are skipped.
     */
    private void readAnnotationTargets(XmlElement schema) {
        for (XmlElement element : schema.elementsNamed("Annotations")) {
            String target = element.getRequiredAttribute("Target");
            // "Alias.Box/Orders" gives head "NS.Box", with the alias replaced, and member
            // "Orders".
            String head = qualify(StringFunction.beforeFirst(target, "/"));
            String member = StringFunction.afterFirst(target, "/");
            // The result is null for a name that is not a type, such as a container, and the last
            // branch then handles it.
            DataType type = context.resolveAnyType(head);
            if (type instanceof StructureType) {
                StructureType structure = (StructureType) type;
                // The lookup runs before the empty-member check; with an empty member only the
                // structure itself is annotated.
                PropertyInfo property = structure.getPropertyMap().get(member);
                if (member.length() == 0) {
                    readAnnotations(element, structure.getAnnotationList(), structure.getAnnotationMap());
                }
                else if (property != null) {
                    readAnnotations(element, property.getAnnotationList(), property.getAnnotationMap());
                }
            }
            else if (type instanceof EnumType) {
                readAnnotations(element, ((EnumType) type).getAnnotationList(), ((EnumType) type).getAnnotationMap());
            }
            else {
                // The rebuilt path has the alias already replaced, so it matches the target paths
                // readSet stored. A target found neither as a set nor as a singleton is skipped.
                String path = CharBuffer.join3(head, "/", member);
                EntitySet set = document.getEntitySets().get(path);
                if (set == null) {
                    set = document.getSingletons().get(path);
                }
                if (set != null) {
                    readAnnotations(element, set.getAnnotationList(), set.getAnnotationMap());
                }
            }
        }
    }

    /**
     * Adds the element's Annotation children with a term the document defines; their values are
     * resolved once all types are known.
     */
    private void readAnnotations(XmlElement element, AnnotationList list, AnnotationMap map) {
        for (XmlElement child : element.elementsNamed("Annotation")) {
            // The term name is qualified first; an unknown term returns null and the annotation is
            // dropped.
            AnnotationTerm term = document.getAnnotationTerms().get(qualify(child.getRequiredAttribute("Term")));
            if (term != null) {
                Annotation annotation = new Annotation();
                annotation.setTerm(term);
                annotation.setQualifier(child.getAttribute("Qualifier"));
                list.add(annotation);
                String qualifier = annotation.getQualifier();
                // A qualifier is appended after "#", so term "NS.Label" with qualifier "Short" is
                // stored under "NS.Label#Short".
                String key = (qualifier == null) ? term.getQualifiedName() : CharBuffer.join3(term.getQualifiedName(), "#", qualifier);
                map.set(key, annotation);
                // The XML element is kept so resolveAnnotations can read its constant once all
                // types are known.
                AnnotationToResolve item = new AnnotationToResolve();
                item.setAnn(annotation);
                item.setElement(child);
                item.setTerm(term);
                annotations.add(item);
            }
        }
    }

    /**
     * A constant value given as attribute or child element is read as the term's type, if that is
     * a basic type; without one, the annotation takes the term's default value.
     */
    private void resolveAnnotations() {
        for (AnnotationToResolve item : annotations) {
            DataType type = item.getTerm().getType();
            XmlElement value = null;
            // The first constant in CONSTANTS order that appears as an attribute or a child
            // element wins, and for one constant the attribute is taken before the child. With
            // Bool="true" and a child Int, Bool is used.
            for (String constant : CONSTANTS) {
                String text = item.getElement().getAttribute(constant);
                if ((value == null) && (text != null)) {
                    // Attribute text is wrapped in an element named after the constant, the same
                    // form a child element has.
                    value = XmlElement.withName(constant).addText(text);
                }
                if (value == null) {
                    value = item.getElement().getElement(constant);
                }
            }
            // A value found for a term of non-basic type is not set, and neither is the default.
            if ((value != null) && type.isBasic()) {
                item.getAnn().setValue(AtomValue.toDataValue(value, type, context));
            }
            else if (value == null) {
                // The term's default may itself be null.
                item.getAnn().setValue(item.getTerm().getDefaultValue());
            }
        }
    }

    /**
     * An entity type with a single entity set is also looked up by its qualified name, as
     * CsdlDocument.resolveEntity does.
     */
    private void addTypeLookups() {
        // If Orders and Archive both hold one entity type, the count is 2 and neither set is
        // added. A type with a single set, such as Customers, can be found under the type's
        // qualified name.
        for (EntitySet set : allSets) {
            final EntityType type = set.getEntityType();
            // type is final so the anonymous predicate can capture it.
            int count = List_count_EntitySetList.call(allSets, new Function1<EntitySet, Boolean>() {
                public Boolean call(EntitySet other) {
                    return other.getEntityType() == type;
                }
            });
            if (count == 1) {
                document.getLookupSets().set(type.getQualifiedName(), set);
            }
        }
    }

    /**
     * Resolves "Collection(T)", aliases, Edm types and the types of the document's schemas.
     */
    private DataType resolveType(String name) {
        if (StringFunction.startsWith(name, "Collection(") && StringFunction.endsWith(name, ")")) {
            // 11 is the length of "Collection("; "Collection(NS.Order)" resolves "NS.Order" and
            // wraps it as a list, with nesting handled by recursion.
            return DataType.listOf(resolveType(StringFunction.slice(name, 11, -1)));
        }
        String qualified = qualify(name);
        DataType type = context.resolveAnyType(qualified);
        if (type == null) {
            // The error depends on the namespace. "Other.T" with no schema "Other" gives
            // unknownSchema("Other"), while "NS.Missing" with NS declared gives "Unknown type
            // NS.Missing.".
            String namespace = StringFunction.beforeLast(qualified, ".");
            if (!StringOperator.equal(namespace, "Edm") && !document.getDataSchemas().has(namespace)) {
                throw CsdlException.unknownSchema(namespace);
            }
            throw CsdlException.withMessage(CharBuffer.join3("Unknown type ", name, "."));
        }
        return type;
    }

    /**
     * Replaces a schema alias in a qualified name by the schema's namespace.
     */
    private String qualify(String name) {
        // Only the text before the last "." is tried as an alias. With alias "A" for "Com.Ns",
        // "A.Order" becomes "Com.Ns.Order", and a name already in namespace form is returned as
        // is.
        String namespace = aliases.get(StringFunction.beforeLast(name, "."));
        return (namespace == null) ? name : CharBuffer.join3(namespace, ".", StringFunction.afterLast(name, "."));
    }

    private static String name(XmlElement element) {
        String name = element.getRequiredAttribute("Name");
        // The element's local name is passed so an error names the kind of element, such as
        // EntityType.
        CsdlIdentifier.check(element.getLocalName(), "Name", name);
        return name;
    }

    private static String qualifiedName(String namespace, XmlElement element) {
        // Name is read without checks, so callers rely on name having validated the same element
        // before.
        return CharBuffer.join3(namespace, ".", element.getAttribute("Name"));
    }

    /**
     * A boolean attribute, or the default when it is missing or not "true" or "false".
     */
    private static boolean flag(XmlElement element, String name, boolean defaultValue) {
        return ApplyDefault_boolean.ifNull(SchemaFormat.parseBoolean(element.getAttribute(name)), defaultValue);
    }

    /**
     * A facet such as MaxLength, or 0 when it is missing or not a number (as MaxLength="max").
     */
    private static int facet(XmlElement element, String name) {
        String value = element.getAttribute(name);
        return ApplyDefault_int.ifNull((value == null) ? null : SchemaFormat.parseInt(value), 0);
    }
}

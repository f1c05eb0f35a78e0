/*
 * Reads an Atom delta feed one child element at a time and turns entries, deleted entries, links
 * and deleted links into delta items. fromStream checks that the root is a feed, lets the data
 * context infer an entity set from the feed's context attribute, and builds the stream. next then
 * pulls children of the root through parseItem, skips elements it does not recognize, and stores
 * delta, next and self links as stream properties instead of returning them. parseItem pushes and
 * pops expected entity sets on the shared data context around each URL parse, so the context's
 * expected stack must describe the feed being read.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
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
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlParser;

public class AtomDeltaStream extends DeltaStream {
  /**
   * Set once the root has no more children, so later calls to next return false without touching
   * the parser.
   */
  private boolean endElement = false;
  private boolean firstItem = false;

  /**
   * Abort has no path of its own; it releases the stream exactly as close does.
   */
  public void abort() {
    close();
  }

  public void close() {
    // Repeated calls return here, so the character stream is closed only once.
    if (isClosed()) {
      return;
    }
    getCharStream().close();
    setDeltaItem(null);
    setClosed(true);
    super.close();
  }

  public static AtomDeltaStream fromStream(
      CharStream charStream, DataContext dataContext) {
    XmlParser atomStream = XmlParser.startDocument(charStream, false);
    XmlElement rootElement = atomStream.getRootElement();
    // Only a feed root is accepted; any other root element, such as a lone entry, fails before a
    // stream is built.
    if (StringOperator.notEqual(rootElement.getLocalName(), "feed")) {
      throw AtomException.withMessage("expected \"feed\" element");
    }
    {
      // The boolean result of the inference is discarded, so the stream is built whatever it
      // returns.
      final String docURL = rootElement.getAttribute("context");
      Ignore.valueOf_boolean(dataContext.inferEntitySet(docURL));
    }
    return newStream(charStream, dataContext, atomStream, true);
  }

  /**
   * This field and the two below are set only by newStream; their getters read them through
   * CheckProperty.isDefined under a qualified property name.
   */
  private XmlParser atomStream_;

  private XmlParser getAtomStream() {
    return CheckProperty.isDefined(this, "AtomDeltaStream.atomStream", atomStream_);
  }

  private CharStream charStream_;

  private CharStream getCharStream() {
    return CheckProperty.isDefined(this, "AtomDeltaStream.charStream", charStream_);
  }

  private DataContext dataContext_;

  private DataContext getDataContext() {
    return CheckProperty.isDefined(this, "AtomDeltaStream.dataContext", dataContext_);
  }

  public boolean next() {
    if (isClosed()) {
      return false;
    }
    if (this.endElement) {
      return false;
    }
    final XmlParser atomStream = getAtomStream();
    for (; ; ) {
      // Each pass takes the next child of the feed root; link results and skipped elements loop
      // again, so one call may consume several children.
      final XmlElement item = atomStream.nextChildElement(atomStream.getRootElement(), true);
      // A null child marks the end of the feed: the flag makes later calls return false at once,
      // and the current item is cleared.
      if (item == null) {
        this.endElement = true;
        setDeltaItem(null);
        return false;
      }
      final Object parsed;
      parsed = parseItem(item, getDataContext());
      // Elements parseItem does not recognize, e.g. a title or an author, come back as null and
      // are skipped.
      if (parsed == null) {
        continue;
      }
      // Entities and changed links go to the caller; only AtomLink results become stream
      // properties.
      if (!(parsed instanceof AtomLink)) {
        setDeltaItem(parsed);
        return true;
      }
      final AtomLink link = (AtomLink) parsed;
      switch (link.getType()) {
        case AtomLink.DELTA_LINK:
          setDeltaLink(link.getUrl());
          break;
        case AtomLink.NEXT_LINK:
          setNextLink(link.getUrl());
          break;
        case AtomLink.READ_LINK:
          setReadLink(link.getUrl());
          break;
        // newLink is only called with the three constants above, so any other type cannot come
        // from parseItem.
        default:
          throw new UndefinedException();
      }
    }
  }

  /**
   * Same as the three-argument form, with no fallback entity type.
   */
  static Object parseItem(XmlElement item, DataContext dataContext) {
    return parseItem(item, dataContext, null);
  }

  /**
   * Converts one element into an EntityValue, a ChangedLink, an AtomLink or null. The entity type
   * comes from the top of the expected stack, is replaced by the derived type when that is an
   * entity type, and falls back to eEntityType only when the stack yields the undefined type.
   */
  static Object parseItem(
      XmlElement eElem,
      DataContext dataContext,
      EntityType eEntityType) {
    final ExpectedItem expectedItem = dataContext.topExpected();
    EntityType entityType = expectedItem.getEntitySet().getEntityType();
    StructureType derivedType = expectedItem.getDerivedType();
    if (derivedType instanceof EntityType) {
      entityType = (EntityType) derivedType;
    }
    if ((EntityType.undefined == entityType) && (eEntityType != null)) {
      entityType = (eEntityType == null) ? EntityType.undefined : (eEntityType);
    }
    final boolean isEntry;
    final boolean isDeletedEntry;
    isEntry = StringOperator.equal(eElem.getLocalName(), "entry");
    isDeletedEntry =
        !isEntry
            && StringOperator.equal(eElem.getLocalName(), "deleted-entry");
    EntityValue entityValue = null;
    EntitySet rootEntitySet = null;
    if (!isEntry && !isDeletedEntry) {
      // Not an entry: handle link and deleted-link elements.
      final boolean isLink;
      final boolean isDeletedLink;
      isLink = StringOperator.equal(eElem.getLocalName(), "link");
      isDeletedLink =
          !isLink
              && StringOperator.equal(eElem.getLocalName(), "deleted-link");
      if (!isLink && !isDeletedLink) {
        return null;
      }
      // The rel value decides the result: delta (short or namespace form), next and self become
      // AtomLink values with href resolved by maybeRelative; any other rel falls through to
      // changed-link handling.
      final String relationAttr = eElem.getAttribute("rel");
      if (NullableString.hasValue(relationAttr, "delta")
          || NullableString.hasValue(
              relationAttr, "http://docs.oasis-open.org/odata/ns/delta")) {
        final String href =
            NullableString.getValue(
                dataContext.maybeRelative(AtomValue.getRequiredAttribute(eElem, "href")));
        return newLink(AtomLink.DELTA_LINK, href);
      }
      if (NullableString.hasValue(relationAttr, "next")) {
        final String href =
            NullableString.getValue(
                dataContext.maybeRelative(AtomValue.getRequiredAttribute(eElem, "href")));
        return newLink(AtomLink.NEXT_LINK, href);
      }
      if (NullableString.hasValue(relationAttr, "self")) {
        final String href =
            NullableString.getValue(
                dataContext.maybeRelative(AtomValue.getRequiredAttribute(eElem, "href")));
        return newLink(AtomLink.READ_LINK, href);
      }
      // A link without a source attribute carries no change and is skipped.
      final String resourcePath = eElem.getAttribute("source");
      if (resourcePath == null) {
        return null;
      }
      final String resourcePath_ = NullableString.getValue(resourcePath);
      ChangedLink newChangedLink;
      newChangedLink = new ChangedLink();
      final ChangedLink changedLink = newChangedLink;
      // A deleted-link element marks the change deleted; a context ending in /$deleted-link below
      // does the same.
      if (isDeletedLink) {
        changedLink.setDeleted(true);
      }
      final String contextAttr = eElem.getAttribute("context");
      String resourcePath2_ = "";
      // Without a context the source set is the expected set; with one, the percent-decoded
      // context is stripped of its suffix and of everything up to '#'.
      if (contextAttr == null) {
        resourcePath2_ = dataContext.topExpected().getEntitySet().getName();
      } else {
        resourcePath2_ = StringFunction.percentDecode(contextAttr);
      }
      if (StringFunction.endsWith(resourcePath2_, "/$link")) {
        // Removes the 6 characters of '/$link', e.g. '$metadata#Customers/$link' becomes
        // '$metadata#Customers'.
        resourcePath2_ =
            StringFunction.substring(resourcePath2_, 0, (resourcePath2_.length() - 6));
      } else if (StringFunction.endsWith(resourcePath2_, "/$deleted-link")) {
        // '/$deleted-link' is 14 characters long.
        resourcePath2_ =
            StringFunction.substring(resourcePath2_, 0, (resourcePath2_.length() - 14));
        changedLink.setDeleted(true);
      }
      String setName = resourcePath2_;
      // For example '$metadata#Customers' gives the set name 'Customers'; a context without '#' is
      // used whole.
      final int setNameParsed = StringFunction.indexOf(resourcePath2_, "#");
      if (setNameParsed != (-1)) {
        setName = StringFunction.substring(resourcePath2_, (setNameParsed + 1));
      }
      final EntitySet sourceSet = dataContext.getEntitySet(setName);
      EntityType sourceType = sourceSet.getEntityType();
      final String relationName =
          AtomValue.getRequiredAttribute(eElem, "relationship");
      final String targetURL = eElem.getAttribute("target");
      // The source URL is parsed with the source set as expected and the stack is popped right
      // after; if parsing yields null, a keyless entity of the source type in that set takes its
      // place.
      dataContext.pushExpected(sourceSet);
      final EntityValue sourcePart = QueryParser.parseCanonicalURL(resourcePath_, dataContext);
      dataContext.popExpected();
      entityValue = ((sourcePart != null) ? (sourcePart) : EntityValue.ofType(sourceType).inSet(sourceSet));
      // Both ends of a changed link are marked as not new.
      entityValue.setNew(false);
      final PropertyInfo relation = sourceType.getProperty(relationName);
      // A link that is not deleted counts as created for a collection property and as updated for
      // a single-valued one.
      if (!(changedLink.isDeleted())) {
        if (relation.getType().isEntityList()) {
          changedLink.setCreated(true);
        } else {
          changedLink.setUpdated(true);
        }
      }
      // The target set comes from the source set's path binding for the relationship; with no
      // binding, parsing fails with a message naming the relationship and the context.
      final EntitySet tentativeTargetSet = sourceSet.getPathBindings().get(relationName);
      if (tentativeTargetSet == null) {
        throw AtomException.withMessage(CharBuffer.join4("Cannot determine target entity set for relationship '", relationName, "' with Context URL: ", contextAttr));
      }
      rootEntitySet = (tentativeTargetSet == null) ? EntitySet.undefined : (tentativeTargetSet);
      EntityType targetType = rootEntitySet.getEntityType();
      dataContext.pushExpected(rootEntitySet);
      EntityValue targetPart = null;
      // With no target attribute, or an unparsable one, the target is a keyless entity of the
      // bound set's type.
      if (targetURL != null) {
        targetPart = QueryParser.parseCanonicalURL(NullableString.getValue(targetURL), dataContext);
      }
      dataContext.popExpected();
      targetPart = ((targetPart != null) ? (targetPart) : EntityValue.ofType(targetType).inSet(rootEntitySet));
      targetPart.setNew(false);
      // Both ends keep their raw URLs as entity IDs; the target ID is null when no target
      // attribute was given.
      entityValue.setEntityID(resourcePath);
      targetPart.setEntityID(targetURL);
      changedLink.setSource(entityValue);
      changedLink.setSourceProperty(relation);
      changedLink.setTarget(targetPart);
      return changedLink;
    } else {
      // isEntry || isDeletedEntry
      final String entryContext = eElem.getAttribute("context");
      String entitySetName = null;
      if (entryContext != null) {
        final String docURL = StringFunction.percentDecode(entryContext);
        if (StringFunction.endsWith(docURL, "/$entity")) {
          // 8 is the length of '/$entity'.
          final String part1 =
              StringFunction.substring(docURL, 0, (docURL.length() - 8));
          int typeEndPos = StringFunction.indexOf(part1, "#");
          entitySetName = part1;
          if (typeEndPos != (-1)) {
            entitySetName = StringFunction.substring(part1, (typeEndPos + 1));
          }
          rootEntitySet = dataContext.getEntitySet(entitySetName);
        }
      }
      // A deleted entry carries only a ref attribute, so an id element holding it and an empty
      // content/properties pair are added to the element itself, letting the normal entry
      // conversion run on it.
      if (isDeletedEntry) {
        final String ref = eElem.getRequiredAttribute("ref");
        eElem.addElement(XmlElement.withName("id").addText(ref));
        eElem.addElement(XmlElement.withName("content").addElement(XmlElement.withName("properties")));
      }
      // A set named by the entry's own context is pushed as expected for the conversion and popped
      // afterwards.
      if (rootEntitySet != null) {
        dataContext.pushExpected(rootEntitySet);
        entityValue = AtomValue.toEntityValue(eElem, rootEntitySet.getEntityType(), dataContext);
        dataContext.popExpected();
      } else {
        entityValue = AtomValue.toEntityValue(eElem, entityType, dataContext);
      }
      entityValue = (EntityValue) NullableObject.getValue(entityValue);
      if (isDeletedEntry) {
        entityValue.setDeleted(true);
        // A deleted entry with reason 'changed' is flagged both deleted and updated.
        if (NullableString.hasValue(eElem.getAttribute("reason"), "changed")) {
          entityValue.setUpdated(true);
        }
      }
      // Entities with a key are returned as they are; otherwise the key is taken from the entity
      // ID parsed as a canonical URL in its set, e.g. an ID ending in 'Orders(5)' gives key 5.
      if (entityValue.hasKey()) {
        return entityValue;
      }
      final String entityID = entityValue.getEntityID();
      final EntitySet entitySet = entityValue.getEntitySet();
      if ((entityID != null) && (entitySet != EntitySet.undefined)) {
        dataContext.pushExpected(entitySet);
        final EntityValue entityKey = QueryParser.parseCanonicalURL(entityID, dataContext);
        dataContext.popExpected();
        if (entityKey != null) {
          entityValue.copyKey(entityKey);
        }
      }
      return entityValue;
    }
  }

  private void setAtomStream(XmlParser atomStream) {
    atomStream_ = atomStream;
  }

  private void setCharStream(CharStream charStream) {
    charStream_ = charStream;
  }

  private void setDataContext(DataContext dataContext) {
    dataContext_ = dataContext;
  }

  /**
   * Only fromStream calls this, always passing true for firstItem.
   */
  private static AtomDeltaStream newStream(
      CharStream charStream,
      DataContext dataContext,
      XmlParser atomStream,
      boolean firstItem) {
    final AtomDeltaStream result;
    result = new AtomDeltaStream();
    result.setCharStream(charStream);
    result.setDataContext(dataContext);
    result.setAtomStream(atomStream);
    result.firstItem = firstItem;
    return result;
  }

  /**
   * Private, so streams are created only through fromStream.
   */
  private AtomDeltaStream() {
  }

  /**
   * Builds the link result that next stores as the stream's delta, next or read link.
   */
  private static AtomLink newLink(int type, String url) {
    final AtomLink result;
    result = new AtomLink();
    result.setType(type);
    result.setUrl(url);
    return result;
  }
}

/*
 * Stores the numbers of a single point as DoubleValue objects in the untyped list from ListBase,
 * wrapping on write and unwrapping on read so callers see plain doubles. Index 0 serves as X and
 * longitude, 1 as Y and latitude, and 2 as Z and altitude, while the measure M is the last
 * element. The package-private parseWKT and formatWKT convert the coordinates to and from the
 * space-separated Well-Known Text point form. They work with or without the Point keyword and
 * parentheses.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PointCoordinates extends ListBase implements Iterable<Double>
{
  public PointCoordinates()
  {
    this(4);
  }

  public PointCoordinates(int capacity)
  {
    super(capacity);
  }

  /**
   * Built with Integer.MIN_VALUE as its capacity, passed to ListBase unchanged.
   */
  public static final PointCoordinates empty = new PointCoordinates(Integer.MIN_VALUE);

  public void add(final double value)
  {
    getUntypedList().add(DoubleValue.of(value));
  }

  public void addAll(final PointCoordinates values)
  {
    getUntypedList().addAll(values.getUntypedList());
  }

  public PointCoordinates addThis(final double value)
  {
    add(value);
    return this;
  }

  public PointCoordinates copy()
  {
    return slice(0);
  }

  public double first()
  {
    return DoubleValue.unwrap(getUntypedList().first());
  }

  String formatWKT()
  {
    return formatWKT(true, true);
  }

  String formatWKT(boolean withKind)
  {
    return formatWKT(withKind, true);
  }

  String formatWKT(boolean withKind, boolean withParens)
  {
    // withKind adds the Point keyword and the parentheses, withParens alone adds only the
    // parentheses, and with both false the result is the bare coordinates. For [1, 2] with
    // withKind true, the text is Point( followed by the two values formatted by
    // SchemaFormat.formatDouble and joined by one space, then ).
    CharBuffer buffer = new CharBuffer();
    buffer.append((withKind) ? "Point" : "");
    if (withKind || withParens) buffer.append("(");
    buffer.append(List_map_PointCoordinates_StringList.call(this, new Function1<Double, String>()
    {
      public String call(Double item)
      {
        return SchemaFormat.formatDouble(item);
      }
    }).join(" "));
    if (withKind || withParens) buffer.append(")");
    return buffer.toString();
  }

  public static PointCoordinates from(final List<Double> list)
  {
    // GenericList.OfDouble adapts the List<Double> before share keeps only the DoubleValue items.
    return share(new GenericList.OfDouble(list).toAnyList());
  }

  public double get(final int index)
  {
    return DoubleValue.unwrap(getUntypedList().get(index));
  }

  public double getAltitude()
  {
    return getZ();
  }

  public double getLatitude()
  {
    return getY();
  }

  public double getLongitude()
  {
    return getX();
  }

  public double getM()
  {
    // M is read as the final element, so it is index 2 for a point built by withXYM and index 3
    // for one built by withXYZM.
    return last();
  }

  public double getMeasure()
  {
    return getM();
  }

  public double getX()
  {
    return get(0);
  }

  public double getY()
  {
    return get(1);
  }

  public double getZ()
  {
    return get(2);
  }

  public boolean includes(final double value)
  {
    return indexOf(value) != -1;
  }

  public int indexOf(final double value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(final double value, final int start)
  {
    // The search value is first wrapped with DoubleValue.of, so a match depends on how
    // UntypedList.indexOf compares DoubleValue objects.
    return getUntypedList().indexOf(DoubleValue.of(value), start);
  }

  public void insertAll(final int index, final PointCoordinates values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  public void insertAt(final int index, final double value)
  {
    getUntypedList().insertAt(index, DoubleValue.of(value));
  }

  public Iterator<Double> iterator()
  {
    return toGeneric().iterator();
  }

  public double last()
  {
    return DoubleValue.unwrap(getUntypedList().last());
  }

  public int lastIndexOf(final double value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(final double value, final int start)
  {
    return getUntypedList().lastIndexOf(DoubleValue.of(value), start);
  }

  static PointCoordinates parseWKT(final String text)
  {
    return parseWKT(text, true);
  }

  static PointCoordinates parseWKT(final String text, final boolean withKind)
  {
    // withKind requires the Point keyword. Without it, the parenthesised part is still stripped
    // when the trimmed text starts with (, and bare text such as 7 8 is split as is into [7, 8].
    String content = StringFunction.trim(text);

    if (withKind || StringFunction.startsWith(content, "("))
    {
      content = WellKnownText.expectKindParens(content, "Point", withKind);
    }

    final StringList tokens = WellKnownText.splitWithSpace(content);
    final PointCoordinates point = new PointCoordinates(tokens.length());

    for (String token : tokens)
    {
     // Any token that parseDouble rejects aborts the whole parse with a WellKnownTextException
     // naming the content.
     final Double value = SchemaFormat.parseDouble(token);

     if (value == null) throw WellKnownTextException.withMessage("Invalid point coordinates: " + content);
     point.add(NullableDouble.getValue(value));
    }

    // A single number such as 7 parses but fails here, since both X and Y are required.
    if (point.length() < 2)
    {
      throw WellKnownTextException.withMessage("Invalid point coordinates (at least two dimensions are required): " + content);
    }
    return point;
  }

  public void set(final int index, final double value)
  {
    getUntypedList().set(index, DoubleValue.of(value));
  }

  public void setAltitude(final double value)
  {
    setZ(value);
  }

  public void setLatitude(final double value)
  {
    setY(value);
  }

  public void setLongitude(final double value)
  {
    setX(value);
  }

  public void setX(final double value)
  {
    // Pads with 0.0 until index 0 exists, so setX on an empty list gives [x].
    while (length() < 1)
    {
      add(0.0);
    }
    set(0, value);
  }

  public void setY(final double value)
  {
    while (length() < 2)
    {
      add(0.0);
    }
    set(1, value);
  }

  public void setZ(final double value)
  {
    // Missing lower indices are filled with 0.0 first: setZ(9) on an empty list gives [0, 0, 9],
    // and on [1, 2] gives [1, 2, 9].
    while (length() < 3)
    {
      add(0.0);
    }
    set(2, value);
  }

  public static PointCoordinates share(final ListBase list)
  {
    final UntypedList sourceList = list.getUntypedList();
    final int n = sourceList.length();
    final PointCoordinates targetList = new PointCoordinates(n);

    boolean unshared = false;

    for (int i = 0; i < n; i++)
    {
      final Object item = sourceList.get(i);

      // Only DoubleValue items are kept; each is unwrapped and wrapped again through add, and any
      // other item sets unshared.
      if (item instanceof DoubleValue)
      {
        targetList.add(DoubleValue.unwrap(item));
      }
      else
      {
        unshared = true;
      }
    }

    targetList.shareWith(list, unshared);

    return targetList;
  }

  public double single()
  {
    return DoubleValue.unwrap(getUntypedList().single());
  }

  public PointCoordinates slice(final int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public PointCoordinates slice(final int start, final int end)
  {
    final UntypedList sourceList = getUntypedList();
    final int s = sourceList.startRange(start);
    final int e = sourceList.endRange(end);
    final PointCoordinates targetList = new PointCoordinates(e - s);

    targetList.getUntypedList().addRange(sourceList, s, e);

    return targetList;
  }

  public List<Double> toGeneric()
  {
    return new GenericList.OfDouble(this);
  }

  public static PointCoordinates withLatitudeLongitude(final double latitude, final double longitude)
  {
    // Latitude is Y and longitude is X, so the arguments are swapped: latitude 48 and longitude 2
    // give [2, 48].
    return PointCoordinates.withXY(longitude, latitude);
  }

  public static PointCoordinates withXY(final double x, final double y)
  {
    return new PointCoordinates(2).addThis(x).addThis(y);
  }

  public static PointCoordinates withXYM(final double x, final double y, final double m)
  {
    return new PointCoordinates(3).addThis(x).addThis(y).addThis(m);
  }

  public static PointCoordinates withXYZ(final double x, final double y, final double z)
  {
    return new PointCoordinates(3).addThis(x).addThis(y).addThis(z);
  }

  public static PointCoordinates withXYZM(final double x, final double y, final double z, final double m)
  {
    return new PointCoordinates(4).addThis(x).addThis(y).addThis(z).addThis(m);
  }
}

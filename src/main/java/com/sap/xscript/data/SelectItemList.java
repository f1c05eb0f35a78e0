/*
 * Typed list of SelectItem built on ListBase, whose untyped list holds the elements. Every
 * accessor and mutator forwards to that untyped list, and reads are cast back through
 * Any_as_data_SelectItem. share and from build a SelectItemList over another list and keep only
 * its SelectItem entries, while slice and copy fill a new list from a range of this one.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SelectItemList extends ListBase implements Iterable<SelectItem>
{
  /**
   * Built with capacity Integer.MIN_VALUE, the same marker that SetBase maps to an EmptySet rather
   * than treating as a size.
   */
  public static final SelectItemList empty = new SelectItemList( Integer.MIN_VALUE );

  public SelectItemList()
  {
    this( 4 );
  }

  public SelectItemList( int capacity )
  {
    super( capacity );
  }

  public void add( SelectItem element )
  {
    getUntypedList().add( element );
  }

  public void addAll( SelectItemList source )
  {
    getUntypedList().addAll( source.getUntypedList() );
  }

  public SelectItemList addThis( SelectItem element )
  {
    add( element );
    return this;
  }

  public SelectItemList copy()
  {
    return slice( 0 );
  }

  public SelectItem first()
  {
    return Any_as_data_SelectItem.cast( getUntypedList().first() );
  }

  public static SelectItemList from( List<SelectItem> list )
  {
    // Wraps the Java list in a GenericList and converts it to an any-list, so share can then
    // filter it like any other ListBase.
    return share( new GenericList<SelectItem>(list).toAnyList() );
  }

  public SelectItem get( int index )
  {
    return Any_as_data_SelectItem.cast( getUntypedList().get( index ) );
  }

  public boolean includes( SelectItem item )
  {
    // indexOf reports -1 for an absent item, so any other result means the item occurs at least
    // once.
    return indexOf( item ) != -1;
  }

  public int indexOf( SelectItem item )
  {
    return this.indexOf( item, 0 );
  }

  public int indexOf( SelectItem item, int fromIndex )
  {
    return getUntypedList().indexOf( item, fromIndex );
  }

  public void insertAll( int index, SelectItemList source )
  {
    getUntypedList().insertAll( index, source.getUntypedList() );
  }

  public void insertAt( int index, SelectItem element )
  {
    getUntypedList().insertAt( index, element );
  }
  public Iterator<SelectItem> iterator()
  {
    return toGeneric().iterator();
  }

  public SelectItem last()
  {
    return Any_as_data_SelectItem.cast( getUntypedList().last() );
  }

  public int lastIndexOf( SelectItem item )
  {
    return this.lastIndexOf( item, Integer.MAX_VALUE );
  }

  public int lastIndexOf( SelectItem item, int fromIndex )
  {
    return getUntypedList().lastIndexOf( item, fromIndex );
  }

  public void set( int index, SelectItem element )
  {
    getUntypedList().set( index, element );
  }

  /**
   * Copies each SelectItem from the other list into a new list sized to the source length and
   * skips anything else. Null is skipped too, because null is not an instance of SelectItem.
   * partial records whether anything was skipped, and it is passed along with the source to
   * shareWith. For a source holding [item, "x", item], the result holds two items and partial is
   * true.
   */
  public static SelectItemList share( ListBase list )
  {
    UntypedList source = list.getUntypedList();
    int length = source.length();
    SelectItemList result = new SelectItemList( length );
    boolean partial = false;
    for( int index = 0; index < length; index++ )
    {
      Object item = source.get( index );
      if( item instanceof SelectItem )
      {
        result.add( (SelectItem)item );
      }
      else
      {
        partial = true;
      }
    }
    result.shareWith( list, partial );
    return result;
  }

  public SelectItem single()
  {
    return Any_as_data_SelectItem.cast( getUntypedList().single() );
  }

  public SelectItemList slice( int beginIndex )
  {
    return this.slice( beginIndex, Integer.MAX_VALUE );
  }

  public SelectItemList slice( int beginIndex, int endIndex )
  {
    UntypedList source = getUntypedList();
    // startRange and endRange map the requested bounds onto the source, which is how copy's
    // slice(0) with its Integer.MAX_VALUE end is bounded. The new list is sized end minus begin
    // before the range is added.
    int begin = source.startRange( beginIndex );
    int end = source.endRange( endIndex );
    SelectItemList result = new SelectItemList( end - begin );
    result.getUntypedList().addRange( source, begin, end );
    return result;
  }

  public List<SelectItem> toGeneric()
  {
    return new GenericList<SelectItem>( this );
  }
}

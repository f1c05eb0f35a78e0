/*
 * List of strings stored in an untyped list as StringValue wrappers. Every write wraps the string
 * with StringValue.of and every read unwraps it with StringValue.unwrap, so searches wrap the
 * probe string too. Besides the usual list operations it offers text helpers: concat and join with
 * presized buffers, splitting by a delimiter, splitting and joining lines, trimming, dropping
 * empty entries and sorting without regard to case.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringComparer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class StringList extends ListBase implements Iterable<String>
{
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity marker; every caller gets this
	 * same object.
	 */
	public final static StringList empty = new StringList(Integer.MIN_VALUE);

	public StringList()
	{
		this(4);
	}

	public StringList(int capacity)
	{
		super(capacity);
	}

	public void add(final String value)
	{
		getUntypedList().add(StringValue.of(value));
	}

	public void addAll(StringList values)
	{
		getUntypedList().addAll(values.getUntypedList());
	}

	public StringList addThis(final String value)
	{
		add(value);
		return this;
	}

	public String concat()
	{
		int length = length();

		// Sums the element lengths first, so the buffer is allocated once at its final size.
		int appendSize = 0;
		for (int i = 0; i < length; i++) appendSize += (get(i)).length();
		CharBuffer stringBuffer = new CharBuffer( appendSize );
		for (int index0 = 0; index0 < length; index0++)
		{
			stringBuffer.append(get(index0));
		}
		return stringBuffer.toString();
	}

	public StringList copy()
	{
		return slice(0);
	}

	public StringList dropEmpty()
	{
		// Builds a new list of the non-empty strings in their original order; this list is not
		// changed.
		StringList result = new StringList();
		int length = length();
		for (int index0 = 0; index0 < length; index0++)
		{
			final String it = get(index0);
			if( it.length() != 0 )
			{
				result.add(it);
			}
		}
		return result;
	}

	public String first()
	{
		return StringValue.unwrap(getUntypedList().first());
	}

	public static StringList from(List<String> values)
	{
		GenericList.OfString temp = new GenericList.OfString(values);
		ListBase result = temp.toAnyList();
		return StringList.share(result);
	}

	public String get(int index)
	{
		return StringValue.unwrap(getUntypedList().get(index));
	}

	public boolean includes(final String value)
	{
		return indexOf(value) != -1;
	}

	public int indexOf(final String value)
	{
		return indexOf(value, 0);
	}

	public int indexOf(final String value, int from)
	{
		return getUntypedList().indexOf(StringValue.of(value), from);
	}

	public void insertAll(int index, StringList values)
	{
		getUntypedList().insertAll(index, values.getUntypedList());
	}

	public void insertAt(int index, final String value)
	{
		getUntypedList().insertAt(index, StringValue.of(value));
	}

	public Iterator<String> iterator()
	{
		return toGeneric().iterator();
	}

	public String join(final String separator)
	{
		int length = length();

		int appendSize = 0;
		for (int i = 0; i < length; i++) appendSize += (get(i)).length();
		// Separators go only between elements: ["ab", "c"] with ", " presizes 3 + 1 * 2 = 5
		// characters and gives "ab, c".
		if (length > 1) appendSize += (length - 1) * (separator).length();
		CharBuffer stringBuffer = new CharBuffer( appendSize );

		for (int index0 = 0; index0 < length; index0++)
		{
			String it = get(index0);
			if (index0 > 0)
				stringBuffer.append(separator);
			stringBuffer.append(it);
		}
		return stringBuffer.toString();
	}

	public String joinLines()
	{
		String text = join("\n");
		// Every line, the last one included, ends with a newline: ["a", "b"] gives "a\nb\n", while
		// an empty list gives "" with no newline.
		if( length() != 0 )
		{
			text = CharBuffer.join2(text, "\n");
		}
		return text;
	}

	public String last()
	{
		return StringValue.unwrap(getUntypedList().last());
	}

	public int lastIndexOf(final String value)
	{
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final String value, int from)
	{
		return getUntypedList().lastIndexOf(StringValue.of(value), from);
	}

	static public StringList lines(String text)
	{
		// Turns CRLF into LF and makes the text end in a newline, so split always yields a
		// trailing empty piece that removeLast drops. Example: "a\r\nb" becomes "a\nb\n", splits
		// to ["a", "b", ""] and returns ["a", "b"]; "" becomes "\n" and returns [""].
		text = StringFunction.replaceAll( text, "\r\n", "\n" );
		if( !StringFunction.endsWith(text, "\n" ))
		text = CharBuffer.join2(text, "\n");
		StringList result = split( text, "\n" );
		{
			{
				boolean __condition_result;
				__condition_result = ( result.last().length() == 0);
				Assert.isTrue( __condition_result, "/data/home/builduser/xMDP/workspace/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/BasicLists.xs:425:9" );
			}
		}
		result.removeLast();
		return result;
	}

	public void set(int index, final String value)
	{
		getUntypedList().set(index, StringValue.of(value));
	}

	public static StringList share(ListBase values)
	{
		UntypedList untypedList = values.getUntypedList();
		int count = untypedList.length();
		StringList result = new StringList(count);

		// set when some element is not a StringValue
		boolean mismatch = false;
		for (int index0 = 0; index0 < count; index0++)
		{
			Object obj = untypedList.get(index0);
			// Only StringValue elements are unwrapped and kept; any other element is skipped and
			// sets mismatch, which is passed with the source to shareWith.
			if (obj instanceof StringValue)
			{
				result.add(StringValue.unwrap(obj));
			}
			else mismatch = true;
		}
		result.shareWith(values, mismatch);
		return result;
	}

	public String single()
	{
		return StringValue.unwrap(getUntypedList().single());
	}

	public StringList slice(int from)
	{
		return slice(from, Integer.MAX_VALUE);
	}

	public StringList slice(int from, int to)
	{
		UntypedList untypedList = getUntypedList();
		// The positions go through startRange and endRange before the new list is sized to end -
		// start.
		int start = untypedList.startRange(from);
		int end = untypedList.endRange(to);
		StringList result = new StringList(end - start);
		result.getUntypedList().addRange(untypedList, start, end);
		return result;
	}

	public StringList sortIgnoreCase()
	{
		// Sorts this list in place and returns it for chaining.
		sortWith(StringComparer.ignoreCase );
		return this;
	}

	static public StringList split(String text, String delimiter)
	{
		return split(text, delimiter, Integer.MAX_VALUE);
	}

	/**
	 * Splits into at most count pieces, and the last piece holds the rest of the text. Examples
	 * with ",": "a,b,c" with count 2 gives ["a", "b,c"]; "a," gives ["a", ""], because a delimiter
	 * at the very end adds an empty piece; "" gives an empty list.
	 */
	static public StringList split(String text, String delimiter, int count)
	{
		StringList result = new StringList();
		int index = 0;
		int start = 0;
		for(;;)
		{
			index++;
			if( index < count )
			{
				int end = StringFunction.indexOf(text, delimiter, start);
				if( end == -1 )
				{
					break;
				}
				else
				{
					result.add(StringFunction.slice( text, start, end ));
					start = delimiter.length() + end;
					if( start == text.length() && index < count )
					{
						result.add("");
						return result;
					}
				}
			}
			else break;
		}
		// Text after the last delimiter, or after the piece limit is reached, becomes the final
		// element; nothing is added when that text would be empty.
		if( start < text.length() )
		{
			result.add(StringFunction.slice(text, start, text.length()));
		}
		return result;
	}

	public List<String> toGeneric()
	{
		return new GenericList.OfString(this);
	}

	public StringList trimAll()
	{
		StringList result = new StringList();
		int length = length();
		for (int index0 = 0; index0 < length; index0++)
		{
			String it = get(index0);
			result.add(StringFunction.trim(it));
		}
		return result;
	}
}

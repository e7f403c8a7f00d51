/*
 * Reads and writes one key/value pair as text, split at the first match of a glue regular
 * expression, with separate TypeDefinitions for the key and the value. StringMap handles
 * "key:value" and keeps both sides as plain strings.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.ralmelin.util.Pair;
import jp.co.ralmelin.util.mapper.TypeDefinition;

/**
 * <p><code>Map.Entry</code>を定義します。<br />
 * さらに、glueで分解します。
 * </p>
 * 
 * @see TypeDefinition
 * @param <K>
 * @param <V>
 */
public class MapEntryType<K, V> implements TypeDefinition<Map.Entry<K, V>> {
	
	private final Pattern glue;
	private final TypeDefinition<K> keyDefine;
	private final TypeDefinition<V> valueDefine;

	public MapEntryType(String glue, TypeDefinition<K> keyDefine, TypeDefinition<V> valueDefine) {
		// Compiled as a regex, so toString inserts this pattern's source text as the separator.
		this.glue = Pattern.compile(glue);
		this.keyDefine = keyDefine;
		this.valueDefine = valueDefine;
	}
	
	public static final MapEntryType<String, String> StringMap = new MapEntryType<>(":", StringType.INSTANCE, StringType.INSTANCE);

	@Override
	public Map.Entry<K, V> fromString(String value) throws ParseException {
		// Limit 2 splits only at the first match: with ":", "a:b:c" gives key "a" and value "b:c".
		String[] entry = glue.split(value, 2);
		if (entry.length != 2)
		{
			System.out.println(value);
			// Without a separator the split returns one piece; with ":" the input "abc" throws
			// with offset -1 because indexOf finds nothing.
			throw new ParseException(value, value.indexOf(glue.toString()));
		}
		return Pair.<K, V>make(keyDefine.fromString(entry[0]), valueDefine.fromString(entry[1]));
	}

	@Override
	public boolean isAcceptable(Object value) {
		if (value instanceof Map.Entry)
		{
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
			// The key and the value must each pass their own definition.
			if (keyDefine.isAcceptable(entry.getKey())
			 &&	valueDefine.isAcceptable(entry.getValue()))
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public String toString(Object value) {
		// Any object that is not a Map.Entry causes a ClassCastException.
		Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
		return String.format("%s%s%s", 
				keyDefine.toString(entry.getKey()), 
				glue, valueDefine.toString(entry.getValue()));
	}

}

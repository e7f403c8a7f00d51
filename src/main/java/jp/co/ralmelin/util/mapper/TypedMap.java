/*
 * Stores values in insertion order under string keys while keeping a separate per-key
 * TypeDefinition table. The three-argument put registers a key's definition, and typedPut then
 * accepts only values that definition approves. Enum keys are reduced to name(), so the String and
 * Enum overloads share entries, and typedGet unwraps a stored Future.
 */
package jp.co.ralmelin.util.mapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

import jp.co.ralmelin.util.Util;

/**
 * <p>キーごとに{@link TypeDefinition}を保持できる{@link LinkedHashMap}です。
 * </p>
 * <p>値として{@link java.util.concurrent.Future}が格納されている場合、
 * {@link #get(Object)}を利用すると、{@link Future}クラスが帰ることになります。<br />
 * このとき、そのFutureの指す値を取得するには、{@link #typedGet(Enum)}を用います。
 * </p>
 * <p>値を取得するときに、Mapとして取得する場合、{@link Enum}名を直接入れないといけない所が面倒です。
 * </p>
 * @see TypeDefinition
 * @see jp.co.ralmelin.util.mapper.inter
 *
 */
public class TypedMap extends LinkedHashMap<String, Object> {
	
	private static final long serialVersionUID = 4143592698226000383L;
	/**
	 * Plain put and remove do not touch this table, so a definition can outlive its value.
	 */
	private final Map<String, TypeDefinition<?>> typeMap;
	
	public TypedMap()
	{
		super();
		typeMap = new HashMap<String, TypeDefinition<?>>();
	}
	
	public TypedMap(Map<String, Object> beans, Map<String, TypeDefinition<?>> typeMap)
	{
		super(beans);
		// The definition map is copied, but the TypeDefinition objects are shared.
		this.typeMap = new HashMap<String, TypeDefinition<?>>(typeMap);
	}
	
	public TypedMap(Map<String, Object> beans)
	{
		super(beans);
		this.typeMap = new HashMap<String, TypeDefinition<?>>();
	}

	public TypedMap(TypedMap source) {
		this(source, source.typeMap);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof TypedMap)
		{
			TypedMap entry = (TypedMap)o;
			// Definitions are ignored: maps with equal entries are equal.
			return super.equals(entry);
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public <U> U typedPut(@Nonnull String key, @Nonnull U value) throws IllegalArgumentException
	{
		// An unregistered key fails the same way as a refused value, with an
		// IllegalArgumentException that has no message.
		TypeDefinition<?> def = typeMap.get(key);
		if (def != null && def.isAcceptable(value))
			return (U) super.put(key, value);
		throw new IllegalArgumentException();
	}
	
	public <U> U typedPut(@Nonnull Enum<?> key, @Nonnull U value) throws IllegalArgumentException
	{
		return typedPut(key.name(), value);
	}
	
	/**
	 * Replaces the key's definition without checking the value against it.
	 */
	public Object put(@Nonnull String key, Object value, TypeDefinition<?> define) {
		typeMap.put(key, define);
		return super.put(key, value);
	}
	
	public Object put(@Nonnull Enum<?> key, Object value, TypeDefinition<?> define) {
		return put(key.name(), value, define);
	}
	
	public Object put(@Nonnull Enum<?> key, Object value) {
		return put(key.name(), value);
	}
	
	@SuppressWarnings("unchecked")
	@CheckForNull
	@CheckReturnValue
	public <U> U typedGet(String key)
	{
		// A Future is waited on at each call; any exception, interruption included, gives null,
		// just as a missing key does.
		Object value = super.get(key);
		if (value instanceof Future) {
			try {
				value = ((Future<Object>)value).get();
			} catch (Exception e) {
				return null;
			}
		}
		return (U) value;
	}
	
	public <U> U typedGet(Enum<?> key)
	{
		return this.<U>typedGet(key.name());
	}
	
	/**
	 * <p>指定されたキーの順に値を並べ、リストにして返します。<br />
	 * 最初の要素を一番前とし、すばやくcsvなんかに直すことができます。
	 * </p>
	 * @param keys キーの列を指定
	 * @return キーの順に並んだ値のリスト
	 */
	@Nonnull
	@CheckReturnValue
	public List<Object> dump(@Nonnull Collection<String> keys)
	{
		return Util.mapAll(this, keys);
	}

	@Nonnull
	@CheckReturnValue
	public List<Object> dump(@Nonnull String need1, @Nonnull String ... keys)
	{
		// need1 makes sure there is at least one key; it is passed with the rest to
		// Util.joinToFront before the Collection overload runs.
		return dump(Util.joinToFront(keys, need1));
	}
}

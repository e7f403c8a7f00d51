/*
 * Describes a collection as one string of elements separated by glue, and hands each element to an
 * inner TypeDefinition, which can itself be a CollectionType for nested lists.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.function.Function;
import jp.co.ralmelin.util.function.Functions;
import jp.co.ralmelin.util.mapper.TypeDefinition;

/**
 * <p><code>List</code>等についての定義。
 * </p>
 * <p>List<List<String>>とか、多重のも可能だよ
 * </p>
 * <p>一度、<code>Collection</code>、すなわち、ListやSetで保存した後
 * 次のことを保証しなければならないよ
 * <ul>
 *   <li>差し込む、その前後でCollectionの要素数が変わらない。かつ、それらが全くの状態で変わらない。</li>
 *   <li>念のためclone ability.</li>
 * </ul>
 * そのために、<code>TypedMap</code>の<code>typedGet()</code>を活用すると良いよ。
 * </p>
 * @param <T>
 * @see jp.co.ralmelin.util.mapper.TypedMap
 */
public class CollectionType<T> implements TypeDefinition<Collection<T>>{
	
	/**
	 * fromString treats this as a regular expression, while toString passes it as-is to
	 * Util.implode.
	 */
	private final String glue;
	private final TypeDefinition<T> typeDefine;
	
	public CollectionType(String glue, TypeDefinition<T> typeDefine){
		this.glue = glue;
		this.typeDefine = typeDefine;
	}
	
	@Override
	public Collection<T> fromString(String values) throws ParseException {
		List<T> ret = new ArrayList<>();
		// Each piece is trimmed before it is parsed: with glue "," and StringType, "a, b" gives
		// [a, b]; split drops trailing empty pieces.
		for (String value : values.split(glue))
		{
			ret.add(typeDefine.fromString(value.trim()));
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString(Object object) {
		if (object instanceof Collection)
		{
			
			// The inner definition renders each element, and the strings go to Util.implode with
			// glue.
			List<String> stringList = Functions.mapAll(new Function<Object, String>(){
				@Override
				public String call(Object obj) {
					return typeDefine.toString(obj);
				}
			}, ((Collection<Object>)object));
			return Util.implode(glue, stringList);
		}
		else if (typeDefine.isAcceptable(object))
		{
			return typeDefine.toString(object);
		}
		return object.toString();
	}

	@Override
	public boolean isAcceptable(Object object) {
		// Any Collection passes without its elements being checked; a lone element passes if the
		// inner definition accepts it.
		if (object instanceof Collection || typeDefine.isAcceptable(object))
			return true;
		return false;
	}

	
	
}

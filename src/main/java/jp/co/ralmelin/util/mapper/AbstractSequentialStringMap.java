package jp.co.ralmelin.util.mapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import jp.co.ralmelin.util.Pair;
import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.function.Function;
import jp.co.ralmelin.util.mapper.inter.CollectionType;
import jp.co.ralmelin.util.mapper.inter.DateType;
import jp.co.ralmelin.util.mapper.inter.DoubleType;
import jp.co.ralmelin.util.mapper.inter.EnumType;
import jp.co.ralmelin.util.mapper.inter.EnumerationType;
import jp.co.ralmelin.util.mapper.inter.IntegerType;
import jp.co.ralmelin.util.mapper.inter.LongType;
import jp.co.ralmelin.util.mapper.inter.StringType;
import jp.co.ralmelin.util.mapper.inter.URIType;

/**
 * {@link Map}とString配列の相互Mapper
 * <p>
 * {@link #parse}によって String[] から {@link TypedMap} を生成する。
 * {@link #toStringList}, {@link #toStringMap} は逆に {@link Map} から文字列の並びを生成する。
 * <p>
 * 「{@link #emptyOr}」は次に追加する項目が空文字列のとき、値を設定せずに読み飛ばすことを許す。<br>
 * 「{@link #ignoreOr}」は次に追加する項目が型に合わないとき、それを無視する。
 * <p>
 * 「{@link #all}」からはじまるメソッドは、末尾に残った項目全部を特定のキーに配列として格納する。
 * <p>
 * 「{@link #ignore}」からはじまるメソッドは、項目を無視する。
 *
 * @param <ExtendMap>	継承先のクラス。自分自身
 */
public abstract class AbstractSequentialStringMap<ExtendMap extends AbstractSequentialStringMap<ExtendMap>>
implements Cloneable
{
	/**
	 * Column definitions in column order. The iteration order of this LinkedHashMap decides which
	 * input position each key reads. Putting an existing key again replaces its type but keeps its
	 * first position.
	 */
	@Nonnull final LinkedHashMap<String, Type> typeMap;
	/**
	 * Stays (null, null) until all or ignoreAll is called. parse reads it only when the input has
	 * more values than columns, which needs a nonzero untypeLimit, and only those two methods set
	 * one.
	 */
	@Nonnull private Pair<String, TailIs> tail;
	/**
	 * Number of leading columns that must be present; Integer.MAX_VALUE means every defined column
	 * is required.
	 */
	int option;
	private int untypeLimit;

	/**
	 * Attribute for the next column added only. Every copy starts with null, so it never carries
	 * past one any call.
	 */
	@Nullable private ThisTypeIs nextAttribute;

	/** 行末がどうなのかを示す情報 */
	enum TailIs {
		/** 無視 */	ignore,
		/** 配列 */	array,
	};

	private enum ThisTypeIs {
		need,
		canEmpty,
		ignorable
	}

	/**
	 * Columns added without emptyOr or ignoreOr have a null attribute. parse treats them like
	 * required columns, and toString writes an empty string for a missing value. A null define
	 * marks a column added by ignore.
	 */
	private static class Type {
		public ThisTypeIs attribute;
		public TypeDefinition<?> define;
		public Type(ThisTypeIs attribute, TypeDefinition<?> define) {
			this.attribute = attribute;
			this.define = define;
		}

		public String toString(Object value) {
			String string = "";
			if (value == null) {
				if (this.attribute == ThisTypeIs.need) {
					throw new IllegalArgumentException();
				}
			} else if (this.define != null) {
				string = this.define.toString(value);
			}
			return string;
		}
	}

	/**
	 * 新しいインスタンスをつくる
	 */
	public AbstractSequentialStringMap() {
		this.typeMap = new LinkedHashMap<String, Type>();
		this.tail = new Pair<String, TailIs>(null, null);
		this.option = Integer.MAX_VALUE;
		this.untypeLimit = 0;
		this.nextAttribute = null;
	}

	/**
	 * クローン元データを使ってインスタンス化する constructor
	 * @param base 基本値。クローン元
	 */
	public AbstractSequentialStringMap(@Nonnull AbstractSequentialStringMap<ExtendMap> base) {
		// Copies the map so that adding a column to the copy leaves the base unchanged. The Type
		// entries and the tail pair are shared; the shown code replaces them rather than modifying
		// them.
		this.typeMap = new LinkedHashMap<String, Type>(base.typeMap);
		this.tail = base.tail;
		this.option = base.option;
		this.untypeLimit = base.untypeLimit;
		// A pending emptyOr or ignoreOr is not inherited.
		this.nextAttribute = null;
	}

	/**
	 * @return <b>若干の属性値を引き継いだ</b>自分自身のクローンを作って返す。
	 */
	@Override
	protected abstract ExtendMap clone();

	@Nonnull
	@CheckReturnValue
	private ExtendMap copyAndSetting(ThisTypeIs type) {
		// The attribute is set on the copy, so the receiver keeps its own state.
		ExtendMap mapper = clone();
		((AbstractSequentialStringMap<?>)mapper).nextAttribute = type;
		return mapper;
	}


	/**
	 * Stringの配列を生成したテーブル情報を使って解釈
	 * しようとする。
	 * @param entry Stringの配列
	 * @return {@link TypedMap}
	 * @throws ParseException 型情報が合致しない場合
	 */
	@Nonnull
	@CheckReturnValue
	public TypedMap parse(@Nonnull List<String> entry)
	throws ParseException
	{
		// Example: 5 columns with option() called after the third give needColumn 3; without
		// option() all 5 are required.
		int needColumn = Math.min(this.option, this.typeMap.size());
		if (entry.size() < needColumn) {
			throw new ParseException(String.format("引数の数が%dしかありません。%d必要です。\n%s",
												   entry.size(), needColumn, entry),
									 entry.size());
		} else if (this.untypeLimit < (entry.size() - this.typeMap.size())) {
			throw new ParseException(String.format("引数の数が%dもあります。%dより多いものは受け入れられません。\n%s",
												   entry.size(),
												   this.typeMap.size() + this.untypeLimit,
												   entry),
									 entry.size());
		}
		TypedMap ret = new TypedMap();

		int col = 0;
		for (Map.Entry<String,Type> typeEntry: this.typeMap.entrySet()) {
			// Reached only when option() allowed a short row; the remaining columns get no key at
			// all.
			if (entry.size() <= col) {
				break;
			}
			String value = entry.get(col);
			String key = typeEntry.getKey();
			Type type = typeEntry.getValue();
			// An empty value on an emptyOr column leaves the key absent instead of being parsed.
			if ((type.attribute == ThisTypeIs.canEmpty) && value.isEmpty()) {
				// 空文字列は何も設定しない
				++col;
				continue;
			}
			// Ignored columns have no define and only advance the column.
			if (type.define != null) {
				try {
					ret.put(key, type.define.fromString(value), type.define);
				} catch (ParseException e) {
					// A failed ignoreOr column is dropped from the result. Any other failure is
					// rethrown with its column index, keeping the original error offset.
					if (type.attribute != ThisTypeIs.ignorable) {
						String message=String.format("column[%d] %s", col, e.getMessage());
						throw new ParseException(message, e.getErrorOffset());
					}
				}
			}
			++col;
		}
		// True only when the row is longer than the column list, so all or ignoreAll has set
		// tail.second() by now.
		if (col < entry.size()) {
			switch (this.tail.second()) {
			  case ignore:
				break;
			  case array:
				// Extra values are stored as one String[] under the tail key.
				ret.put(this.tail.first(),
						entry.subList(col, entry.size()).toArray(new String[entry.size()-col]),
						StringType.INSTANCE);
				break;
			}
		}
		return ret;
	}

	/**
	 * Stringの配列を生成したテーブル情報を使って解釈
	 * しようとする。
	 * @param entry Stringの配列
	 * @return {@link TypedMap}
	 * @throws ParseException 型情報が合致しない場合
	 * @see #parse(List)
	 */
	@Nonnull
	@CheckReturnValue
	public TypedMap parse(String need1, String... entry)
	throws ParseException
	{
		return parse(Util.joinToFront(entry, need1, new String[0]));
	}

	/**
	 * Stringの配列を生成したテーブル情報を使って解釈
	 * しようとする。
	 *
	 * @param entry Stringの配列
	 * @return {@link TypedMap}
	 * @throws ParseException 型情報が合致しない場合
	 * @see	   #parse(List)
	 */
	@Nonnull
	@CheckReturnValue
	public TypedMap parse(String[] entry)
	throws ParseException
	{
		return parse(Arrays.asList(entry));
	}

	/**
	 * 指定された {@link Map}をこの行テーブル(Mapper)にしたがってList<String>化する。
	 * 個数が足りない分は空文字で補う。
	 * @param entry 変換元データ
	 * @return 文字列に変換された引数。欠損埋め済
	 */
	@Nonnull
	@CheckReturnValue
	public List<String> toStringList(@Nonnull Map<String, Object> entry)
	{
		// Defined columns come first in definition order, then the tail values, matching the
		// layout parse reads.
		List<String> ret = new ArrayList<String>(this.toStringMap(entry).values());

		Object value;
		// The tail value must be a Collection or String[]; anything else throws
		// IllegalArgumentException.
		if (((value = entry.get(this.tail.first())) != null) && (this.tail.second() == TailIs.array)) {
			if (value instanceof Collection) {
				Collection<?> collection = (Collection<?>)value;
				ret.addAll(Util.toStringAll(collection));
			} else if (value instanceof String[]) {
				String[] array = (String[])value;
				ret.addAll(Util.toStringAll(array));
			} else {
				throw new IllegalArgumentException();
			}
		}

		return ret;
	}
	/**
	 * 指定されたリストをこの行テーブル(Mapper)にしたがってList<String>化する。
	 * 個数が足りない分は空文字で補う。
	 * @param entry 変換元リスト
	 * @return 文字列に変換された引数。欠損埋め済
	 */
	@Nonnull
	@CheckReturnValue
	public List<String> toStringList(@Nonnull List<Object> entry)
	{
		List<String> ret = new ArrayList<String>(this.toStringMap(entry).values());
		// Values beyond the defined columns are kept only with an all tail; otherwise they are
		// dropped.
		if ((ret.size() < entry.size()) && (this.tail.second() == TailIs.array)) {
			ret.addAll(Util.toStringAll(entry.subList(ret.size(),entry.size())));
		}
		return ret;
	}

	/**
	 * 指定されたリストをこの行テーブル(Mapper)にしたがってList<String>化する。
	 * 個数が足りない分は空文字で補う。
	 * @param entry 変換元リスト
	 * @return 文字列に変換された引数。欠損埋め済
	 */
	@Nonnull
	@CheckReturnValue
	public List<String> toStringList(@Nonnull Object[] entry)
	{
		return toStringList(Arrays.asList(entry));
	}

	/**
	 * 指定された {@link Map}をこの行テーブル(Mapper)にしたがって
	 * Map<String, String>化する。
	 * 値がない分は空文字で補う。
	 * @param entry 変換元データ
	 * @return 文字列に変換された引数。欠損埋め済
	 * @see #toStringMap(List)
	 */
	@Nonnull
	@CheckReturnValue
	public Map<String, String> toStringMap(@Nonnull Map<String, Object> entry)
	{
		Map<String, String> ret = new LinkedHashMap<String, String>();

		for (Map.Entry<String, Type> typeEntry: this.typeMap.entrySet()) {
			String key  = typeEntry.getKey();
			Type	type = typeEntry.getValue();
			// A missing key yields an empty string.
			ret.put(key, type.toString(entry.get(key)));
		}

		return ret;
	}

	/**
	 * 指定された {@link List}をこの行テーブル(Mapper)にしたがって
	 * Map<String, String>化する。
	 * 値がない分は空文字で補う。
	 * @param entry 変換元リスト
	 * @return 文字列に変換された引数。欠損埋め済
	 * @see #toStringMap(Map)
	 */
	@Nonnull
	@CheckReturnValue
	public Map<String, String> toStringMap(@Nonnull List<Object> entry)
	{
		// A null or missing element becomes an empty string.
		Map<String, String> ret = new LinkedHashMap<String, String>();

		int col = 0;
		for (Map.Entry<String, Type> typeEntry: this.typeMap.entrySet()) {
			String key  = typeEntry.getKey();
			Type	type = typeEntry.getValue();
			ret.put(key, type.toString(col < entry.size() ? entry.get(col) : null));
			++col;
		}

		return ret;
	}

	/**
	 * 指定された値の並びをこの行テーブル(Mapper)にしたがって
	 * Map<String, String>データに変換する
	 * @param need1 最初の値
	 * @param entry 残りの値
	 * @return 文字列に既に変換された引数
	 * @see		#toStringMap(List)
	 */
	@Nonnull
	@CheckReturnValue
	public Map<String, String> toStringMap(Object need1, Object... entry)
	{
		return toStringMap(Util.joinToFront(entry, need1));
	}

	/**
	 * {@link Map}から行データ(List&lt;String&gt;)化への変換を行う
	 * {@link Function}を返す
	 * @return 文字列に変換するObjectの{@link Function}
	 */
	@Nonnull
	@CheckReturnValue
	public Function<Map<String,Object>, List<String>> toStringListConverter() {
		return (new Function<Map<String,Object>,List<String>>() {
			public List<String> call(Map<String,Object> entry) {
				if (entry == null) {
					return null;
				} else {
					return AbstractSequentialStringMap.this.toStringList(entry);
				}
			}
		});
	}

	@Override
	public String toString() {
		return getClass().getName();
	}

	/**
	 * Only the column definitions count; option, tail and untype limit are not compared. Type has
	 * no equals, so two mappers are equal only when they hold the same Type instances, as copies
	 * of one another do.
	 */
	@Override
	public int hashCode() {
		return this.typeMap.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AbstractSequentialStringMap) {
			AbstractSequentialStringMap<?> mapper = (AbstractSequentialStringMap<?>)o;
			return this.typeMap.equals(mapper.typeMap);
		} else {
			return false;
		}
	}

	/**
	 * 省略可能になる項目の位置を返す
	 *
	 * @return 項目数
	 */
	public int getOptionIndex() {
		// Integer.MAX_VALUE when option() was never called.
		return this.option;
	}

	/**
	 * 定義外の項目を受け入れる最大数を返す
	 * @return 項目数
	 */
	public int getUntypeCount() {
		return this.untypeLimit;
	}

	/**
	 * Dateデータ(形式format)を表す項目の追加
	 * @param key      項目名(キー)
	 * @param format   Date型のformat文字列
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap date(String key, String format) {
		return any(key, new DateType(format));
	}

	/**
	 * Dateデータ(形式format)を表す項目の追加
	 * @param key      項目名(キー)
	 * @param format   Date型のformat文字列
	 * @return 自分自身
	 * @see			#date(String, String)
	 */
	public ExtendMap date(Enum<?> key, String format) {
		return date(key.name(), format);
	}

	/**
	 * URI項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap uri(String key) {
		return any(key, URIType.INSTANCE);
	}

	/**
	 * URI項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#uri(String)
	 */
	public ExtendMap uri(Enum<?> key) {
		return uri(key.name());
	}


	/**
	 * {@link String}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap string(String key) {
		return any(key, StringType.INSTANCE);
	}

	/**
	 * {@link String}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#string(String)
	 */
	public ExtendMap string(Enum<?> key) {
		return string(key.name());
	}

	/**
	 * {@link Integer}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap integer(String key) {
		return any(key, IntegerType.INSTANCE);
	}

	/**
	 * {@link Integer}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#integer(String)
	 */
	public ExtendMap integer(Enum<?> key) {
		return integer(key.name());
	}

	/**
	 * {@link Long}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap longInt(String key) {
		return any(key, LongType.INSTANCE);
	}

	/**
	 * {@link Long}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#longInt(String)
	 */
	public ExtendMap longInt(Enum<?> key) {
		return longInt(key.name());
	}

	/**
	 * {@link Double}項目の追加
	 * @param key		項目名(キー)
	 * @return 自分自身
	 * @see				#any(String, TypeDefinition)
	 */
	public ExtendMap floatingPoint(String key) {
		return any(key, DoubleType.INSTANCE);
	}

	/**
	 * {@link Double}項目の追加
	 * @param key		項目名(キー)
	 * @return 自分自身
	 * @see				#floatingPoint(String)
	 */
	public ExtendMap floatingPoint(Enum<?> key) {
		return floatingPoint(key.name());
	}

	/**
	 * {@link Enum} を表す項目の追加
	 * @param <E>		該当するEnum型
	 * @param key		項目名(キー)
	 * @param enumClass	Enumのクラス
	 * @return 自分自身
	 * @see				#any(String, TypeDefinition)
	 */
	public <E extends Enum<E>>
	ExtendMap enumeration(String key, Class<E> enumClass) {
		return any(key, new EnumType(enumClass));
	}

	/**
	 * {@link Enum} を表す項目の追加
	 * @param <E>		該当するEnum型
	 * @param key		項目名(キー)
	 * @param enumClass	Enumのクラス
	 * @return 自分自身
	 * @see				#enumeration(String, Class)
	 */
	public <E extends Enum<E>> ExtendMap
	enumeration(Enum<?> key, Class<E> enumClass) {
		return enumeration(key.name(), enumClass);
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param enumSet	有効値のリスト
	 * @return 自分自身
	 * @see				#any(String, TypeDefinition)
	 */
	public ExtendMap
	enumeration(String key, Collection<String> enumSet) {
		return any(key, new EnumerationType(enumSet));
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param enumSet	有効値のリスト
	 * @return 自分自身
	 * @see				#enumeration(String, Collection)
	 */
	public ExtendMap
	enumeration(Enum<?> key, Collection<String> enumSet) {
		return enumeration(key.name(), enumSet);
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param enumSet	有効値のリスト
	 * @return 自分自身
	 * @see				#enumeration(String, Collection)
	 */
	public ExtendMap
	enumeration(String key, String[] enumSet) {
		return enumeration(key, Arrays.asList(enumSet));
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param enumSet	有効値のリスト
	 * @return 自分自身
	 * @see				#enumeration(String, Collection)
	 */
	public ExtendMap
	enumeration(Enum<?> key, String[] enumSet) {
		return enumeration(key.name(), Arrays.asList(enumSet));
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param need1		最初の有効値
	 * @param enumSet	残りの有効値
	 * @return 自分自身
	 * @see				#enumeration(String, Collection)
	 */
	public ExtendMap
	enumeration(String key, String need1, String... enumSet) {
		return enumeration(key, Util.joinToFront(enumSet, need1, new String[0]));
	}

	/**
	 * 有効値のリストから選ぶ項目の追加
	 * @param key		項目名(キー)
	 * @param need1		最初の有効値
	 * @param enumSet	残りの有効値
	 * @return 自分自身
	 * @see				#enumeration(String, String, String...)
	 */
	public ExtendMap
	enumeration(Enum<?> key, String need1, String... enumSet) {
		return enumeration(key.name(), Util.joinToFront(enumSet, need1, new String[0]));
	}

	/**
	 * {@link List}項目の追加
	 * @param key       項目名(キー)
	 * @param glue      区切り文字
	 * @param type		配列の各要素の型
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public <T>
	ExtendMap collection(String key, String glue, TypeDefinition<T> type)
	{
		return any(key, new CollectionType(glue, type));
	}

	/**
	 * {@link List}項目の追加
	 * @param key       項目名(キー)
	 * @param glue      区切り文字
	 * @param type		配列の各要素の型
	 * @return 自分自身
	 * @see			#collection(String, String, TypeDefinition)
	 */
	public <T> ExtendMap
	collection(Enum<?> key, String glue, TypeDefinition<T> type) {
		return collection(key.name(), glue, type);
	}

	/**
	 * {@link String}による {@link List}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#collection(String, String, TypeDefinition)
	 */
	public ExtendMap collection(String key) {
		return collection(key, ",", new StringType());
	}

	/**
	 * {@link String}による {@link List}項目の追加
	 * @param key      項目名(キー)
	 * @return 自分自身
	 * @see			#collection(String, String, TypeDefinition)
	 */
	public ExtendMap collection(Enum<?> key) {
		return collection(key.name());
	}

	/**
	 * 項目の追加
	 * @param key	項目名(キー)
	 * @param define 型の情報
	 * @return 自分自身のクローン
	 * @see			#clone
	 */
	public ExtendMap any(String key, TypeDefinition<?> define)
	{
		// Uses the attribute pending on this receiver, while the returned copy has none, so
		// emptyOr().string("a") marks only column a.
		ExtendMap newObj = clone();
		newObj.typeMap.put(key, new Type(this.nextAttribute, define));
		return newObj;
	}

	/**
	 * 項目の追加
	 * @param key	項目名(キー)
	 * @param define 型の情報
	 * @return 自分自身
	 * @see			#any(String, TypeDefinition)
	 */
	public ExtendMap any(Enum<?> key, TypeDefinition<?> define)
	{
		return any(key.name(), define);
	}

	/**
	 * 項目を一つ無視
	 *
	 * @return 自分自身のクローン
	 */
	public ExtendMap ignore() {
		return ignore(1);
	}

	protected int getCount() {
		return typeMap.size();
	}

	/**
	 * 項目数分の無視
	 *
	 * @param ignoreCount 無視個数
	 * @return 自分自身のクローン
	 */
	public ExtendMap ignore(int ignoreCount) {
		// A pending emptyOr or ignoreOr is dropped here; ignored columns are always ignorable.
		ExtendMap newObj = clone();
		while (ignoreCount-- > 0) {
			// The current column count makes each generated key unique, e.g. "__ignore[3]" for the
			// fourth column. A count of zero or less adds nothing.
			String keyName = String.format("__ignore[%d]", newObj.getCount());
			newObj.typeMap.put(keyName, new Type(ThisTypeIs.ignorable, null));
		}
		return newObj;
	}

	/**
	 * 任意の区切り
	 * 今まで登場した項目数以降の項目は省略可能とする。
	 *
	 * @return 自分自身のクローン
	 */
	public ExtendMap option() {
		ExtendMap newObj = clone();
		// Example: after three columns, option() makes those three required and every later one
		// optional. Only the last call has effect.
		newObj.option = this.getCount();
		return newObj;
	}

	/**
	 * 次の項目に空文字列を許す
	 * @return 自分自身
	 * @see	#ignoreOr
	 */
	public ExtendMap emptyOr() {
		return copyAndSetting(ThisTypeIs.canEmpty);
	}

	/**
	 * 次の項目が解釈できない場合に無視する
	 * @return 自分自身
	 * @see	#emptyOr
	 */
	public ExtendMap ignoreOr() {
		return copyAndSetting(ThisTypeIs.ignorable);
	}

	/**
	 * 残りを特定のキーに連ならせる
	 * @param key	項目名(キー)
	 * @param limit	受け入れる残りの項目数
	 * @return 自分自身のクローン
	 */
	public ExtendMap all(String key, int limit) {
		// The tail always follows all defined columns, wherever all appears in the chain. limit
		// caps the number of extra values parse accepts.
		ExtendMap newObj = clone();
		((AbstractSequentialStringMap<?>)newObj).tail = Pair.make(key, TailIs.array);
		((AbstractSequentialStringMap<?>)newObj).untypeLimit = limit;
		return newObj;
	}

	/**
	 * 残りを特定のキーに連ならせる
	 * @param key	項目名(キー)
	 * @param limit	受け入れる残りの項目数
	 * @return 自分自身のクローン
	 */
	public ExtendMap all(Enum<?> key, int limit) {
		return all(key.name(), limit);
	}

	/**
	 * 残りを特定のキーに連ならせる
	 * @param key	項目名(キー)
	 * @return 自分自身のクローン
	 */
	public ExtendMap all(String key) {
		return all(key, Integer.MAX_VALUE);
	}

	/**
	 * 残りを特定のキーに連ならせる
	 * @param key	項目名(キー)
	 * @return 自分自身
	 */
	public ExtendMap all(Enum<?> key) {
		return all(key.name());
	}

	/**
	 * 残りを無視させる
	 * @param limit	無視する残りの項目数
	 * @return 自分自身のクローン
	 */
	public ExtendMap ignoreAll(int limit) {
		// Extra values up to limit are accepted and dropped; the tail key is null.
		ExtendMap newObj = clone();
		((AbstractSequentialStringMap<?>)newObj).tail = Pair.make(null, TailIs.ignore);
		((AbstractSequentialStringMap<?>)newObj).untypeLimit = limit;
		return newObj;
	}

	/**
	 * 残り全部無視させる
	 * @return 自分自身のクローン
	 * @see #ignoreAll(int)
	 */
	public ExtendMap ignoreAll() {
		return ignoreAll(Integer.MAX_VALUE);
	}

}

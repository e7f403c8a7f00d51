/*
 * Maps a String array, such as command-line arguments, to a TypedMap and back. All column rules
 * live in a Configure built with the AbstractSequentialStringMap builder methods. Each builder
 * call returns a new Configure, and build wraps the final one. parse and format then delegate to
 * that Configure's parse and toStringList.
 */
package jp.co.ralmelin.util.mapper;

import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;

import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.mapper.inter.AbstractTypeDefinition;

public class ArgumentMapper
implements Mapper<String[]>
{
	private final Configure configure;

	/**
	 * clone goes through the copy constructor, which copies the column table, so each builder step
	 * leaves the earlier Configure unchanged.
	 */
	public static class Configure extends AbstractSequentialStringMap<Configure> {

		public Configure() {
			super();
		}

		public Configure(Configure configure) {
			super(configure);
		}

		@Override
		protected Configure clone() {
			return new Configure(this);
		}

		public ArgumentMapper build() {
			return new ArgumentMapper(this);
		}

		/**
		 * FileType only wraps the text in a File, so any string passes as a path.
		 */
		public Configure file(String key) {
			return any(key, FileType.INSTANCE);
		}

		public Configure file(Enum<?> key) {
			return any(key, FileType.INSTANCE);
		}
	}

	public static class FileType
	extends AbstractTypeDefinition<File>
	{
		public FileType() {
			super(File.class);
		}

		@Override
		public File fromString(String value)
		throws ParseException
		{
			return new File(value);
		}

		public static final FileType INSTANCE = new FileType();
	}

	public ArgumentMapper(Configure configure) {
		this.configure = configure;
	}

	public ArgumentMapper(ArgumentMapper mapper) {
		this.configure = mapper.configure;
	}

	@Override
	@CheckReturnValue
	public String toString() {
		return this.getClass().getName();
	}

	@Override
	public int hashCode() {
		// Complementing keeps the hash consistent with equals, which compares only configure.
		return ~this.configure.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ArgumentMapper) {
			ArgumentMapper mapper = (ArgumentMapper)o;
			return this.configure.equals(mapper.configure);
		} else {
			return false;
		}
	}

	@Override
	public String[] format(Map<String,Object> beanMap) {
		return configure.toStringList(beanMap).toArray(new String[0]);
	}

	public TypedMap parse(List<String> entry)
	throws ParseException
	{
		return configure.parse(entry);
	}

	@Override
	public TypedMap parse(String[] entry)
	throws ParseException
	{
		return parse(Arrays.asList(entry));
	}

	/**
	 * Stringの配列を生成したテーブル情報を使って解釈
	 * しようとする。
	 * @param need1 最初の引数
	 * @param rest 残りの引数
	 * @return {@link TypedMap}
	 * @throws ParseException 型情報が合致しない場合
	 * @see #parse(List)
	 */
	public TypedMap parse(String need1, String... rest)
	throws ParseException
	{
		return parse(Util.joinToFront(rest, need1, new String[0]));
	}

	/**
	 * Keys are joined with spaces in declaration order, including generated names for ignore()
	 * columns.
	 */
	public String getHeader() {
		return Util.implode(" ", this.configure.typeMap.keySet());
	}
}

package jp.co.ralmelin.util.mapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

import jp.co.ralmelin.useful.Converter;
import jp.co.ralmelin.util.Util;
import jp.co.ralmelin.util.function.Function;
import jp.co.ralmelin.util.function.FunctionEx;

public class CSVMapper
implements Mapper<String>,
		   Converter<Map<String,Object>,String>
{
	private final Configure configure;
	/**
	 * Used as a regular expression for splitting but as literal text for joining. A round trip
	 * holds only when glue has no regex special characters.
	 */
	@Nonnull private Pattern glue;

	public static class Configure extends AbstractSequentialStringMap<Configure> {
		private final String glue;
		private int splitLimit;

		public Configure(String glue) {
			super();
			this.glue = glue;
			this.splitLimit = Integer.MAX_VALUE;
		}

		public Configure(CSVMapper mapper) {
			this(mapper.configure);
		}

		public Configure(Configure configure) {
			super(configure);
			this.glue = configure.glue;
			this.splitLimit = configure.splitLimit;
		}

		@Override
		protected Configure clone() {
			return new Configure(this);
		}

		public Configure raw(String key) {
			Configure newObj = string(key);
			// super.getCount() is the count before key was added, so splitting stops at this
			// column. Example: two columns, then raw("c"), give limit 3, and "a,b,c,d" yields "a",
			// "b", "c,d".
			newObj.splitLimit = super.getCount() + 1;
			return newObj;
		}

		public Configure raw(Enum<?> key) {
			return raw(key.name());
		}

		public CSVMapper build() {
			return new CSVMapper(this);
		}

		public Collection<?> getHeader() {
			return typeMap.keySet();
		}
	}

	public static interface InnerFunction<Result>
	extends FunctionEx<String, Result, ParseException>
	{
		@Override
		public Result call(String line)
		throws ParseException;
	}

	/**
	 * Keeps state between calls. While a quoted field spans lines it returns null and keeps
	 * collecting columns, clearing them once a complete record is parsed or fails. Use one instance
	 * per input and feed it lines in order.
	 */
	private class MultiLineParser
	implements InnerFunction<TypedMap>
	{
		private final List<String> columnList;
		private boolean inQuote;
		/** The column being read; a quoted one may span lines. */
		private final StringBuilder column = new StringBuilder();
		public MultiLineParser() {
			this.columnList = new ArrayList<String>();
			this.inQuote = false;
		}

		@Override
		public TypedMap call(String line)
		throws ParseException
		{
			Matcher matcher = glue.matcher(line);
			int start = 0;
			while (true) {
				// A quote at the start of a column opens it.
				if (!this.inQuote && line.startsWith("\"", start)) {
					this.inQuote = true;
					++start;
				}
				if (this.inQuote) {
					// The closing quote is one that is not doubled; doubled quotes become one, and
					// '\n' stands for the break between input lines.
					int close = line.indexOf('"', start);
					while (close >= 0 && line.startsWith("\"\"", close)) {
						close = line.indexOf('"', close + 2);
					}
					if (close < 0) {
						this.column.append(line.substring(start).replace("\"\"", "\"")).append('\n');
						break;
					}
					this.column.append(line.substring(start, close).replace("\"\"", "\""));
					this.inQuote = false;
					start = close + 1;
				}
				// The rest of the column runs up to the next separator.
				boolean found = matcher.find(start);
				this.column.append(line, start, found ? matcher.start() : line.length());
				columnList.add(this.column.toString());
				this.column.setLength(0);
				if (!found) {
					break;
				}
				start = matcher.end();
			}
			// No record yet while a quote is still open.
			if (this.inQuote) {
				return null;
			}
			try {
				return configure.parse(columnList);
			} finally {
				columnList.clear();
			}
		}
	}

	public CSVMapper(Configure configure) {
		this.configure = configure;
		this.glue = Pattern.compile(configure.glue);
	}

	@Override
	@Nonnull
	@CheckReturnValue
	public TypedMap parse(String baseLine)
	throws ParseException
	{
		// A positive limit keeps trailing empty values. Each value is its own piece, except after a
		// raw column, which takes the rest of the line.
		String[] values = glue.split(baseLine, getSplitLimit());
		return configure.parse(values);
	}

	private int getSplitLimit() {
		return configure.splitLimit;
	}

	@Nonnull
	@CheckReturnValue
	public FunctionEx<String, TypedMap, ParseException> parser() {
		return (new FunctionEx<String, TypedMap, ParseException>() {
			public TypedMap call(String line)
			throws ParseException
			{
				if (line == null) {
					return null;
				} else {
					return parse(line);
				}
			}
		});
	}

	/**
	 * 項目内の改行文字に対応して解析する {@link FunctionEx}を返す。
	 * 引用符が閉じていない行では null を返し、続く行とあわせて解析する。
	 * @return 文字列を{@link TypedMap}に変換する{@link FunctionEx}
	 */
	@Nonnull
	@CheckReturnValue
	public FunctionEx<String, TypedMap, ParseException> multiLineParser() {
		return new MultiLineParser();
	}

	@Nonnull
	@CheckReturnValue
	public <Result> InnerFunction<Result>
	parser(final FunctionEx<TypedMap, Result, ? extends Exception> function) {
		return (new InnerFunction<Result>() {
			public Result call(String line)
			throws ParseException
			{
				if (line == null) {
					return null;
				}
				try {
					return function.call(parse(line));
				} catch (ParseException e) {
					// ParseException passes through unchanged; other failures of function are
					// wrapped in IllegalArgumentException.
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
			}
		});
	}
	
	@Nonnull
	@CheckReturnValue
	public String format(@Nonnull List<Object> entry) {
		return Util.implode(this.glue.pattern(), configure.toStringList(entry));
	}

	@Override
	@Nonnull
	@CheckReturnValue
	public String format(@Nonnull Map<String, Object> entry) {
		return Util.implode(glue.pattern(), configure.toStringList(entry));
	}

	@Nonnull
	@CheckReturnValue
	public String format(Object need1, Object ...entry) {
		return format(Util.joinToFront(entry, need1));
	}

	@Nonnull
	@CheckReturnValue
	public Function<Map<String, Object>, String> formatter() {
		return new Function<Map<String, Object>, String>() {
			public String call(Map<String, Object> entry) {
				if (entry == null) {
					return null;
				} else {
					return format(entry);
				}
			}
		};
	}

	// -- PROPERTY --
	public String getHeader() {
		return Util.implode(this.glue.pattern(), configure.getHeader());
	}

	public String getGlue() {
		return this.glue.pattern();
	}

	public void setGlue(String glue) {
		// Affects only this mapper; the Configure keeps its glue.
		this.glue = Pattern.compile(glue);
	}

	@Override
	public TypedMap invert(String to)
	throws ExecutionException
	{
		try {
			return this.parse(to);
		} catch (ParseException e) {
			// The parse error is wrapped so that only ExecutionException leaves invert.
			throw new ExecutionException(e);
		}
	}

	@Override
	public String convert(Map<String, Object> from)
	throws ExecutionException
	{
		return format(from);
	}
}

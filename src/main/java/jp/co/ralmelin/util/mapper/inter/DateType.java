/*
 * Converts between DSDate values and text using one SimpleDateFormat pattern given at
 * construction.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.ralmelin.useful.DSDate;
import jp.co.ralmelin.util.mapper.TypeDefinition;

/**
 * DateFormatに従って表現します。
 * @see DSDate
 */
public class DateType implements TypeDefinition<DSDate> {
	
	/**
	 * SimpleDateFormat is not thread-safe, so one DateType should not be used from several threads
	 * at once.
	 */
	private final DateFormat formatter;
	
	public DateType(String format)
	{
		this.formatter = new SimpleDateFormat(format);
	}

	@Override
	public DSDate fromString(String value) throws ParseException {
		return new DSDate(formatter.parse(value));
	}

	@Override
	public String toString(Object value) {
		return formatter.format(value);
	}

	@Override
	public boolean isAcceptable(Object value) {
		// Any java.util.Date is accepted.
		return value instanceof Date;
	}

	
	
}

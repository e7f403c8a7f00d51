/*
 * Parses text into an Integer with Integer.parseInt; rejected text, such as "2147483648", which
 * overflows int, becomes a ParseException carrying that text and error offset 0.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;

/**
 * <p>{@link Integer}を定義します。
 * </p>
 */
public class IntegerType extends AbstractTypeDefinition<Integer> {

	public IntegerType() {
		super(Integer.class);
	}

	public static final IntegerType INSTANCE = new IntegerType();

	@Override
	public Integer fromString(String value) throws ParseException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ParseException(value, 0);
		}
	}
}

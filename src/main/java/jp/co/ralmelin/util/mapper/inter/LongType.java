/*
 * Parses text into a Long with Long.parseLong; rejected text, such as "12.0", becomes a
 * ParseException carrying that text and error offset 0.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;

/**
 * <p>{@link Long}を定義します。
 * </p>
 */
public class LongType extends AbstractTypeDefinition<Long> {

	public LongType() {
		super(Long.class);
	}

	public static final LongType INSTANCE = new LongType();

	@Override
	public Long fromString(String value) throws ParseException {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new ParseException(value, 0);
		}
	}
}

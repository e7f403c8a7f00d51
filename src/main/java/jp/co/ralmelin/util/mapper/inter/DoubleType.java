/*
 * Parses text into a Double with Double.parseDouble; text it rejects, such as "1,5", becomes a
 * ParseException carrying that text and error offset 0.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;

/**
 * <p>{@link Double}を定義します。
 * </p>
 */
public class DoubleType extends AbstractTypeDefinition<Double> {

	public DoubleType() {
		super(Double.class);
	}

	public static final DoubleType INSTANCE = new DoubleType();

	@Override
	public Double fromString(String value) throws ParseException {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ParseException(value, 0);
		}
	}
}

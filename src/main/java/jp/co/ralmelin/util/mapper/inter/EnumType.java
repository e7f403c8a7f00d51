/*
 * Parses the constant names of the given enum type by exact match.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.text.ParseException;

/**
 * <p>{@link Enum}を定義するよ
 * </p>
 * @param <E>
 * @see jp.co.ralmelin.util.mapper.TypedMap
 */
public class EnumType<E extends Enum<E>> extends AbstractTypeDefinition<E>{

	public EnumType(Class<E> clazz) {
		super(clazz);
	}

	@Override
	public E fromString(String value) throws ParseException {
		try {
			return Enum.valueOf(super.getType(), value);
		} catch (IllegalArgumentException e) {
			// valueOf rejects an unknown name, and that becomes a ParseException at offset 0.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}

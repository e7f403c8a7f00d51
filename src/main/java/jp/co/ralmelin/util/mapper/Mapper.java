/*
 * A contract for converting between an external form and a TypedMap: parse reads that form, and
 * format writes a map back to it.
 */
package jp.co.ralmelin.util.mapper;

import java.text.ParseException;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

public interface Mapper<MappingType>
{
	@Nonnull
	@CheckReturnValue
	public TypedMap parse(MappingType entry)
	throws ParseException;

	@Nonnull
	@CheckReturnValue
	public MappingType format(@Nonnull Map<String, Object> entry);
}

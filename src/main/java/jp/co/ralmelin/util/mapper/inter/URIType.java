/*
 * Parses text into java.net.URI values and turns a URISyntaxException into a ParseException with
 * the same error index.
 */
package jp.co.ralmelin.util.mapper.inter;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;

/**
 * <p>{@link URI}を定義します。
 * </p>
 * @see URI
 *
 */
public class URIType extends AbstractTypeDefinition<URI>{

	public URIType() {
		super(URI.class);
	}

	public static final URIType INSTANCE = new URIType();
	
	@Override
	public URI fromString(String value) throws ParseException {
		try {
			return new URI(value);
		} catch (URISyntaxException e) {
			throw new ParseException(value, e.getIndex());
		}
	}
}

/*
 * Identity definition for String values; the shared INSTANCE holds only the String class and can
 * be reused.
 */
package jp.co.ralmelin.util.mapper.inter;

/**
 * <p>単に文字列をそのまま入れます。<br />
 * 無論TypedMapにまとめて入れるときは便利！！
 * </p>
 * @see jp.co.ralmelin.util.mapper.TypedMap
 */
public class StringType extends AbstractTypeDefinition<String> {

	public StringType()
	{
		super(String.class);
	}
	
	public static final StringType INSTANCE = new StringType();

	@Override
	public String fromString(String value) {
		return value;
	}
	
}

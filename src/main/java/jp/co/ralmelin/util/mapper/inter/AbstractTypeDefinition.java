package jp.co.ralmelin.util.mapper.inter;

import jp.co.ralmelin.util.mapper.TypeDefinition;

/**
 * <p>実装が容易に利用できるよう、用意したSuper Classだよ。
 * </p>
 * <p>コンストラクタで<code>Class<T></code>を入力する。
 * nullだと、nullPointererrorが起きるよ。
 * </p>
 * <p>オーバーライドするメソッドが最低限となるように設計されています。
 * </p>
 * <p>toString(Object)は、そのtoStringで問題ないなら、オーバーライドする必要はありません。
 * </p>
 * @param <T>
 * @see jp.co.ralmelin.util.mapper.TypedMap
 */
public abstract class AbstractTypeDefinition<T> implements TypeDefinition<T> {
	
	/**
	 * <p>この<code>TypeDefinition</code>が返す形式のclassを表す物を返すよ。
	 * </p>
	 * <p>主にサブクラスから利用されるよ。
	 * </p>
	 * @return type 
	 */
	protected Class<T> getType()
	{
		return clazz;
	}
	
	private final Class<T> clazz;
	
	public AbstractTypeDefinition(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public String toString(Object value) {
		// A null value throws NullPointerException. Override this when toString() is not the text
		// that fromString reads back.
		return value.toString();
	}

	@Override
	public boolean isAcceptable(Object value) {
		// isInstance is false for null, so null is never acceptable. Subclasses of clazz are
		// accepted.
		return clazz.isInstance(value);
	}
	
	
	
}

package jp.co.ralmelin.util.function;

/**
 * 関数．一つのモノの型から別の型へ変換されたモノを戻す．
 * @param  <From> 変換元モノの型．
 * @param  <To>   変換後モノの型．
 */
public interface Function<From, To> extends FunctionEx<From, To, RuntimeException>
{

    /**
     * Fixes the exception type to RuntimeException, so callers need not catch any checked
     * exception.
     */
    public To call(final From f);

}

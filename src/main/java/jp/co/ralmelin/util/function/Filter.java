package jp.co.ralmelin.util.function;

/**
 * フィルタ．一つのモノを受け取って一つのモノを戻す．たとえば，文字列から余計な文字列をカットするときに使う．
 * @param  <T> 整形対象モノの型．
 */
public interface Filter<T> extends Function<T, T>
{

    /**
     * Input and output have the same type, so filters can be chained one after another.
     */
    T call(final T f);

}

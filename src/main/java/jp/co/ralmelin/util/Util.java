/*
 * Static helpers that build new Lists or fill Maps from Iterables, arrays or varargs: joining and
 * normalizing strings, counting into maps or index lists, sorting map entries by value, lookups
 * and enum parsing. They also cover capped arithmetic and Runnable/Callable wrappers that count
 * running or pending tasks or rename the executing thread. Each collection operation has an
 * Iterable core. The array overloads reach it through Arrays.asList, and the varargs overloads
 * through joinToFront, which puts the required leading arguments before the rest. Maps, lists and
 * counters passed in belong to the caller and are changed in place.
 */
package jp.co.ralmelin.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckReturnValue;

/**
 * Static Utility collection.
 * 短縮・汎用なユーティリティが並んでます。
 */
public final class Util {

    /**
     * Strを結合します。
     * @param glue   セパレータ
     * @param values 値の集合。要素にnullが含まれても構いません。
     * @return 結果。
     */
    public static String implode(String glue, Iterable<?> values) {
        // Each value is followed by the glue, and the one trailing glue is cut at the end. For [a,
        // null, b] with "," the buffer becomes "a,null,b," and then "a,null,b". Null elements are
        // written as the text null.
        StringBuilder b = new StringBuilder();
        for (Object v : values) {
            if (v == null) {
                b.append("null");
            } else {
                b.append(v.toString());
            }
            b.append(glue);
        }
        // Empty input leaves the buffer empty and returns "". Without this check, setLength would
        // get a negative length.
        if (b.length() != 0) {
            b.setLength(b.length() - glue.length());
        }
        return b.toString();
    }

    public static String implode(String glue, Object[] values) {
        return implode(glue, Arrays.asList(values));
    }

    public static String implode(String glue, Object need1, Object need2, Object... rest) {
        // The list is need1, need2, then rest, so implode(",", 1, 2, 3) gives "1,2,3".
        return implode(glue, joinToFront(rest, need1, need2));
    }

    /**
     * 前後の空白を除去します。
     * @return 結果のList。null、空白になるものは返しません。
     */
    public static List<String> trimAll(Iterable<String> values) {
        // Nulls and strings that are empty after trimming are dropped, so the result can be
        // shorter than the input and positions need not line up. For example, [" a ", null, "  "]
        // gives ["a"].
        List<String> ret = new ArrayList<String>();
        for (String v : values) {
            if (v == null) {
                continue;
            }
            v = v.trim();
            if (v.isEmpty()) {
                continue;
            }
            ret.add(v);
        }
        return ret;
    }

    public static List<String> trimAll(String[] values) {
        return trimAll(Arrays.asList(values));
    }

    public static List<String> trimAll(String need1, String... rest) {
        return trimAll(joinToFront(rest, need1));
    }

    /**
     * 検索用に、nfkc正規化を行います。
     * @return 戻り値のlistの順序は引数と同一です。とりあえず文字列比較可という前提。
     */
    public static List<String> nfkcAll(Iterable<String> collection) {
        // Null entries are skipped, so order is kept but later positions shift. NFKC folds
        // compatibility forms, such as full-width letters and digits, into their plain forms.
        List<String> ret = new ArrayList<String>();

        for (String k : collection) {
            if (k == null) {
                continue;
            }
            k = Normalizer.normalize(k, Normalizer.Form.NFKC);
            ret.add(k);
        }
        return ret;
    }

    public static List<String> nfkcAll(String[] collection) {
        return nfkcAll(Arrays.asList(collection));
    }

    public static List<String> nfkcAll(String need1, String... rest) {
        return nfkcAll(joinToFront(rest, need1));
    }

    /**
     * 大文字に変換します。nullは処理されません。
     */
    public static List<String> toUpperCaseAll(Iterable<String> collection) {
        List<String> ret = new ArrayList<String>();

        for (String k : collection) {
            if (k == null) {
                continue;
            }
            // toUpperCase() with no Locale uses the JVM default locale.
            ret.add(k.toUpperCase());
        }
        return ret;
    }

    public static List<String> toUpperCaseAll(String[] collection) {
        return toUpperCaseAll(Arrays.asList(collection));
    }

    public static List<String> toUpperCaseAll(String need1, String... rest) {
        return toUpperCaseAll(joinToFront(rest, need1));
    }

    /**
     * 統一比較のための前処理をします。
     * @return 戻り値のlistの順序は引数と同一です。とりあえず文字列比較可という前提。
     */
    public static List<String> unifiedNormalizeAll(Iterable<String> collection) {
        // Runs NFKC first, then upper case, then trim, each stage producing a new list. Nulls drop
        // out at the first stage and blank results at the last. For example, full-width "ａｂ "
        // becomes "ab ", then "AB ", then "AB".
        return trimAll(toUpperCaseAll(nfkcAll(collection)));
    }

    public static List<String> unifiedNormalizeAll(String[] collection) {
        return unifiedNormalizeAll(Arrays.asList(collection));
    }

    public static List<String> unifiedNormalizeAll(String need1, String... rest) {
        return unifiedNormalizeAll(joinToFront(rest, need1));
    }

    public static List<String> toStringAll(Iterable<?> collection) {
        // Unlike the other *All helpers, nulls are kept as null entries, so there is one result
        // per input in the same position.
        List<String> ret = new ArrayList<>();
        for (Object obj : collection) {
            if (obj != null) {
                ret.add(obj.toString());
            } else {
                ret.add(null);
            }
        }
        return ret;
    }

    public static List<String> toStringAll(Object[] collection) {
        return toStringAll(Arrays.asList(collection));
    }

    public static List<String> toStringAll(Object need1, Object... rest) {
        return toStringAll(joinToFront(rest, need1));
    }

    /**
     * タスクの実行中にカウントアップします。
     */
    private static class ActiveCountCallable<T> implements Callable<T>, Runnable {
        /**
         * Each constructor sets one of runnable and callable and leaves the other null. call()
         * reads only callable, and run() reads only runnable.
         */
        private final Runnable runnable;
        private final Callable<T> callable;
        private final AtomicInteger counter;

        public ActiveCountCallable(Callable<T> callable, AtomicInteger counter) {
            this.runnable = null;
            this.callable = callable;
            this.counter = counter;
        }

        public ActiveCountCallable(Runnable runnable, AtomicInteger counter) {
            this.runnable = runnable;
            this.callable = null;
            this.counter = counter;
        }

        /**
         * カウンターをインクリメントやデクリメントしながら実行を代行します。
         */
        @Override
        public T call() throws Exception {
            // The counter rises only while the delegate executes and falls in finally, so it comes
            // back down even when the task throws. Read at any moment, it gives the number of
            // wrapped tasks currently inside call() or run().
            this.counter.addAndGet(1);
            try {
                return this.callable.call();
            } finally {
                this.counter.addAndGet(-1);
            }
        }

        @Override
        public void run() {
            this.counter.addAndGet(1);
            try {
                this.runnable.run();
            } finally {
                this.counter.addAndGet(-1);
            }
        }
    }

    /**
     * 実行中のタスクを数えます。
     */
    public static <T> Callable<T> countRunnningTask(Callable<T> callable, AtomicInteger counter) {
        // Many tasks can share one counter, giving the number in progress across a pool.
        return new ActiveCountCallable<T>(callable, counter);
    }

    /**
     * 実行予定のタスクを数えます。
     * 生成時にインクリメントし、実行終了時にデクリメントします。
     */
    private static class RestCountCallable<T> implements Callable<T>, Runnable {
        private final Runnable runnable;
        private final Callable<T> callable;
        private final AtomicInteger counter;

        public RestCountCallable(Callable<T> callable, AtomicInteger counter) {
            this.runnable = null;
            this.callable = callable;
            this.counter = counter;
            // Counting at construction means a task is counted from the moment it is wrapped,
            // including time spent queued. The count drops only when call() or run() finishes, so
            // a wrapper that is never run stays counted.
            this.counter.addAndGet(1);
        }

        public RestCountCallable(Runnable runnable, AtomicInteger counter) {
            this.runnable = runnable;
            this.callable = null;
            this.counter = counter;
            this.counter.addAndGet(1);
        }

        /**
         * 実行を代行し、終了時にカウンターをデクリメントします。
         */
        @Override
        public T call() throws Exception {
            // There is no increment here because the constructor already added one. The finally
            // block pairs the decrement with it whether the task returns or throws.
            try {
                return this.callable.call();
            } finally {
                this.counter.addAndGet(-1);
            }
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                this.counter.addAndGet(-1);
            }
        }
    }

    /**
     * 生成時にカウンタをインクリメントし、タスク終了時にデクリメントするCallableを返します。
     */
    public static <T> Callable<T> countToExecuteTask(Callable<T> callable, AtomicInteger counter) {
        // The counter goes up now, when the task is wrapped, not when an executor starts it.
        return new RestCountCallable<T>(callable, counter);
    }

    public static void setOwnThreadName(String nameFormat) {
        Thread self = Thread.currentThread();
        // Formatting with an empty argument gives the prefix the format adds. With "Worker#%s" the
        // prefix is "Worker#", so "pool-1-thread-2" becomes "Worker#pool-1-thread-2" and a second
        // call leaves it unchanged.
        if (!self.getName().startsWith(String.format(nameFormat, ""))) {
            self.setName(String.format(nameFormat, self.getName()));
        }
    }

    public static String getOwnThreadName() {
        Thread self = Thread.currentThread();
        return self.getName();
    }

    /**
     * コレのオブジェクトは処理前にスレッド名を改名します。
     * 呼び出しにも依存しますが、他処理への副作用への影響が出る場合は、
     * スレッド名をthread pool管理下で固定する使い方が好ましいです。
     */
    private static class RenameCallable<T> implements Callable<T>, Runnable {
        private final Runnable runnable;
        private final Callable<T> callable;
        private final String nameFormat;

        public RenameCallable(Callable<T> callable, String nameFormat) {
            this.runnable = null;
            this.callable = callable;
            this.nameFormat = nameFormat;
        }

        public RenameCallable(Runnable runnable, String name) {
            this.runnable = runnable;
            this.callable = null;
            this.nameFormat = name;
        }

        @Override
        public T call() throws Exception {
            // The thread is renamed before delegating and the old name is not restored, so a pool
            // thread keeps it for later tasks unless they rename it.
            setOwnThreadName(nameFormat);
            return this.callable.call();
        }

        @Override
        public void run() {
            setOwnThreadName(nameFormat);
            this.runnable.run();
        }
    }

    /**
     * 渡されたオブジェクトのクラス名に従った名前です。
     * クラスのインスタンス生成ごとに名前の使い回しになります。
     */
    public static <T> Callable<T> naming(Callable<T> callable) {
        // The default format is the simple class name plus "#%s". A Fetch task on
        // "pool-1-thread-1" renames it to "Fetch#pool-1-thread-1". An anonymous class has an empty
        // simple name, so its prefix is just "#".
        return naming(callable, callable.getClass().getSimpleName() + "#%s");
    }

    public static <T> Callable<T> naming(Callable<T> callable, String nameFormat) {
        return new RenameCallable<>(callable, nameFormat);
    }
    
    public static Runnable naming(Runnable runnable) {
        return naming(runnable, runnable.getClass().getSimpleName() + "#%s");
    }

    public static Runnable naming(Runnable runnable, String nameFormat) {
        return new RenameCallable<>(runnable, nameFormat);
    }

    public static Runnable naming(String nameFormat) {
        // Wraps an empty Runnable, so running the result only applies the thread-name format.
        return new RenameCallable<>(new Runnable() {
            public void run() {}
        }, nameFormat);
    }

    /**
     * Futureの集合からオブジェクトを取出します。
     * @param futureCollection 取出先
     */
    public static <T> List<T> fromFuture(Iterable<Future<? extends T>> futureCollection)
        throws InterruptedException, ExecutionException {
        // Blocks on each future in iteration order, and results keep that order. The first get()
        // that throws ends the call, and results collected so far are discarded.
        List<T> ret = new ArrayList<>();
        for (Future<? extends T> future : futureCollection) {
            ret.add(future.get());
        }
        return ret;
    }
    /**
     * 引数をそれぞれ配列の前方に送り出して連結した新リストを返します。
     */
    public static <T> List<T> joinToFront(T[] rest, T need1, T... need) {
        // The order is need1, then need, then rest, even though rest is the first parameter:
        // joinToFront(new String[]{"c"}, "a", "b") gives [a, b, c]. The result is a new ArrayList,
        // so callers may change it without touching the array.
        List<T> ret = new ArrayList<T>();
        ret.add(need1);
        ret.addAll(Arrays.asList(need));
        ret.addAll(Arrays.asList(rest));
        return ret;
    }

    /**
     * もう一方のmap内の要素数を本mapに加算します。キーが未定義の場合、加算する要素数だけが
     * 新規追加されます。
     * @param <T> キーの型
     * @param map 本map
     * @param other もう一方のmap
     * @return 受け取った本mapを返します。
     */
    public static <T, MapType extends Map<T, Integer>> MapType countUp(
           final MapType map, Map<T, Integer> other) {
        // Missing keys start from 0, so {a=2} merged with {a=3, b=1} becomes {a=5, b=1}. The map
        // is changed in place and returned.
        for (Map.Entry<T, Integer> entry : other.entrySet()) {
            int value = 0;
            if (map.containsKey(entry.getKey())) {
                value = map.get(entry.getKey());
            }
            value += entry.getValue();
            map.put(entry.getKey(), value);
        }
        return map;
    }

    /**
     * 自身の集合で、与えられたcollectionに対してキー出現回数を数えていきます。
     * @param map 本map
     * @param collection キーの集合
     * @return 各キーの合計数が出現する map を返します。
     */
    public static <T, MapType extends Map<T, Integer>> MapType countUp(
            final MapType map, Iterable<T> collection) {
        // Each occurrence adds one, so [x, y, x] on an empty map gives {x=2, y=1}. A null element
        // is counted like any key if the map accepts null keys.
        for (T element : collection) {
            int value = 0;
            if (map.containsKey(element)) {
                value = map.get(element);
            }
            // 現時点で一個追加
            value++;
            map.put(element, value);
        }
        return map;
    }

    /**
     * 自身の集合で、与えられたarrayに対してキー出現回数を数えていきます。
     * @param map 本map
     * @param array キーの集合
     * @return 各キーの合計数が出現する map を返します。
     */
    public static <T, MapType extends Map<T, Integer>> MapType countUp(
            final MapType map, T[] array) {
        return countUp(map, Arrays.asList(array));
    }

    /**
     * countUpの手抜き版です。
     */
    public static <T, MapType extends Map<T, Integer>> MapType countUp(
            final MapType map, T need1, @SuppressWarnings("unchecked") T... option) {
        return countUp(map, joinToFront(option, need1));
    }

    public static <ListType extends List<Integer>> ListType countUp(
            final ListType list, Iterable<Integer> collection) {
        // Each element is used as an index, with the list as a histogram. The list is padded with
        // zeros up to that index before the increment, so [] with [2, 0, 2] becomes [1, 0, 2].
        // Elements must be non-null and non-negative.
        for (Integer element : collection) {
            while (element >= list.size()) {
                list.add(0);
            }
            list.set(element, list.get(element) + 1);
        }
        return list;
    }

    public static <ListType extends List<Integer>> ListType countUp(
            final ListType list, int[] array) {
        // Follows the same histogram rule as the Iterable version, with each int boxed by the
        // loop.
        for (Integer element : array) {
            while (element >= list.size()) {
                list.add(0);
            }
            list.set(element, list.get(element) + 1);
        }
        return list;        
    }

    public static <ListType extends List<Integer>> ListType countUp(
            final ListType list, Integer need1, @SuppressWarnings("unchecked") Integer... option) {
        return countUp(list, joinToFront(option, need1));
    }

    /**
     * 値でソートできるリストに変換します。
     * Map.Entryに直したい、とかで使います。
     * @param <T> mapのキー型
     * @param <U> mapの値型
     * @param map 値を参考に並び替えたい対象
     * @return ソート済みリスト
     */
    public static <T, U extends Comparable<U>> List<Map.Entry<T, U>> sortByValue(
            Map<T, U> map) {
        return sortByValue(map, false);
    }

    /**
     * 値でソートできるリストに変換します。
     * Map.Entryに直したい、とかで使います。
     * @param <T> mapのキー型
     * @param <U> mapの値型
     * @param map 値を参考に並び替えたい対象
     * @param isReverse 降順にしたい場合はtrue
     * @return ソート済みリスト
     */
    public static <T, U extends Comparable<U>> List<Map.Entry<T, U>> sortByValue(
            Map<T, U> map, final boolean isReverse) {
        return sortByValue(map, new Comparator<U>() {
            @Override
            public int compare(U o1, U o2) {
                // Swapping the operands gives descending order without negating a compareTo
                // result.
                return !isReverse ? o1.compareTo(o2) : o2.compareTo(o1);
            }
        });
    }

    /**
     * 値でソートできるリストに変換します。
     * Map.Entryに直したい、とかで使います。
     * @param <T> mapのキー型
     * @param <U> mapの値型
     * @param map 値を参考に並び替えたい対象
     * @param comp 比較器
     * @return ソート済みリスト
     */
    public static <T, U> List<Map.Entry<T, U>> sortByValue(final Map<T, U> map, final Comparator<U> comp) {
        // Entries are copied into a new list, so the map itself is never reordered.
        // Collections.sort is stable, so entries with equal values keep the map's iteration order.
        List<Map.Entry<T, U>> ret = new ArrayList<Map.Entry<T, U>>(map.entrySet());
        Collections.sort(ret, new Comparator<Map.Entry<T, U>>() {
            @Override
            public int compare(Map.Entry<T, U> o1, Map.Entry<T, U> o2) {
                return comp.compare(o1.getValue(), o2.getValue());
            }
        });
        return ret;
    }

    /**
     * listのsubListラッパーです。
     * 元の集合に存在する範囲であれば、例外を生成せず何とぞ取得ができます。
     * @param originalList 元の集合
     * @param startIndex 開始index  元集合の範囲内を強制します。
     * @param endIndex 終了index 元集合の範囲内を強制します。
     * @return subListにより取り出された範囲。実体はviewであることに注意してください。
     */
    public static <T> List<T> subList(List<T> originalList, int startIndex, int endIndex) {
        // End is clamped to the size first, then start to end. On a list of 5, (3, 10) gives
        // indexes 3 to 5, and (7, 10) gives an empty view at 5. Negative indexes are not clamped
        // and still reach List.subList.
        endIndex = Math.min(endIndex, originalList.size());
        startIndex = Math.min(startIndex, endIndex);
        return originalList.subList(startIndex, endIndex);
    }

    /**
     * listのsubList(startIndex,末尾)ラッパーです。
     * 元の集合に存在する範囲であれば、例外を生成せず何とぞ取得ができます。
     * @param originalList 元の集合
     * @param startIndex 開始index  元集合の範囲内を強制します。
     * @return subListにより取り出された範囲。実体はviewであることに注意してください。
     */
    public static <T> List<T> subList(List<T> originalList, int startIndex) {
        return subList(originalList, startIndex, originalList.size());
    }

    /**
     * Map<T, U>に対して、キーの配列Tに対する値Uの集合を取り出します。
     * @param <T> キーの型
     * @param <U> 値の型
     * @param <V> キーのsubtype 実質はTを指定を推奨。　内部で漁るときのキャストの都合で必要
     * @param map 元map Enumなどのnarrow keyの場合マッピングに注意してください
     * @param values キーの集合
     */
    public static <T, U, V extends T> List<U> mapAll(Map<T, U> map, V need1, V... values) {
        return mapAll(map, joinToFront(values, need1));
    }

    public static <T, U, V extends T> List<U> mapAll(Map<T, U> map, V[] values) {
        return mapAll(map, Arrays.asList(values));
    }

    public static <T, U> List<U> mapAll(Map<T, U> map, Iterable<? extends T> values) {
        // A key missing from the map yields null at its position, so there is one result per key
        // given, in the same order.
        List<U> ret = new ArrayList<U>();
        for (T v : values) {
            ret.add(map.get(v));
        }
        return ret;
    }

    @CheckReturnValue
    public static <T> List<T> mapAll(List<T> list, Iterable<Integer> values) {
        // Each value is an index into list, and repeats are included: [c, a] with indexes [1, 1,
        // 0] gives [a, a, c].
        List<T> ret = new ArrayList<>();
        for (int index : values) {
            ret.add(list.get(index));
        }
        return ret;
    }

    @CheckReturnValue
    public static <T, U> Collection<T> keys(Iterable<? extends Map.Entry<T, U>> pairList) {
        // Every key is kept in iteration order, duplicates included, since the pairs need not come
        // from one map.
        List<T> keyList = new ArrayList<>();
        for (Map.Entry<T, U> entry : pairList) {
            keyList.add(entry.getKey());
        }
        return keyList;
    }

    @CheckReturnValue
    public static <T, U> Collection<U> values(Iterable<? extends Map.Entry<T, U>> pairList) {
        List<U> valueList = new ArrayList<>();
        for (Map.Entry<T, U> entry : pairList) {
            valueList.add(entry.getValue());
        }
        return valueList;
    }

    /**
     * Map.Entryの配列データを渡して、それらの追加されたmapを返します。
     * @param <T> keyの型
     * @param <U> 値の型
     * @param baseMap 追加するmap
     * @param pairList 追加するデータ列
     * @return 受け取ったまま、引数の返却です。
     */
    @CheckReturnValue
    public static <T, U, M extends Map<T, U>> M addToMap(M baseMap,
            Iterable<? extends Map.Entry<T, U>> pairList) {
        // A later pair overwrites an earlier one with the same key.
        for (Map.Entry<T, U> entry : pairList) {
            baseMap.put(entry.getKey(), entry.getValue());
        }
        return baseMap;
    }

    /**
     * Map.Entryの配列データを渡して、新規にmapを生成します。
     * @param <T> keyの型
     * @param <U> 値の型
     * @param pairList 復元するデータ列
     * @return 復元されたmap
     */
    @CheckReturnValue
    public static <T, U> Map<T, U> restoreMap(Collection<? extends Map.Entry<T, U>> pairList) {
        // LinkedHashMap keeps the order of the pairs. For a repeated key the first position stays
        // and the last value wins, since putting an existing key again does not move it in
        // insertion order.
        return addToMap(new LinkedHashMap<T, U>(), pairList);
    }

    /**
     * Stringを列挙型に変換します。
     * 不正な値の場合には例外を発行します。
     */
    @CheckReturnValue
    public static <E extends Enum<E>> List<E> enumValueOf(Class<E> clazz, Iterable<String> list)
        throws IllegalArgumentException {
        List<E> ret = new ArrayList<E>();
        for (String s : list) {
            // Each name is trimmed before lookup, so " RED " matches RED, but case must match
            // exactly. An unknown name throws IllegalArgumentException, and a null element throws
            // NullPointerException at trim(). Either one ends the whole conversion.
            ret.add(Enum.valueOf(clazz, s.trim()));
        }
        return ret;
    }

    @CheckReturnValue
    public static <E extends Enum<E>> List<E> enumValueOf(Class<E> clazz, String[] list) throws IllegalArgumentException {
        return enumValueOf(clazz, Arrays.asList(list));
    }

    @CheckReturnValue
    public static <E extends Enum<E>> List<E> enumValueOf(
            Class<E> clazz, String need1, String... rest) throws IllegalArgumentException {
        return enumValueOf(clazz, joinToFront(rest, need1));
    }

    public static int compare(int a, int b) {
        // Returns only -1, 0 or 1 by comparing, whereas a - b would overflow for a =
        // Integer.MAX_VALUE, b = -1.
        return (a == b) ? 0 : (a > b) ? 1 : -1;
    }

    public static int compare(long a, long b) {
        return (a == b) ? 0 : (a > b) ? 1 : -1;
    }

    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        return a.compareTo(b);
    }

    /**
     * Iterableにキャストします。
     */
    public static <T> Iterable<T> iterableOnce(final Iterator<T> iterator) {
        // Every iterator() call returns the same iterator, so only the first traversal sees the
        // elements. After one full for-each, a second loop over the result does nothing.
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /**
     * 取り出した要素を元の集合から削除するIteratorを返します。
     */
    public static <T> Iterator<T> iterateOnce(final Iterable<T> iterable) {
        // The base iterator is taken once, when iterateOnce is called, not per traversal.
        final Iterator<T> baseIterator = iterable.iterator();
        return new Iterator<T> () {
            @Override
            public boolean hasNext() {
                return baseIterator.hasNext();
            }

            @Override
            public T next() {
                // Each element is removed from the source right after it is read, so iterating to
                // the end empties the collection. The source iterator must support remove().
                T ret = baseIterator.next();
                baseIterator.remove();
                return ret;
            }

            @Override
            public void remove() {}
        };
    }
    
    /**
     * 加算できる型の加算処理。
     * 上限で飽和する加算を行います。
     */
    public static byte saturationAdd(byte v, int a) {
        // The sum is taken in int and then capped at Byte.MAX_VALUE, so 120 + 10 = 130 gives 127.
        // Only the upper bound is checked.
        return saturateByte(v + a);
    }
    public static short saturationAdd(short v, int a) {
        return saturateShort(v + a);
    }
    public static int saturationAdd(int v, long a) {
        // Because a is long, v + a is computed in long: Integer.MAX_VALUE + 1 gives 2147483648
        // before the cap returns 2147483647.
        return saturateInt(v + a);
    }
    public static byte saturateByte(int value) {
        if (Byte.MAX_VALUE < value) {
            return Byte.MAX_VALUE;
        }
        return (byte)value;
    }
    public static short saturateShort(int value) {
        if (Short.MAX_VALUE < value) {
            return Short.MAX_VALUE;
        }
        return (short)value;
    }
    public static int saturateInt(long value) {
        if (Integer.MAX_VALUE < value) {
            return Integer.MAX_VALUE;
        }
        return (int)value;
    }

    /**
     * nullの場合はnullを返すtoStringです。
     */
    public static String toString(Object value) {
        // Returns null, not the text "null" that implode writes for null elements.
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}

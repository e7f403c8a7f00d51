package jp.co.ralmelin.util.log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 発生情報を集計するクラス。
 * 
 * このlogger は、ログを発生しないモードというものを持つ。
 * スレッドごとのトランザクションバッファが設定されている間は、出力レベルに関わらずログ出力せず、メッセージをバッファにためる。
 * loggerがnullの場合、ログ出力はされない。
 * 
 * クラス型をcontext に指定する必要がある。これは同じメッセージのクラス型がもし使う側がクラスを切り替えて起動する場合があった時に、
 * 口がぶつかってしまい、本来監視すべきなにかを見落とす可能性がある。混ぜてしまわないためにクラス型をコンテキストに与える。
 * 
 * 
 *
 * @param <E> enum の型。Messageable が適用されているenum と言う制約がある。
 */
public class StatLogger<E extends Enum<E> & StatLogger.Messageable> {

	/**
	 * 独自のメッセージフォーマットを持つことができるクラスであるマークするためのインターフェース
	 */
	public interface Messageable {

		/**
		 * メッセージフォーマットを取得する。
		 * 
		 * @return メッセージフォーマット
		 */
		String getMessageFormat();
	}

	/**
	 * Null when no class was given; messages are then dropped but counts are still kept.
	 */
	private Logger logger = null;

	/**
	 * Per-type occurrence counts shared by all threads.
	 */
	private final ConcurrentHashMap<E, AtomicInteger> occurenceMap = new ConcurrentHashMap<E, AtomicInteger>();

	/**
	 * Per-type sum of elapsed milliseconds from start/end pairs.
	 */
	private final ConcurrentHashMap<E, AtomicLong> totalTimeMap = new ConcurrentHashMap<E, AtomicLong>();

	/**
	 * While this thread's value is non-null, messages are appended here instead of being logged.
	 */
	private ThreadLocal<StringBuilder> transactionBuilder = new ThreadLocal<StringBuilder>();
	/**
	 * Start times are per thread, so start and end for a type must run on the same thread.
	 */
	private ThreadLocal<Map<E, Long>> startTimeMapStorage = new ThreadLocal<Map<E, Long>>() {
		@Override
		protected Map<E, Long> initialValue() {
			return new HashMap<E, Long>();
		}
	};

	protected StatLogger(Class<?> classForLog) {
		if (classForLog != null) {
			logger = Logger.getLogger(classForLog);
		}
	}

	/**
	 * メッセージからフォーマットしてイベント発生メッセージを作る。
	 * 
	 * @param type メッセージのタイプ
	 * @return フォーマットされたメッセージ
	 */
	public String occurence(E type, Object... objects) {
		String message = type.getMessageFormat();
		// With no arguments the format is not applied, so % sequences stay untouched.
		if (objects.length != 0) {
			message = String.format(message, objects);
		}
		// putIfAbsent then get keeps exactly one counter per type even when threads race.
		occurenceMap.putIfAbsent(type, new AtomicInteger());
		AtomicInteger counter = occurenceMap.get(type);
		counter.incrementAndGet();
		return message;
	}

	private StringBuilder getTransaction(E type) {
		return transactionBuilder.get();
	}

	/**
	 * ログエラー出力
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void error(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);

		// The occurrence is counted whether the message is logged, buffered or dropped.
		String message = occurence(type, objects);

		// Buffered entries are newline-separated and hold only the message; reason is not
		// buffered.
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.ERROR, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * ログInfo出力と集計をする。
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void info(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);
		String message = occurence(type, objects);
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.INFO, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * ログWarning出力と集計をする。
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void warn(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);
		String message = occurence(type, objects);
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.WARN, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * ログFatal出力と集計をする。
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void fatal(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);
		String message = occurence(type, objects);
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.FATAL, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * ログDebug出力と集計をする。
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void debug(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);
		String message = occurence(type, objects);
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.DEBUG, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * ログ出力と集計をする。
	 * 
	 * @param reason 出力する例外
	 * @param type メッセージのタイプ
	 * @param objects メッセージフォーマット用の引数
	 */
	public void trace(Throwable reason, E type, Object... objects) {
		StringBuilder builder = getTransaction(type);
		String message = occurence(type, objects);
		if (builder == null) {
			if (logger != null) {
				logger.log(Level.TRACE, message, reason);
			}
		} else {
			// ログ出力モードでないので、merge する。
			builder.append(message).append('\n');
		}
	}

	/**
	 * 所要時間検査の開始を設定する。
	 * 
	 * @param type メッセージのタイプ
	 */
	public void start(E type) {
		Map<E, Long> startTimeMap = startTimeMapStorage.get();
		startTimeMap.put(type, System.currentTimeMillis());
	}

	/**
	 * 所要時間検査の終了を設定して、集計をする。
	 * 
	 * @param type メッセージのタイプ
	 */
	public void end(E type) {
		long end = System.currentTimeMillis();
		Map<E, Long> startTimeMap = startTimeMapStorage.get();
		// remove pairs each start with one end; calling end without a prior start on this thread
		// leaves start null and unboxing throws NullPointerException.
		Long start = startTimeMap.remove(type);
		// Example: start at 1000 ms and end at 1250 ms adds 250 to the total.
		long time = end - start;
		// 所要時間集計
		AtomicLong newValue = new AtomicLong(time);
		// The first end for a type stores its time directly; later ones add to the stored total.
		AtomicLong value = totalTimeMap.putIfAbsent(type, newValue);
		if (value != null) {
			// 新しく設定された分の時間をトータルに加える。
			value.addAndGet(time);
		}
		// Counted in the same map as logged occurrences of this type.
		occurence(type);
	}

	// static 領域

	private static Map<Object, StatLogger> loggerMap = new HashMap<Object, StatLogger>();

	/**
	 * StatLogger を作成、または取得する。<br>
	 * context ごとに1つだけ生成される。
	 * 
	 * @param classForLog ログ出力対象のクラス
	 * @param classForStat 集計するクラスの型
	 * @param context コンテキスト。１つしか生成されない情報
	 * @return StatLogger
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T, E extends Enum<E> & Messageable, Context> StatLogger<E> get(Class<T> classForLog, Class<E> classForStat,
			Context context) {
		// Keyed only by context: a later call with another class reuses the first logger and its
		// log class. Synchronized because loggerMap is a plain HashMap.
		StatLogger<E> logger = loggerMap.get(context);
		if (logger == null) {
			logger = new StatLogger<E>(classForLog);
			loggerMap.put(context, logger);
		}
		return logger;
	}
}

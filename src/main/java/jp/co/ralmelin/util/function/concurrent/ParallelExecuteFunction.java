package jp.co.ralmelin.util.function.concurrent;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.ralmelin.util.function.OutputFunctionEx;
import jp.co.ralmelin.util.java.CannotContinue;

/**
 * マルチスレッドで並列処理を行うラッパメソッドです。
 * 特定の関数に対して指定したスレッド数で並列して処理します。
 * 順序性のある処理は提供しません。順序が必要か否かに関わらずメモリ効率は（同一スレッド数かつバッファサイズで）変わらずです。
 * 順次性が要求される場合は、{@link ParallelExecuteFunction#join(OutputFunctionEx)} と {@link ParallelExecuteFunction#branch(OutputFunctionEx)}
 * を使用します。
 * 
 * <br/>
 * 
 * @param <T> 対象とする型
 */
public class ParallelExecuteFunction<T> implements OutputFunctionEx<T, InterruptedException> {
	private final ExecutorService executorService;
	private final OutputFunctionEx<T, InterruptedException> consumer;

	/**
	 * マルチスレッドで並列実行するラッパを構築します。<br />
	 * <br />
	 * 指定の関数を指定のスレッド数で共有して並列動作させます。<br />
	 * 処理されたのはどのスレッドか考慮した並列化はされません。
	 * 
	 * 
	 * @param baseFunction 並列実行させる関数
	 * @param queueSize バッファサイズ。
	 * @param nThreads スレッド数
	 */
	public ParallelExecuteFunction(final OutputFunctionEx<T, RuntimeException> baseFunction, final int queueSize, final int nThreads) {
		this.executorService = Executors.newFixedThreadPool(nThreads);
		
		// One QueueingCaller is submitted nThreads times, so all threads drain one shared queue
		// and call the same baseFunction concurrently.
		final QueueingCaller<T> consumer = new QueueingCaller<>(baseFunction, queueSize);
		for (int i = 0; i < nThreads; i++) {
			this.executorService.submit(consumer);
		}
		this.consumer = consumer;
	}

	
	/**
	 * マルチスレッドで並列実行するラッパを構築します。<br />
	 * <br />
	 * 指定の関数群をそれぞれに対応づけて並列動作させます。<br />
	 * 処理されたのはどのコンシューマか考慮した並列化はされません。
	 * 関数の数と同じ数のスレッドを生成します。
	 * 
	 * 
	 * @param queueSize バッファサイズ。
	 * @param baseFunctions 並列実行させる関数群
	 */
	@SuppressWarnings("unchecked")
	public <Ext extends OutputFunctionEx<T, RuntimeException>> ParallelExecuteFunction(final int queueSize, final Ext... baseFunctions) {
		// One thread per function, so each bound loop gets its own thread; with no functions,
		// newFixedThreadPool throws IllegalArgumentException.
		this.executorService = Executors.newFixedThreadPool(baseFunctions.length);
		
		final QueueConsumerFactory<T> factory = new QueueConsumerFactory<T>(queueSize);
		for (final Ext baseFunction : baseFunctions) {
			this.executorService.submit(factory.bind(baseFunction));
		}
		this.consumer = factory;

	}
	
	
	/**
	 * マルチスレッドで並列実行するラッパを構築します。<br />
	 * <br />
	 * 指定の関数をシステムで有効とされているプロセッサ数と同数のスレッドで並列動作させます。<br />
	 * 処理されたのはどのスレッドか考慮した並列化はされません。
	 * 
	 * 
	 * @param baseFunction 並列実行させる関数
	 * @param bufferPerThread バッファサイズ。プロセッサ数 * バッファ で、構築します。
	 */
	public static <T> ParallelExecuteFunction<T> branch(final OutputFunctionEx<T, RuntimeException> baseFunction, final int bufferPerThread) {
		final int nProcessor = Runtime.getRuntime().availableProcessors();
		// For example, 8 processors and bufferPerThread 1024 give one queue of 8192 slots shared
		// by 8 threads.
		return new ParallelExecuteFunction<T>(baseFunction, bufferPerThread * nProcessor, nProcessor);
	}

	public static <T> ParallelExecuteFunction<T> branch(final OutputFunctionEx<T, RuntimeException> baseFunction) {
		return branch(baseFunction, 1024);
	}

	
	/**
	 * マルチスレッドで並列実行可能な末端関数のラッパを構築します。<br />
	 * <br />
	 * 指定の関数をシングルストリームで動作させます。<br />
	 * 入力される値に別スレッドから入力される場合の対応として、コレクションを挿しこみます。
	 * 
	 * 
	 * @param baseFunction 並列実行可能な末端関数
	 * @param bufferSize バッファサイズ。
	 */
	public static <T> ParallelExecuteFunction<T> join(final OutputFunctionEx<T, RuntimeException> baseFunction, final int bufferSize) {
		// A single worker means baseFunction is only called from one thread, in the order values
		// were queued, even with many callers.
		return new ParallelExecuteFunction<T>(baseFunction, bufferSize, 1);
	}

	public static <T> ParallelExecuteFunction<T> join(final OutputFunctionEx<T, RuntimeException> baseFunction) {
		return join(baseFunction, 2048);
	}

	
	@Override
	public void call(final T obj) throws InterruptedException, CannotContinue {
		this.consumer.call(obj);
	}

	@Override
	public void close() throws IOException {
		// Flush first so queued values are processed; shutdown only stops new submissions, and the
		// worker loops end only when consumer.close() signals terminate. When a worker has failed,
		// flush throws and the idle workers are interrupted instead.
		try {
			this.flush();
		} catch (final IOException e) {
			this.executorService.shutdownNow();
			throw e;
		}
		
		this.executorService.shutdown();
		
		this.consumer.close();
		
		try {
			// Waits at most 5 minutes; only an interrupt is turned into IOException.
			this.executorService.awaitTermination(5, TimeUnit.MINUTES);
		} catch (final InterruptedException e) {
			throw new IOException("5minutes freeze.", e);
		}
	}

	@Override
	public void flush() throws IOException {
		this.consumer.flush();
	}
}

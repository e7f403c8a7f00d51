/*
 * Holds one value either strongly or through a soft or weak reference; in the last two modes the
 * garbage collector may reclaim it. Static factories pick the starting mode, and changeReference
 * reads the current value and stores it again under a new mode. Only one of content and
 * contentReference is in use at a time, selected by mode.
 */
package jp.co.ralmelin.util.lang;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Reference にラップするクラス。<br>
 * キャッシュ等で、スコープを抜けた時に、ガベージコレクションしたいと言う場合に使う。<br>
 * そのための共通クラス。<br>
 * 
 * 
 *
 * @param <T> 型
 */
public class ReferenceWrapper<T> {
	public enum Mode {
		/** 常に保持 */
		HARD,
		/** システムがメモリ不足で例外をスローする直前に消える */
		SOFT,
		/** GCに捕まり次第消える */
		WEAK,
	}

	private volatile Reference<T> contentReference;
	private volatile T content;
	private volatile Mode mode;

	private ReferenceWrapper(T content, Mode mode) {
		setReference(content, mode);
	}

	private ReferenceWrapper(T content) {
		this(content, Mode.HARD);
	}

	public static <T> ReferenceWrapper<T> hard(T content) {
		return new ReferenceWrapper<T>(content, Mode.HARD);
	}

	public static <T> ReferenceWrapper<T> soft(T content) {
		return new ReferenceWrapper<T>(content, Mode.SOFT);
	}

	public static <T> ReferenceWrapper<T> weak(T content) {
		return new ReferenceWrapper<T>(content, Mode.WEAK);
	}

	/**
	 * Each branch fills the field its mode needs and clears the other, so switching to SOFT or
	 * WEAK drops the strong reference that would keep the value alive.
	 */
	private void setReference(T value, Mode newMode) {
		switch (newMode) {
		case HARD:
			// ハードリファレンス モードが変わるため、フィールドを切り替え、モードを変更
			content = value;
			mode = newMode;
			contentReference = null;
			break;
		case SOFT:
			// ソフトリファレンス モードが変わるため、フィールドを切り替え、モードを変更
			contentReference = new SoftReference<T>(value);
			mode = newMode;
			content = null;
			break;
		case WEAK:
			// ウィークリファレンス モードが変わるため、フィールドを切り替え、モードを変更
			contentReference = new WeakReference<T>(value);
			mode = newMode;
			content = null;
			break;
		}
	}

	/**
	 * Returns false and keeps the old mode when the value is null, whether collected or never set,
	 * since there is nothing to rewrap.
	 */
	public synchronized boolean changeReference(Mode newMode) {
		T value = getValue();
		if (value == null) {
			// 値の取得に失敗したので、エラー終了
			return false;
		} else {
			setReference(value, newMode);
			return true;
		}
	}

	/**
	 * @return 値。メモリ解放済みなら null
	 */
	public synchronized T getValue() {
		if (mode == Mode.HARD) {
			return content;
		} else {
			return contentReference.get();
		}
	}

	public static void main(String[] args) {
		ReferenceWrapper<String> self = ReferenceWrapper.soft("xyz");
		System.out.println(self.getValue());

	}
}

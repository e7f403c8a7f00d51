/*
 * Finds the map's keys in a text, where a match must start at a word start and end at a word
 * boundary; the keys sit in a TreeMap whose ordering may ignore case. commonPrefixSearch lists the
 * lengths of the keys that are prefixes of the text at one offset. findNext steps through start
 * positions with nextWord until one matches, and containedAll repeats this to collect every hit.
 * Keys are trimmed and optionally NFKC-normalized when the map is built, and fitString treats a
 * text the same way. In word mode, a run of Basic Latin letters and digits, or of katakana, is one
 * word; otherwise every character is one.
 */
package jp.co.ralmelin.util.collection;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * あるキー文字列の最長前方一致を元に値を検索できるようします。<br>
 *
 */
public class PrefixMatchMap<T> extends TreeMap<String, T> {
	private static final long serialVersionUID = -4013564298157872326L;
	private enum CodeType {
		ALNUM,
		KATAKANA,
		OTHER;
		/**
		 * Digits of any script and Basic Latin letters are ALNUM; hiragana, kanji, full-width
		 * Latin, punctuation and spaces are OTHER.
		 */
		public static CodeType of(char ch) {
			if (Character.isDigit(ch)) {
				return ALNUM;
			}
			final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);
			if (unicodeBlock == Character.UnicodeBlock.BASIC_LATIN) {
				if (Character.isLetter(ch)) {
					return ALNUM;
				}
			}
			if ((unicodeBlock == Character.UnicodeBlock.KATAKANA) || (unicodeBlock == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS)) {
				return KATAKANA;
			}
			return OTHER;

		}
	}
	private static class MatchComparator implements Comparator<String>, Serializable {
		private static final long serialVersionUID = -5818012933826133772L;
		private final boolean caseSensitive;
		public MatchComparator(final boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
		}
		@Override
		public int compare(final String left, final String right) {
			if (!caseSensitive) {
				// Without case sensitivity, keys that differ only in case share one TreeMap entry,
				// and get finds it under any casing.
				return left.compareToIgnoreCase(right);
			}
			return left.compareTo(right);
		}
	};
	private boolean wordMode = false;
	private boolean caseSensitive;
	private boolean normalize;
	
	public PrefixMatchMap() {
		this(Collections.<String, T>emptyMap());
	}
	
	public PrefixMatchMap(final Map<String, ? extends T> baseMap) {
		this(baseMap, false, true);
	}
	
	public PrefixMatchMap(final Map<String, ? extends T> baseMap, final boolean normalize, final boolean caseSensitive) {
		super(new MatchComparator(caseSensitive));
		for(final Map.Entry<String, ? extends T> entry: baseMap.entrySet()) {
			// Keys that become equal after trimming or normalizing keep one entry holding the
			// later value.
			String key = entry.getKey().trim();
			if(normalize) {
				key = Normalizer.normalize(key, Normalizer.Form.NFKC);
			}
			super.put(key, entry.getValue());
		}
		// Checked after the loop, so a key made only of whitespace is rejected too.
		if (super.containsKey("")) {
			throw new IllegalArgumentException("PrefixMatchMapに空文字は設定できません。");
		}
		this.caseSensitive = caseSensitive;
		this.normalize = normalize;
	}
	
	public String fitString(final CharSequence text) {
		String ret;
		if (normalize) {
			ret = Normalizer.normalize(text, Normalizer.Form.NFKC);
		} else {
			ret = text.toString();
		}
		return ret.trim();
	}

	/**
	 * 書籍文字列に一致するキーはあるか検索します。
	 * @param book 検索文字列
	 * @return あった場合はtrue、無かった場合はfalse。
	 */
	public boolean contained(@Nonnull final CharSequence book) {
		if (findNext(book, 0) >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 書籍文字列に含まれる、キーをすべて返します。
	 * @param book 検索文字列。
	 * @return 発見できたキーと、そのインスタンスのマップ。
	 */
	public Map<String, T> containedAll(@Nonnull final CharSequence book) {
		final Map<String, T> ret = new HashMap<String, T>();
		int index = findNext(book, 0);
		while (index != -1) {
			// Lengths come longest first, and each hit is stored under the text's own spelling.
			final List<Integer> prefixLengthes = commonPrefixSearch(book, index);
			for (final int length: prefixLengthes) {
				final String key = book.subSequence(index, index + length).toString();
				ret.put(key, this.get(key));
			}
			// The next search starts at the next word, not inside this one.
			index = findNext(book, nextWord(book, index, book.length()));
		}
		return Collections.unmodifiableMap(ret);
	}
	
	/**
	 * 検索開始位置以降で、キーが一致する最初の位置を返します。
	 * @param book 検索文字列。
	 * @param offset 検索開始位置。
	 * @return もし発見できればそのインデクスを返し、ヒットが無ければ-1を返します。
	 */
	public int findNext(@Nonnull final CharSequence book, int offset) {
		// Only word starts are tried, because the step is nextWord.
		for(int i = offset; i < book.length(); i = nextWord(book, i, book.length())) {
			if (commonPrefixSearch(book, i).isEmpty() == false) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 文字列を渡すと、先頭からの前方一致分の長さをすべてのキーに対して取得しリストに追加します。
	 * @param book 本文文字列
	 * @param offset 参照する本文のオフセット
	 * @return 一致したキーの長さのリスト。見つからなかった場合は空のリスト。
	 */
	public List<Integer> commonPrefixSearch(final CharSequence book, int offset) {
		String key = book.subSequence(offset, book.length()).toString();
		// The word boundary is checked on the whole text, not on the key cut to the prefix.
		final String text = key;
		final List<Integer> r = new ArrayList<>();
		// Each floorKey result is the greatest key not above the remaining text; the text is then
		// cut back and looked up again. Example with keys ab, abc, b and text abcd: abc matches
		// fully and 3 is added; the text is cut to ab, which matches and adds 2; then a finds no
		// key, so the result is [3, 2].
		while(!key.isEmpty()) {
			// 文字列キーから一文字ずつ捨てて、候補を取り出して比較
			final String entry = super.floorKey(key);
			if (entry == null) {
				break;
			}
			int i = 0;
			// A key that sorts at or below the text cannot be a longer extension of it, so i stays
			// within the text.
			while (charIsMatch(key.charAt(i), entry.charAt(i))) {
				if (i + 1 != entry.length()) {
					i++;
					continue;
				}
				// 全ての文字が一致した
				// 次の文字がその書籍文字列の区切り文字では無い場合はマッチしない。
				if (isSeparatable(text, i, i + 2)) {
					r.add(entry.length());
				}
				break;
			}
			/*
			 * 優先順位の低いものは本文自体を削ります。 
			 */
			key = key.substring(0, i);
		}
		return r;
	}

	/**
	 * 英数字やカタカナの連続を一語として区切るかどうかを返します。
	 * @return 語単位で区切る場合はtrue
	 */
	public boolean isWordMode() {
		return wordMode;
	}

	public void setWordMode(boolean mode) {
		this.wordMode = mode;
	}

	private int nextWord(final CharSequence base, int start, int end) {
		end = Math.min(end, base.length());

		if (wordMode == false) {
			// 全文字1区切り
			return Math.min(end, start + 1);
		}
		if (start > end) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (base.length() == 0) {
			return 0;
		}
		
		// A character of type OTHER is a word by itself; otherwise the word runs while the type
		// stays the same, e.g. from 0 in ab12-x it ends at 4.
		CodeType prevCodeType = CodeType.of(base.charAt(start));
		if (prevCodeType == CodeType.OTHER) {
			return start + 1;
		}
		for (int i = start + 1; i < end; i++) {
			final CodeType codeType = CodeType.of(base.charAt(i));
			if (codeType != prevCodeType || codeType == CodeType.OTHER) {
				return i;
			}
			prevCodeType = codeType;
		}
		return end;
	}
	
	private boolean isSeparatable(final CharSequence base, int start, int end) {
		if (nextWord(base, start, end) != end) {
			return true;
		}
		return false;
	}
	
	private boolean charIsMatch(final char a, final char b) {
		if (this.caseSensitive) {
			if (a == b) {
				return true;
			}
			return false;
		}
		if (Character.toUpperCase(a) == Character.toUpperCase(b)) {
			return true;
		}
		return false;
	}
}

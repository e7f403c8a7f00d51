package jp.co.ralmelin.util.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 複数のファイルを連結して一つのInputStreamとして読み込む。
 */
public class MultiFileInputStream extends InputStream {
	
	/**
	 * cursor is the index of the next file to open, and becomes -1 once every file is exhausted.
	 * For example, with [a, b] it is 1 after construction, 2 once b is opened, and -1 at the end
	 * of b.
	 */
	private FileInputStream current;
	private final File[] fileList;
	private int cursor;
	
	/**
	 * ディレクトリだけならその直下のファイル、
	 * 単一ファイルならそのファイルだけをストリームとして読み込む。
	 *
	 * @param dirOrFile
	 * @throws FileNotFoundException
	 */
	public MultiFileInputStream(final File dirOrFile) throws FileNotFoundException {
		this(dirOrFile, false);
	}
	
	/**
	 * ファイルまたはディレクトリを自動判別し、ファイルの場合はそのファイルを返す。
	 * ディレクトリの場合、直下ファイルを読み取る。recursiveをtrueにすると再帰的に検索する。
	 *
	 * @param dirOrFile
	 * @param recursive
	 * @throws FileNotFoundException
	 */
	public MultiFileInputStream(final File dirOrFile, boolean recursive) throws FileNotFoundException {
		this(dirOrFile, recursive, null);
	}
	
	/**
	 * ファイルまたはディレクトリを指定できる。
	 * recursiveをtrueにすると再帰的に検索する。
	 *
	 * @param dirOrFile
	 * @param recursive
	 * @throws FileNotFoundException
	 */
	public MultiFileInputStream(final File dirOrFile, boolean recursive, FileFilter filter) throws FileNotFoundException {
		// Recursive mode uses an unlimited depth. Otherwise depth 1 reads only direct children.
		// The filter also applies to directories, so a rejected directory is not entered, and a
		// null filter accepts everything.
		this(getFiles(dirOrFile, recursive ? Integer.MAX_VALUE :1, filter));
	}
	
	/**
	 * ファイルまたはディレクトリを自動判別し、ファイルの場合はそのファイルを返す。
	 * ディレクトリの場合、直下ファイルを読み取る。
	 *
	 * @param dirOrFile
	 * @throws FileNotFoundException
	 */
	public MultiFileInputStream(final String dirOrFile) throws FileNotFoundException {
		this(new File(dirOrFile));
	}
	
	/**
	 * ファイルまたはディレクトリを自動判別し、ファイルの場合はそのファイルを返す。
	 * ディレクトリの場合、直下ファイルを読み取る。recursiveをtrueにすると再帰的に検索する。
	 *
	 * @param dirOrFile
	 * @param recursive
	 * @throws FileNotFoundException
	 */
	public MultiFileInputStream(final String dirOrFile, boolean recursive) throws FileNotFoundException {
		this(new File(dirOrFile), recursive);
	}
	
	public MultiFileInputStream(Collection<File> fileList) throws FileNotFoundException {
		this.fileList = fileList.toArray(new File[fileList.size()]);
		this.cursor = 1;
		// The first file is opened here. An empty list gives a stream that is at its end at once.
		if (this.fileList.length == 0) {
			this.cursor = -1;
		} else {
			this.current = new FileInputStream(this.fileList[0]);
		}
	}
	
	public MultiFileInputStream(String[] files) throws FileNotFoundException {
		File[] fileList = new File[files.length];
		for (int i = 0; i < files.length; i++) {
			fileList[i] = new File(files[i]);
		}
		this.fileList = fileList;
		this.cursor = 1;
		if (this.fileList.length == 0) {
			this.cursor = -1;
		} else {
			this.current = new FileInputStream(this.fileList[0]);
		}
	}
	
	/**
	 * 読み込んだファイルデータ数も含まれる
	 */
	@Override
	public String toString() {
		return String.format("%s(%d)", Arrays.toString(this.fileList), this.cursor);
	}
	
	private static Collection<File> getFiles(File entry, int limitDepth, FileFilter filter) {
		// A plain file is returned even at depth 0. Entries that are neither a file nor a
		// directory contribute nothing. The order follows listFiles and is not sorted.
		if(entry.isFile()) {
			return Collections.singleton(entry);
		}
		if(0 < limitDepth && entry.isDirectory()) {
			final List<File> ret = new ArrayList<File>();
			for(File file : entry.listFiles(filter)) {
				ret.addAll(getFiles(file, limitDepth - 1, filter));
			}
			return ret;
		}
		return Collections.emptyList();
	}
	
	private boolean reload() throws IOException {
		// The current file is closed before the range check, so after the last file the current
		// stream stays closed.
		this.current.close();
		if(this.fileList.length <= this.cursor) {
			return false;
		}
		this.current = new FileInputStream(this.fileList[this.cursor++]);
		return true;
	}
	
	@Override
	public int available() throws IOException {
		// Reports bytes for the current file only, not for the files that follow, and 0 at the end.
		if(this.cursor == -1) {
			return 0;
		}
		return this.current.available();
	}
	
	@Override
	public int read() throws IOException {
		// The -1 sentinel keeps read from touching the already closed last stream after the end.
		if(this.cursor == -1) {
			return -1;
		}
		// Empty files give -1 immediately and are skipped by moving on to the next file.
		do {
			final int i = this.current.read();
			if(i >= 0) {
				return i;
			}
		} while(reload());
		this.cursor = -1;
		return -1;
	}
	
	/**
	 * Closes the file being read, so a stream closed before its end leaves no file open.
	 */
	@Override
	public void close() throws IOException {
		if(this.current != null) {
			this.current.close();
		}
	}
}

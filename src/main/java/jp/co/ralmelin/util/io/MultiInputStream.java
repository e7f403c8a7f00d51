/*
 * Reads several input streams one after another as a single stream by handing them to
 * SequenceInputStream through IteratorEnumeration. The streams are read in the order the Iterable,
 * array or arguments give them.
 */
package jp.co.ralmelin.util.io;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import jp.co.ralmelin.compatible.IteratorEnumeration;
import jp.co.ralmelin.util.Util;

public class MultiInputStream extends SequenceInputStream {

	public MultiInputStream(Iterable<InputStream> streamList) {
		super(new IteratorEnumeration(streamList));
	}

	public MultiInputStream(InputStream[] streams) throws FileNotFoundException {
		super(new IteratorEnumeration(Arrays.asList(streams)));
	}
	
	public MultiInputStream(InputStream need1Stream, InputStream ...streams) throws FileNotFoundException {
		// need1Stream is joined in front of the varargs streams, so it is read first.
		super(new IteratorEnumeration(Util.joinToFront(streams, need1Stream, new InputStream[0])));
	}
}

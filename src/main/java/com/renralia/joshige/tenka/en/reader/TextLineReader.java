package com.renralia.joshige.tenka.en.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

/**
 * Each iterator() call opens a new stream, so the source can be walked more than once. Opening
 * errors come back as RuntimeException.
 */
public abstract class TextLineReader implements Iterable<String> {
	
	protected String filePath;
	protected String encoding;
	
	/**
	 * コンストラクタ
	 * @param filePath ファイル場所
	 */
	public TextLineReader(String filePath) {
		this(filePath, null);
	}
	/**
	 * コンストラクタ
	 * @param filePath ファイル場所
	 * @param encoding 文字コード
	 */
	public TextLineReader(String filePath, String encoding) {
		this.filePath = filePath;
		this.encoding = encoding;
	}
	
	@Override
	public Iterator<String> iterator() {
		try {
			return createIterator();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	protected Iterator<String> createIterator() throws Exception {
		InputStream is = getInputStream();
		
		InputStreamReader ir;
		// A null encoding uses the platform default charset.
		if (encoding == null) ir = new InputStreamReader(is);
		else ir = new InputStreamReader(is, encoding);
		
		return new TextLineBuffer(new BufferedReader(ir));
	}
	
	public abstract InputStream getInputStream() throws Exception;
	
	/**
	 * Closes the reader once hasNext finds the end of the data or next reaches it. Read errors
	 * close it and are rethrown unchecked. At end of stream next returns null.
	 */
	class TextLineBuffer implements Iterator<String> {

		private BufferedReader buff = null;
		private boolean closed = false;
		
		public TextLineBuffer(Reader r) {
			buff = new BufferedReader(r);
		}

		@Override
		public boolean hasNext() {
			if (closed) return false;
			boolean ready;
			try {
				// The next character is read and put back (the mark also covers a line feed skipped
				// after a carriage return); read waits for data that is not buffered yet.
				buff.mark(2);
				ready = buff.read() != -1;
				buff.reset();
			} catch (IOException e) {
				close();
				throw new RuntimeException(e);
			}
			if (!ready) close();
			return ready;
		}

		@Override
		public String next() {
			String line;
			try {
				line = buff.readLine();
			} catch (IOException e) {
				close();
				throw new RuntimeException(e);
			}
			if (line == null) close();
			return line;
		}

		@Override
		public void remove() {}
		
		private void close() {
			closed = true;
			try { buff.close(); }catch(Exception e){}
		}
		
	}
	
}

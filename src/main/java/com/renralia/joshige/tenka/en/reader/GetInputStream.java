package com.renralia.joshige.tenka.en.reader;

import java.io.InputStream;

/**
 * Each call opens a new stream, and opening failures may surface as any exception.
 */
public interface GetInputStream {
	/**
	 * {@link InputStream}を返す
	 * @return {@link InputStream}
	 */
	public InputStream getInputStream() throws Exception;
	
}

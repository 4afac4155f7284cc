/*
 * Opens a file from the app's bundled assets by its path, so the line iteration inherited from
 * TextLineReader reads asset text in the given encoding, or the platform default when it is null.
 */
package com.renralia.joshige.tenka.en.reader;

import android.content.res.AssetManager;

import com.renralia.joshige.tenka.en.App;

import java.io.InputStream;

public class AssetReader extends TextLineReader {
	
	private AssetManager assetManager = App.getInstance().getResources().getAssets();

	public AssetReader(String filePath) {
		this(filePath, null);
	}
	
	public AssetReader(String filePath, String encoding) {
		super(filePath, encoding);
	}

	@Override
	public InputStream getInputStream() throws Exception {
		return assetManager.open(filePath);
	}

}

// Stand-in for the reader SDK's loader of audio-jack settings files.
package com.landicorp.robert.comm.setting;

/**
 * Stand-in for the card-reader SDK's loader of audio-jack settings files (the SDK library is not in
 * the project). The stand-in link needs no audio settings, so nothing is loaded and both methods
 * return null, which CommandMachine treats as "no settings found".
 */
public class CommParamLoader<T> {
	private final String paramName;

	public CommParamLoader(String paramName) {
		this.paramName = paramName;
	}

	public T LoadFromFileSystem(String path) {
		return null;
	}

	public T LoadFromResource(String path) {
		return null;
	}
}

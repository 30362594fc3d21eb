// Stand-in for the reader SDK's audio-jack link parameters.
package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.AudioCommParam;

/**
 * Stand-in for the card-reader SDK's link parameters (the SDK library is not in the project): the
 * audio-jack settings handed to CommunicationManagerBase.openDevice. The stand-in link needs none
 * and only keeps them.
 */
public class CommParameter {

	public enum CommParamType {
		TYPE_AUDIOJACK
	}

	private final AudioCommParam param;
	private final CommParamType type;

	public CommParameter(AudioCommParam param, CommParamType type) {
		this.param = param;
		this.type = type;
	}
}

// Stand-in for the reader SDK's device descriptor.
package com.landicorp.robert.comm.api;

/**
 * Stand-in for the card-reader SDK's device descriptor (the SDK library is not in the project):
 * which reader to open and over which channel.
 */
public class DeviceInfo {
	private String identifier;
	private String name;
	private CommunicationManagerBase.DeviceCommunicationChannel devChannel;

	/** 蓝牙为 MAC 地址，音频为空串 */
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
		return devChannel;
	}

	public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
		this.devChannel = devChannel;
	}
}

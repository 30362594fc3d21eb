package com.landicorp.mpos.commonClass;

/**
 * 设备信息（获取设备信息命令 FF00/04 的应答），应答中没有的项保持默认值。
 */
public class MPosDeviceInfo {
	/** 厂商代码 FF1C */
	public byte manufacturerCode;
	/** 设备序列号 FF21 */
	public String deviceSN;
	/** 密码键盘序列号 FF22 */
	public String pinpadSN;
	/** 用户应用程序版本 FF26 */
	public String userSoftVer;
	/** 控制软件版本 FF27 */
	public String ctrlSoftVer;
	/** BootLoader 版本 FF28 */
	public String bootSoftVer;
	/** 文件系统版本 FF2A */
	public String filesysSoftVer;
	/** 终端序列号 FF53 */
	public String terminalSn;
	/** 终端客户序列号 FF76 */
	public String clientSN;
	/** 硬件版本 FF29 */
	public String hardwareVer;
	/** 硬件序列号 FF1E */
	public String hardwareSN;
	/** EMV 参数版本 FF69 */
	public byte[] emvParamVersion;
	/** KSN DF01/DF35 */
	public String ksn;
	/** 默认公钥版本 FF6A */
	public byte[] publicKeyVersion;
	/** 设备能力 FF2F */
	public MPosCapability capability;
	/** 电量百分比 FF30 */
	public String electPercent;
	/** 硬件型号 FF1F */
	public String productModel;
}

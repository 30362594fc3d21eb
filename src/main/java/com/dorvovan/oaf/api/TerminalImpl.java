/*
 * Sends commands to a terminal as RequestData events on the EventBus and turns the typed reply
 * events it receives back into calls on the listener stored by the last request. Info, battery and
 * time requests share one listener field. Firmware updates take one of three routes chosen from
 * ConnSession settings: an OTA update through CmdMgr reported by OtaResult events, a
 * packet-by-packet app firmware transfer, or a core-file download. In the app firmware transfer,
 * beginFileTransfer sends packet 1 and each acknowledgment in
 * onEvent(ResultUpdateAppFirmwareEntity) sends the next. The core-file download is started by
 * sendFileHeader and advanced by the downloadState steps in onEvent(ResultVarL0Entity). Both
 * transfers share currentPacket, packetCount, chunkSize, fileBean and the static progressEntity,
 * so a new start overwrites the state of any transfer in progress.
 */
package com.dorvovan.oaf.api;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.ConstUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.ZipUtils;
import com.dorvovan.oaf.api.terminal.BatteryInfoEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.IProcessEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.OnUpdateFirmwareListener;
import com.dorvovan.oaf.api.terminal.OnUpdateFirmwareResultEnum;
import com.dorvovan.oaf.api.terminal.ResultUpdateAppFirmwareEntity;
import com.dorvovan.oaf.api.terminal.ResultVarL0Entity;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalByteUtil;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.dorvovan.oaf.api.terminal.UpdateAppFirmwareEntity;
import com.dorvovan.oaf.api.terminal.UpdateProgressEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

/**
 * Implements Terminal for the public calls and IProcessEntity, whose updateProgress is where
 * transfer progress is handed to the firmware listener.
 */
public class TerminalImpl implements IProcessEntity, Terminal {

    /**
     * Static, so all instances share one progress object; each update or download start replaces
     * it, and every progress report, including OTA percentages, is written into whichever object
     * was created last.
     */
    private static UpdateProgressEntity progressEntity;
    /**
     * One listener serves info, battery and time replies; each get call overwrites it, so when
     * requests overlap every reply goes to the listener passed last.
     */
    private OnGetTerminalInfoListener terminalInfoListener;
    /**
     * Progress is always routed through this interface reference, which points at this instance,
     * so reports end in updateProgress and then in firmwareListener.onUpdateProcess.
     */
    private IProcessEntity processEntity = this;
    /**
     * Receives results and progress for all three update routes; each update call replaces it.
     */
    private OnUpdateFirmwareListener firmwareListener;
    /**
     * Holds 1 until a transfer computes it by ceiling division of the file length by chunkSize, in
     * beginFileTransfer or in the core download.
     */
    private int packetCount = 1; // 总包数
    /**
     * Stays 1 until the last packet of a transfer is acknowledged with "00". After that it is 0
     * until startFirmwareUpdate sets it back to 1, and while it is 0 the short-file, read-error
     * and unknown-state paths report SUCCESS instead of UPDATE_FAIL.
     */
    private int updateResult = 1;
    /**
     * Used only to read the file name and size when a transfer starts.
     */
    private File firmwareFile;
    /**
     * Nothing in this class assigns it after the initial -1, so the resultCode == 0 checks in
     * sendFileHeader never pass and its error paths report UPDATE_FAIL.
     */
    private int resultCode = -1;
    /**
     * Path, name and length of the file being sent; the length decides the packet count and the
     * size of the last packet.
     */
    private FileBean fileBean;
    /**
     * 1-based packet number. In the app firmware transfer it names the packet last sent and is
     * raised only after that packet is acknowledged. In the core download it is raised right after
     * sending, so it names the next packet.
     */
    private int currentPacket = 1;
    /**
     * Double copy of packetCount so that currentPacket / totalPacketsValue divides in floating
     * point; with two ints, packet 3 of 12 would give 0 instead of 0.25.
     */
    private double totalPacketsValue;
    /**
     * Bytes per packet for both transfers. startFirmwareUpdate chooses 512 or 1024, while
     * updateTerminalCore keeps whatever value is already here (1024 at first).
     */
    private int chunkSize = 1024;
    /**
     * Pattern "00.00" rounds each percentage to two decimals before it is parsed back to a double;
     * packet 1 of 12 gives 8.333… and is reported as 8.33.
     */
    private DecimalFormat progressFormat;
    /**
     * Step of the core-file download in onEvent(ResultVarL0Entity): 1 waits for the reply to the
     * file header, 2 sends the middle packets, and 3 waits for the final result. sendFileHeader
     * sets it back to 1 for each new download; otherwise only that handler changes it.
     */
    private int downloadState = 1;

    /**
     * Registration is what lets the event handlers below receive replies; the isRegistered check
     * keeps EventBus from rejecting a second registration of the same object.
     */
    public TerminalImpl() {
        LogUtils.debug("TerminalImpl().");
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtils.debug("TerminalImpl,this:{}", this);
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Every command in this class leaves through this one post, except the reset; the header
     * selects the command and the content is its payload, which may be empty.
     */
    private void sendRequest(byte[] header, byte[] content) {
        EventBus.getDefault().post(new RequestData(header, content));
    }

    /**
     * The reply arrives as a TerminalInfoEntity in onEventMainThread, which hands it to the
     * listener stored here.
     */
    @Override
    public void getTerminalInfo(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        terminalInfoListener = onGetTerminalInfoListener;
        sendRequest(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]);
    }

    /**
     * The reply arrives as a BatteryInfoEntity and is mapped to a boolean in its onEventMainThread
     * handler.
     */
    @Override
    public void getBatteryState(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        terminalInfoListener = onGetTerminalInfoListener;
        sendRequest(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    /**
     * Content is 14 bytes: the first 8 bytes of the date string, then the first 6 of the time
     * string, using the default charset of getBytes. Longer strings are cut off, and shorter ones
     * make arraycopy throw IndexOutOfBoundsException.
     */
    @Override
    public void setTerminalTime(DateTimeEntity dateTimeEntity) {
        byte[] header = PackageUtils.CMD_SET_DEVICE_TIME;
        byte[] content = new byte[14];
        byte[] date = dateTimeEntity.getDate().getBytes();
        System.arraycopy(date, 0, content, 0, 8);
        byte[] time = dateTimeEntity.getTime().getBytes();
        System.arraycopy(time, 0, content, 8, 6);
        sendRequest(header, content);
    }

    /**
     * The reply arrives as a DateTimeEntity and goes to the listener stored here.
     */
    @Override
    public void getTerminalTime(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        terminalInfoListener = onGetTerminalInfoListener;
        sendRequest(PackageUtils.CMD_GET_DEVICE_TIME, new byte[0]);
    }

    /**
     * The reset goes through DatahubInit instead of the EventBus post used by the other commands,
     * and no result comes back through this class.
     */
    @Override
    public void resetTerminal() {
        DatahubInit.getInstance().requestResetMpos(PackageUtils.CMD_DEVICE_RESET_MPOS);
    }

    /**
     * The listener is stored before any check, yet an empty path or a null listener makes the
     * method return without any callback.
     */
    @Override
    public void updateTerminalFirmware(String firmwarePath, OnUpdateFirmwareListener updateFirmwareListener) {
        firmwareListener = updateFirmwareListener;
        LogUtils.debug("onUpdatePosAppAndFirmware path：{},type:{}", firmwarePath, ConnSession.getInstance().getConnectMachine());
        if (!TextUtils.isEmpty(firmwarePath) && updateFirmwareListener != null) {
            String oafFirmwarePath = firmwarePath;
            // A zip is unpacked into ConstUtils.UNZIPPATH, and the file for the connected machine
            // code is picked from it. A failed unzip, no matching file or any exception each end
            // with UPDATE_FAIL before any transfer starts.
            if (firmwarePath.endsWith(".zip")) {
                try {
                    boolean isUnZip = ZipUtils.unzipFile(firmwarePath, ConstUtils.UNZIPPATH);
                    if (isUnZip) {
                        String machineCode = ConnSession.getInstance().getMachineCode();
                        oafFirmwarePath = ZipUtils.getDownLoadFilePath(ConstUtils.UNZIPPATH, machineCode);
                        if (TextUtils.isEmpty(oafFirmwarePath)) {
                            updateFirmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                            return;
                        }
                    } else {
                        updateFirmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateFirmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    return;
                }
            }
            // Fresh progress object for this update; the OTA route also writes its percentages
            // into it.
            progressEntity = new UpdateProgressEntity();
            // A nonzero download type in the session overrides the machine check: 1 selects the
            // CmdMgr OTA route, whose results come back as OtaResult events, and any other nonzero
            // value selects the packet transfer. With type 0, a K100 uses OTA and every other
            // machine uses the packet transfer.
            if (ConnSession.getInstance().getFirmwareDownType() != 0) {
                if (1 == ConnSession.getInstance().getFirmwareDownType()) {
                    CmdMgr.getInstance().onUpdateCore(oafFirmwarePath);
                } else {
                    startFirmwareUpdate(oafFirmwarePath);
                }
            } else {
                if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100) {
                    CmdMgr.getInstance().onUpdateCore(oafFirmwarePath);
                } else {
                    startFirmwareUpdate(oafFirmwarePath);
                }
            }
        }
    }

    /**
     * Resets currentPacket and updateResult so that a SUCCESS from an earlier transfer cannot
     * carry into this one. It then picks the chunk size, which beginFileTransfer needs to compute
     * the packet count.
     */
    private void startFirmwareUpdate(String firmwarePath) {
        currentPacket = 1;
        updateResult = 1;
        // Download size 1 means 512-byte chunks and any other nonzero value means 1024; with 0, a
        // K100S gets 512 and every other machine gets 1024.
        if (ConnSession.getInstance().getFirmwareDownSize() != 0) {
            if (1 == ConnSession.getInstance().getFirmwareDownSize()) {
                chunkSize = 512;
            } else {
                chunkSize = 1024;
            }
        } else {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                chunkSize = 512;
            } else {
                chunkSize = 1024;
            }
        }
        beginFileTransfer(firmwarePath);
    }

    /**
     * Same route choice as updateTerminalFirmware, but with no path or zip handling, and the
     * non-OTA route is the core-file download with type 208 in its header. Results come through
     * onUpdateCore, except on the OTA route, whose OtaResult handler reports through
     * onUpdatePosAppAndFirmware.
     */
    @Override
    public void updateTerminalCore(String firmwarePath, OnUpdateFirmwareListener updateFirmwareListener) {
        firmwareListener = updateFirmwareListener;
        progressEntity = new UpdateProgressEntity();
        if (ConnSession.getInstance().getFirmwareDownType() != 0) {
            if (1 == ConnSession.getInstance().getFirmwareDownType()) {
                CmdMgr.getInstance().onUpdateCore(firmwarePath);
            } else {
                sendFileHeader(208, firmwarePath);
            }
        } else {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100) {
                CmdMgr.getInstance().onUpdateCore(firmwarePath);
            } else {
                sendFileHeader(208, firmwarePath);
            }
        }
    }

    /**
     * Sizes the file, splits it into packets and sends packet 1 with request state 0x01. Every
     * later packet is sent from onEvent(ResultUpdateAppFirmwareEntity) once the previous one is
     * acknowledged.
     */
    private void beginFileTransfer(String firmwarePath) {
        if (!TextUtils.isEmpty(firmwarePath)) {
            firmwareFile = new File(firmwarePath);
            fileBean = new FileBean();
            // If the file size cannot be read, the update ends here and no packet is sent.
            try {
                fileBean.setFilePath(firmwarePath);
                fileBean.setFileName(firmwareFile.getName());
                fileBean.setFileLength(FileOperation.getFileSizes(firmwareFile));
            } catch (Exception e) {
                e.printStackTrace();
                if (updateResult == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
                return;
            }
            // Ceiling division: 20480 bytes in 1024-byte chunks fall in the first branch and give
            // 20 packets; 20481 bytes fall in the second and give 21.
            if (fileBean.getFileLength() % chunkSize == 0) {
                packetCount = fileBean.getFileLength() / chunkSize;
            } else {
                packetCount = fileBean.getFileLength() / chunkSize + 1;
            }
            LogUtils.debug("总包数 {}", packetCount);
            // With 1024-byte chunks a file needs at least 9217 bytes (10 packets) to be sent; with
            // 512-byte chunks it needs at least 4609 bytes.
            totalPacketsValue = packetCount;
            // Files under 10 packets are not sent. The reported result then depends only on
            // updateResult, which startFirmwareUpdate sets back to 1, so it is UPDATE_FAIL.
            if (packetCount < 10) {
                if (updateResult == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
            } else {
                // Only file names ending in ".bin" are sent; any other name fails before packet 1.
                if (!fileBean.getFileName().endsWith(".bin")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else {
                    // progressFormat is created only here and in sendFileHeader, so progress
                    // percentages can be computed only after one of them has run.
                    progressFormat = new DecimalFormat("00.00");
                    // 第 1 包
                    sendUpdatePacket(0x01, FileOperation.readFileByRandomAccess(fileBean, currentPacket, chunkSize, chunkSize));
                }
            }
        } else {
            firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
        }
    }

    /**
     * Runs on the Android main thread, as EventBus does for onEventMainThread handlers; a null
     * entity or a missing listener drops the reply.
     */
    public void onEventMainThread(TerminalInfoEntity terminalInfo) {
        LogUtils.debug("onReceive TerminalInfo().sn:{}", terminalInfo != null ? terminalInfo.getSn() : "");
        if (terminalInfo != null && terminalInfoListener != null) {
            terminalInfoListener.onGetTerminalInfo(terminalInfo);
        }
    }

    public void onEventMainThread(BatteryInfoEntity batteryState) {
        if (batteryState != null) {
            // A null entity is ignored; state 0 is reported as true and any other state as false.
            if (batteryState.getState() != 0 && terminalInfoListener != null) {
                terminalInfoListener.onReceiveBatteryState(false);
            } else if (terminalInfoListener != null) {
                terminalInfoListener.onReceiveBatteryState(true);
            }
        }
    }

    public void onEventMainThread(DateTimeEntity terminalTime) {
        if (terminalTime != null && terminalInfoListener != null) {
            terminalInfoListener.onGetTerminalTime(terminalTime);
        }
    }

    /**
     * Every progress report in this class passes through here via processEntity, except the OTA
     * percentages, which go straight to onUpdateProcess.
     */
    @Override
    public void updateProgress(UpdateProgressEntity updateProgressEntity) {
        LogUtils.debug("update Progress result {} ", updateProgressEntity.getProgress() + "%");
        if (firmwareListener != null) {
            firmwareListener.onUpdateProcess(updateProgressEntity);
        }
    }

    /**
     * Runs on the posting thread, as EventBus does for onEvent handlers, and drives the app
     * firmware transfer. Each reply acknowledges packet currentPacket, and respond states 0x01,
     * 0x02 and 0x03 answer the first, a middle and the last packet.
     */
    public void onEvent(ResultUpdateAppFirmwareEntity resultUpdateAppFirmwareEntity) {
        if (resultUpdateAppFirmwareEntity == null) {
            // A null reply reports the current progress with state 1 and then UPDATE_FAIL.
            progressEntity.setState(1);
            progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
            processEntity.updateProgress(progressEntity);
            if (firmwareListener != null) {
                firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
            }
        } else {
            LogUtils.debug("第 i 包, 响应状态, 响应码 {} {} {}", currentPacket, resultUpdateAppFirmwareEntity.getRespondState(), resultUpdateAppFirmwareEntity.getRespondCode());
            // Reply to packet 1. With "00", progress for packet 1 is reported and packet 2 goes
            // out as a middle packet, which is always correct because beginFileTransfer sends
            // nothing for fewer than 10 packets.
            if (resultUpdateAppFirmwareEntity.getRespondState() == 0x01) {
                LogUtils.debug("xgdUpload_-1:{}", resultUpdateAppFirmwareEntity.getRespondCode());
                if (resultUpdateAppFirmwareEntity.getRespondCode().equals("00")) {
                    progressEntity.setState(0);
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                    processEntity.updateProgress(progressEntity);
                    ++currentPacket;
                    sendUpdatePacket(0x02, FileOperation.readFileByRandomAccess(fileBean, currentPacket, chunkSize, chunkSize));
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("01")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("02")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("04")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
            } else if (resultUpdateAppFirmwareEntity.getRespondState() == 0x02) {
                LogUtils.debug("xgdUpload_-2:{}", resultUpdateAppFirmwareEntity.getRespondCode());
                if (resultUpdateAppFirmwareEntity.getRespondCode().equals("00")) {
                    progressEntity.setState(0);
                    // Progress is taken before the increment, so it reflects the packet just
                    // acknowledged: after packet 5 of 10 it reports 50.0.
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                    processEntity.updateProgress(progressEntity);
                    ++currentPacket;
                    // 第 i 包（ 2 ≤ i ≤ n－1）
                    if (currentPacket == packetCount) {
                        // 第 n 包
                        int remainLength;
                        // An exact multiple of chunkSize makes the last packet full. Otherwise it
                        // carries the remainder: 10000 bytes in 1024-byte chunks give 10 packets,
                        // and packet 10 holds 10000 − 9 × 1024 = 784 bytes.
                        if (fileBean.getFileLength() % chunkSize == 0) {
                            remainLength = chunkSize;
                        } else {
                            remainLength = fileBean.getFileLength() - ((packetCount - 1) * chunkSize);
                        }
                        sendUpdatePacket(0x03, FileOperation.readFileByRandomAccess(fileBean, currentPacket, remainLength, chunkSize));
                    } else {
                        sendUpdatePacket(0x02, FileOperation.readFileByRandomAccess(fileBean, currentPacket, chunkSize, chunkSize));
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("01")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("02")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("04")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
            } else if (resultUpdateAppFirmwareEntity.getRespondState() == 0x03) {
                LogUtils.debug("xgdUpload_-3:{}", resultUpdateAppFirmwareEntity.getRespondCode());
                if (resultUpdateAppFirmwareEntity.getRespondCode().equals("00") && firmwareListener != null) {
                    updateResult = 0;// 更新成功
                    progressEntity.setState(updateResult);
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                    processEntity.updateProgress(progressEntity);
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("01")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("02")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                } else if (resultUpdateAppFirmwareEntity.getRespondCode().equals("04")) {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
            } else {
                // Any other respond state ends the update, reporting progress with updateResult as
                // its state.
                LogUtils.debug("xgdUpload_-4:{}", resultUpdateAppFirmwareEntity.getRespondCode());
                progressEntity.setState(updateResult);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                processEntity.updateProgress(progressEntity);
                if (updateResult == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }
            }
        }
    }

    /**
     * Frames one packet. The entity's content gets a two-byte length prefix taken from the first
     * two bytes of int2BCDByteArray. TerminalByteUtil then combines it with the request state byte
     * (0x01 first, 0x02 middle, 0x03 last) before it is posted under the app firmware command.
     */
    private void sendUpdatePacket(int requestState, byte[] content) {
        byte[] header = PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE;
        UpdateAppFirmwareEntity firmwareEntity = new UpdateAppFirmwareEntity(requestState, content);
        byte[] entityContent = firmwareEntity.getContent();
        byte[] message = new byte[entityContent.length + 2];
        byte[] pageLen = ByteUtils.int2BCDByteArray(entityContent.length);
        message[0] = pageLen[0];
        message[1] = pageLen[1];
        System.arraycopy(entityContent, 0, message, 2, entityContent.length);
        sendRequest(header, new TerminalByteUtil((byte) firmwareEntity.getRequestState(), message).toBytes());
    }

    /**
     * Starts a core-file download. It resets the progress object, the format, downloadState and
     * currentPacket, then sends the 30-byte header; onEvent(ResultVarL0Entity) drives the rest of
     * the download from the replies.
     */
    private void sendFileHeader(int type, String firmwarePath) {
        firmwareFile = new File(firmwarePath);
        progressEntity = new UpdateProgressEntity();
        progressFormat = new DecimalFormat("00.00");
        downloadState = 1;
        currentPacket = 1;
        fileBean = new FileBean();
        // If the size cannot be read, the result goes to onUpdateCore and nothing is sent.
        try {
            fileBean.setFilePath(firmwarePath);
            fileBean.setFileName(firmwareFile.getName());
            fileBean.setFileLength(FileOperation.getFileSizes(firmwareFile));
            LogUtils.debug("文件大小: {}", FileOperation.getFileSizes(firmwareFile));
        } catch (Exception e) {
            e.printStackTrace();
            if (resultCode == 0 && firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
            } else {
                if (firmwareListener != null) {
                    firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            }
            return;
        }
        byte[] updateContent = new byte[30]; //5字节头 + 20字节文件名 + 4字节文件大小 + 1字节type
        byte[] paddedFileName = new byte[20]; //文件名，不足补\0
        byte[] fileName = ByteUtils.string2ASCIIByteArray(fileBean.getFileName()); //文件名
        byte[] fileSize = ByteUtils.int2ByteArray(fileBean.getFileLength());
        // Names up to 20 ASCII bytes fit; a 20-byte name fills the field with no trailing zero,
        // and a longer one fails through onUpdateCore without sending the header.
        if (fileName.length > 20) {
            LogUtils.debug("下载的文件名称过长");
            if (resultCode == 0 && firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
            } else {
                if (firmwareListener != null) {
                    firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            }
        } else {
            System.arraycopy(fileName, 0, paddedFileName, 0, fileName.length);
            // Bytes 0 to 4 are a fixed prefix. The zero-padded name fills bytes 5 to 24, the first
            // four bytes from int2ByteArray go into 25 to 28, and type goes into byte 29.
            updateContent[0] = 0x01;
            updateContent[1] = 0x00;
            updateContent[2] = 0x00;
            updateContent[3] = 0x00;
            updateContent[4] = 0x25;
            int x = 5;
            for (int i = 0; i < paddedFileName.length; i++) {
                updateContent[x] = paddedFileName[i];
                x++;
            }
            for (int j = 0; j < 4; j++) {
                updateContent[x] = fileSize[j];
                x++;
            }
            //type
            updateContent[x] = (byte) type;
            LogUtils.debug("downfile : {}", ByteUtils.byteArray2HexStringWithSpace(updateContent));
            sendDownloadCommand(updateContent);
        }
    }

    /**
     * Runs on the posting thread and advances the core download by downloadState. State 1 checks
     * the reply to the header and sends the whole file or packet 1, state 2 sends the remaining
     * packets, and state 3 reads the final status.
     */
    public void onEvent(ResultVarL0Entity download) {
        if (downloadState == 1) {
            // A null reply in this step fails the download through onUpdateCore after a progress
            // report with state 1.
            if (download == null && firmwareListener != null) {
                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                processEntity.updateProgress(progressEntity);
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
            } else {
                LogUtils.debug("下载开始...............");
                byte[] data = download.getVar();
                LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(data));
                // Only a 24-byte reply whose bytes 0 and 2 both equal 0x01 moves the download on;
                // any other reply leaves downloadState at 1 and sends nothing.
                if (data.length == 24) {
                    /** 整包下载 */
                    if (fileBean.getFileLength() <= chunkSize) {
                        // A file no larger than chunkSize goes out as one frame with flag 0x03 and
                        // packet number 1, and the state jumps straight to 3. packetCount and
                        // totalPacketsValue keep their earlier values on this path.
                        if (data[0] == 0x01 && data[2] == 0x01) {
                            byte[] downFile = new byte[fileBean.getFileLength() + 5]; //1字节标识 + 2字节包号 + 2字节数据长度 + 文件内容
                            byte[] blockLen = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
                            byte[] fileArr = FileOperation.readFileByByte(fileBean);//文件的字节数组
                            downFile[0] = 0x03;
                            downFile[1] = 0x00;
                            downFile[2] = 0x01;
                            downFile[3] = blockLen[0];
                            downFile[4] = blockLen[1];
                            System.arraycopy(fileArr, 0, downFile, 4 + 1, fileBean.getFileLength());
                            LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(downFile));
                            sendDownloadCommand(downFile);
                            downloadState = 3;
                            LogUtils.debug("下载结束");
                        }
                    } else {
                        /** 分包下载 */
                        packetCount = (fileBean.getFileLength() + chunkSize - 1) / chunkSize;
                        // The count above is a ceiling division, as in beginFileTransfer. For
                        // 3000 bytes in 1024-byte chunks it gives 3 packets, the last carrying
                        // 3000 − 2 × 1024 = 952 bytes.
                        totalPacketsValue = packetCount;
                        // State 0 marks the download as running for every progress report that
                        // follows, until state 3 sets the final status.
                        progressEntity.setState(0);
                        // Packet 1 is sent from here with flag 0x02, and currentPacket is raised
                        // after sending, so state 2 starts with packet 2. For a 1025-byte file in
                        // 1024-byte chunks, packetCount is 2, so the next event sends packet 2 as
                        // the last one.
                        if (data[0] == 0x01 && data[2] == 0x01) {

                            LogUtils.debug("下载中...............");
                            byte[] downFile = new byte[chunkSize + 5]; //1字节标识 + 2字节包号 + 2字节数据长度 + 包内容
                            byte[] blockLen = ByteUtils.int2BCDByteArray(chunkSize);
                            byte[] fileArr = FileOperation.readFileByRandomAccess(fileBean, currentPacket, chunkSize); //文件的字节数组
                            byte[] packageNumber = ByteUtils.short2ByteArrayHigh((short) currentPacket);
                            downFile[0] = 0x02;
                            downFile[1] = packageNumber[0];
                            downFile[2] = packageNumber[1];
                            downFile[3] = blockLen[0];
                            downFile[4] = blockLen[1];
                            System.arraycopy(fileArr, 0, downFile, 4 + 1, chunkSize);
                            LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(downFile));
                            progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                            processEntity.updateProgress(progressEntity);
                            sendDownloadCommand(downFile);
                            ++currentPacket;
                            downloadState = 2;
                        }
                    }
                }
            }
        } else if (downloadState == 2) {
            // The reply content is not read in this state; each ResultVarL0Entity, even a null
            // one, triggers the next full packet while currentPacket is below packetCount.
            if (currentPacket < packetCount) {
                LogUtils.debug("下载中...............");
                byte[] downFile = new byte[chunkSize + 5]; // 1字节标识 + 2字节包号 + 2字节数据长度 + 包内容
                byte[] blockLen = ByteUtils.int2BCDByteArray(chunkSize);
                byte[] fileArr = FileOperation.readFileByRandomAccess(fileBean, currentPacket, chunkSize); //文件的字节数组
                byte[] packageNumber = ByteUtils.short2ByteArrayHigh((short) currentPacket);
                downFile[0] = 0x02;
                downFile[1] = packageNumber[0];
                downFile[2] = packageNumber[1];
                downFile[3] = blockLen[0];
                downFile[4] = blockLen[1];
                System.arraycopy(fileArr, 0, downFile, 4 + 1, chunkSize);
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(downFile));
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                processEntity.updateProgress(progressEntity);
                sendDownloadCommand(downFile);
                ++currentPacket;
                downloadState = 2;
            } else if (currentPacket == packetCount) {
                LogUtils.debug("下载结束...............");
                int lastPacketLen = fileBean.getFileLength() - (currentPacket - 1) * chunkSize;
                LogUtils.debug("最后剩余的长度为：{}", lastPacketLen);
                byte[] downFile = new byte[lastPacketLen + 5]; // 1字节标识 + 2字节包号 + 2字节数据长度 + 剩余内容
                byte[] blockLen = ByteUtils.int2BCDByteArray(lastPacketLen);
                byte[] fileArr = FileOperation.readFileByRandomAccess(fileBean, currentPacket, lastPacketLen); //文件的字节数组
                byte[] packageNumber = ByteUtils.short2ByteArrayHigh((short) currentPacket);
                downFile[0] = 0x03;
                downFile[1] = packageNumber[0];
                downFile[2] = packageNumber[1];
                downFile[3] = blockLen[0];
                downFile[4] = blockLen[1];
                System.arraycopy(fileArr, 0, downFile, 4 + 1, lastPacketLen);
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(downFile));
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                processEntity.updateProgress(progressEntity);
                sendDownloadCommand(downFile);
                downloadState = 3;
            }
        } else if (downloadState == 3) {
            // A null reply fails the download here too. downloadState stays 3 after a result is
            // reported and only sendFileHeader resets it, so a later reply is read as a final
            // status again.
            if (download == null && firmwareListener != null) {
                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((currentPacket / totalPacketsValue) * 100)));
                processEntity.updateProgress(progressEntity);
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
            } else {
                byte[] data = download.getVar();
                LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(data));
                // Only a reply whose byte 0 is 0x03 is evaluated; any other reply is ignored and
                // nothing is reported.
                if (data[0] == 0x03) {
                    // Byte 3 is the status: 0x00 is success, and 0x01 to 0x04 set state 1 with
                    // their log text. Any other value leaves the state as it was but still reports
                    // UPDATE_FAIL, because only 0x00 counts as success.
                    if (data[3] == 0x00) {
                        progressEntity.setState(0);
                        LogUtils.debug("下载成功");
                    } else if (data[3] == 0x01) {
                        progressEntity.setState(1);
                        LogUtils.debug("参数错误");
                    } else if (data[3] == 0x02) {
                        progressEntity.setState(1);
                        LogUtils.debug("命令失败");
                    } else if (data[3] == 0x03) {
                        progressEntity.setState(1);
                        LogUtils.debug("空间不足");
                    } else if (data[3] == 0x04) {
                        progressEntity.setState(1);
                        LogUtils.debug("非法命令序列");
                    }
                    processEntity.updateProgress(progressEntity);
                    if (data[3] == 0x00 && firmwareListener != null) {
                        firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
                    } else {
                        if (firmwareListener != null) {
                            firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every core-download frame, including the header, is posted under CMD_DOWNLOAD_FILE.
     */
    private void sendDownloadCommand(byte[] downfile) {
        sendRequest(PackageUtils.CMD_DOWNLOAD_FILE, downfile);
    }

    /**
     * Reports the CmdMgr OTA route on the main thread. Every outcome goes to
     * onUpdatePosAppAndFirmware, even when updateTerminalCore started the update.
     */
    public void onEventMainThread(OtaEvent.OtaResult event) {
        switch (event.getResultcode()) {
            case RESULT_SUCCESS:
                LogUtils.info("RESULT_SUCCESS");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                }
                break;

            // OTA percentages are written into the static progressEntity and passed straight to
            // onUpdateProcess, skipping updateProgress and its log; a null info is ignored.
            case RESULT_UPDATING:
                LogUtils.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = event.getInfo();
                if (info != null) {
                    if (firmwareListener != null) {
                        progressEntity.setProgress(info.getPersent());
                        firmwareListener.onUpdateProcess(progressEntity);
                        LogUtils.info("info.getPersent()--->" + info.getPersent() + "\t info.getSpeed()" + info.getSpeed() + "\tinfo.getTime()" + info.getTime());
                    }
                }
                break;

            // The four error codes each end the update with UPDATE_FAIL; codes not listed fall to
            // default and report nothing.
            case ERR_FILE_NOT_EXIST:
                LogUtils.info("ERR_FILE_NOT_EXIST");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;

            case ERR_NOT_CONNECT:
                LogUtils.info("ERR_NOT_CONNECT");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;

            case ERR_NOT_SUPPORT_OTA:
                LogUtils.info("ERR_NOT_SUPPORT_OTA");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;

            case ERR_OTHER:
                LogUtils.info("ERR_OTHER");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;

            default:
                break;
        }
    }
}

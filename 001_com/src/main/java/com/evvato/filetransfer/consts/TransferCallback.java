package com.evvato.filetransfer.consts;

/**
 * In FileTransferBroadCastRecevice this is called on that receiver's own looper thread, not on the
 * thread that delivered the broadcast.
 */
public interface TransferCallback {

	/**
	 * 接受传送更新状态
	 * 
	 * @param state
	 *            传送状态
	 * @param fileName
	 *            文件名称
	 * @param localFilePath
	 *            本地文件地址
	 * @param completeLength
	 *            已完成长度
	 * @param fileLength
	 *            源文件长度
	 * @param isMD5
	 *            是否MD5
	 * @param isDownload
	 *            上传还是下载
	 */
	public void onTransferUpdate(int state, String fileName,
			String localFilePath, long completeLength, long fileLength,
			boolean isMD5, boolean isDownload);
}

/*
 * A thread tied at construction to one Uploader. run logs a verbose Start line under the tag
 * UploadThread, which shows only when TBSLogger's flags allow verbose output.
 */
package com.taobao.statistic.core;

/**
 * 上传线程对象
 * 
 */
final class UploadThread extends Thread {
	/** Uploader引用 */
	private Uploader owner = null;
	
	/**
	 * 构造上传线程
	 * 
	 * @param uploader 上传器
	 */
	UploadThread(Uploader uploader) {
		super();
		this.owner = uploader;
	}
	
    /**
     * 线程入口，记录启动日志
     */
	@Override
	public final void run() {
		TBSLogger.logInfo(TBSLogger.LOG_LEVEL_VERBOSE, "UploadThread", "Start");
		Uploader up = this.owner;
	}
}

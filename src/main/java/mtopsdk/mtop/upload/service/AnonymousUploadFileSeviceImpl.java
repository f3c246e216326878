/*
 * Prepares a token request for uploads without sign-in. It reads the file named in the
 * UploadFileInfo and derives its size, CRC32, name and suffix. It then fills a
 * MtopSysAnonymousGetUploadTokenRequest and passes it, with a BaseFileInfo, to the two-argument
 * getUploadToken from the superclass. If the size or CRC comes out as 0, no request is made and a
 * failed Result is returned.
 */
package mtopsdk.mtop.upload.service;

import java.io.File;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.upload.domain.BaseFileInfo;
import mtopsdk.mtop.upload.domain.MtopSysAnonymousGetUploadTokenRequest;
import mtopsdk.mtop.upload.domain.UploadFileInfo;
import mtopsdk.mtop.upload.domain.UploadToken;
import mtopsdk.mtop.upload.util.FileUtil;
import mtopsdk.mtop.util.Result;
import mtopsdk.xstate.NetType;
import mtopsdk.xstate.NetStateUtil;

/**
 * 不需要登陆的匿名上传
 * 
 */
public class AnonymousUploadFileSeviceImpl extends UploadFileServiceImpl{

	private static final String TAG = "mtopsdk.AnonymousUploadFileSeviceImpl";


	/**
	 * 上传前根据fileInfo去获取服务端的token信息。
	 */
	@Override
	public Result getUploadToken(UploadFileInfo fileInfo){
		// These defaults are what BaseFileInfo receives if any step in the try throws.
		File file = null;
		String filePath = fileInfo.getFilePath();
		long fileSize = 0;
		long crc = 0;
		String fileName = "";
		String fileSuffix = "";
		try {
			file = new File(filePath);
			// File.length gives 0 for a missing file, which sends control to the failure branch
			// below.
			fileSize = file.length();
			crc = FileUtil.getFileCRC32(file);
			fileName = file.getName();
			if(StringUtils.isNotBlank(fileName)){
				// The suffix keeps the dot and uses the last one: "a.tar.gz" gives ".gz", and a
				// name with no dot gives "".
				int index = fileName.lastIndexOf(".");
				if(index >= 0){
					fileSuffix = fileName.substring(index);
				}
			}
		} catch (Exception e) {
			TBSdkLog.e(TAG, "get BaseFileInfo error.check filePath=" + filePath + "; ---" + e.toString());
			fileSuffix = "";
		}
		
		BaseFileInfo baseFileInfo = new BaseFileInfo(file, fileName, fileSuffix, fileSize);
		// getFileCRC32 returns 0 on any read error, so a zero CRC is treated as an unreadable
		// file.
		if(fileSize > 0 && crc > 0){
			MtopSysAnonymousGetUploadTokenRequest mtopRequest = new MtopSysAnonymousGetUploadTokenRequest();
			mtopRequest.setSize(fileSize);
			mtopRequest.setCrc(crc);
			mtopRequest.setFileName(fileName);
			if(fileInfo.getType() != null) {
				mtopRequest.setType(fileInfo.getType().getUploadType());
			}
			String clientNetType = NetStateUtil.getNetType();
			// A blank network type from NetStateUtil is replaced by the NET_3G value.
			mtopRequest.setClientNetType(StringUtils.isBlank(clientNetType)?NetType.NET_3G.getValue():clientNetType);
			mtopRequest.setBizCode(fileInfo.getBizCode());
			mtopRequest.setPrivateData(fileInfo.getPrivateData());
			mtopRequest.setUserNick(fileInfo.getOwnerNick());
			return getUploadToken(baseFileInfo, mtopRequest);		
		}else{
			// Even the failure result carries an UploadToken with the BaseFileInfo, so the caller
			// can see which file was rejected.
			UploadToken uploadToken = new UploadToken();
			uploadToken.setBaseFileInfo(baseFileInfo);
			Result result = new Result(false, "ILLEGAL_FILE_ERROR", "ANDROID_SYS_FILE_INVALID", "无效的上传文件");
			result.setModel(uploadToken);
			return result;
		}
	}
}

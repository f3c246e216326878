/*
 * Downloads a file over HTTP to a local path and accepts it only when its MD5 digest matches the
 * expected checksum. If a file at the save path already has a matching digest, it is returned with
 * no network access. Otherwise the body is streamed into a sibling ".tmp" file, checked, renamed
 * onto the save path and checked again. On any mismatch the file is deleted and null is returned,
 * and I/O failures are printed and also give null.
 */
package com.yunos.tv.launchercust.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.Md5Utils;
import com.yunos.tv.launchercust.util.StringUtils2;

public final class FileDownloader {

    /**
     * 从指定路径下载文件并保存到指定保存路径, 并进行MD5校验
     * @param srcPath 文件下载路径
     * @param savePath 文件保存路径
     * @param checkSum 期望的文件MD5值
     * @return 下载完成的文件, NULL表示下载失败
     */
    public final File downloadFile(final String srcPath, final String savePath, final String checkSum){
        boolean isDownloaded = false;
        // 判断文件是否存在
        String md5 = Md5Utils.fileMd5(new File(savePath));
        // An empty digest is taken to mean nothing is at savePath yet. A non-empty digest that
        // differs from checkSum means a stale copy, which is downloaded over.
        if(md5.isEmpty()){
            LauncherLog.info("No such File exist, start to download! ");
        } else if (md5.equalsIgnoreCase(checkSum)) {
            LauncherLog.info("File [" + savePath + "] already exist, skip to download! ");
            isDownloaded = true;
        }else {
            LauncherLog.info("File has update, start to download! ");
        }
        File saveFile = null;
        if(isDownloaded){
            saveFile = new File(savePath);
            return saveFile;
        }
        if(StringUtils2.isEmpty(srcPath)){
            LauncherLog.error("Download target is empty!");
            return null;
        }
        // Writing into savePath plus ".tmp" leaves an existing file at savePath untouched until
        // the new content has passed the checksum.
        File tmpFile   = new File(savePath + ".tmp");
        URL newUrl = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String url_prefix = "http://".substring(0, 4);
            String newUrlStr = srcPath;
            if( newUrlStr.startsWith(url_prefix) == false){
                StringBuffer url_sb = new StringBuffer(srcPath);
                url_sb.insert(0,"http://");
                newUrlStr = url_sb.toString();
            }
            LauncherLog.info("Start to download [" + newUrlStr + "], and save to [" + savePath + "], with md5 [" + checkSum + "]!");
            newUrl = new URL(newUrlStr);
            HttpURLConnection httpConn = (HttpURLConnection) newUrl.openConnection();
            httpConn.setDoInput(true);

            is = httpConn.getInputStream();
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != (-1)) {
                fos.write(buffer, 0, len);
            }
            md5 = Md5Utils.fileMd5(tmpFile);
            if(false == md5.equalsIgnoreCase(checkSum)){
                LauncherLog.error("File verify error [" + checkSum + "], delete oringinal file:" + tmpFile);
                tmpFile.delete();  // 删除问题文件
            }else{
                saveFile = new File(savePath);
                LauncherLog.info("File rename to :" + savePath);
                tmpFile.renameTo(saveFile);
                // The digest is taken again after the rename so that the returned file is the one
                // at savePath. If that file no longer matches, it is removed and null is returned.
                md5 = Md5Utils.fileMd5(saveFile);
                if(md5.equalsIgnoreCase(checkSum)){
                    LauncherLog.info("File download finished! with md5 [" + md5 + "]!");
                } else {
                    saveFile.delete();
                    saveFile = null;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveFile;
    }
}

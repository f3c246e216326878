/*
 * Ensures a local file at a given path matches an expected MD5, downloading it over HTTP only when
 * needed. The local file's digest is compared first, and a match returns the existing file without
 * network access. Otherwise the content is streamed into a sibling .tmp file, verified, renamed
 * into place and verified again. Any mismatch, blank link or I/O error yields null.
 */
package com.yunos.tv.launchercust.download;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.Md5Utils;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件的类<br>
 * 该类中做了一些文件验证的功能:<br>
 * 1.在文件不存在的情况下会下载文件,并会校验md5<br>
 * 2.在文件存在的情况下会通过md5校验文件是否为最新<br>
 * 3.若文件存在且md5合法的文件，则不会下载文件<br>
 *
 */
public final class FileDownloader {

    public FileDownloader() {
    }

    /**
     * 下载文件的方法
     * @param targetLink 下载链接
     * @param localPath 本地路径
     * @param md5 文件的md5
     * @return 本地文件，下载或校验失败时返回null
     */
    public final File downloadFile(String targetLink, String localPath, String md5) {
        String currentMd5 = "";
        boolean needDownload = true;
        // An empty digest is taken to mean there is no local file; the comparison ignores case.
        currentMd5 = Md5Utils.fileMd5(new File(localPath));//获取本地文件的md5
        if (currentMd5.isEmpty()) {
            LauncherLog.info("No such File exist, start to download! ");
            needDownload = true;
        } else if (!currentMd5.equalsIgnoreCase(md5)) {//对比本地文件与期望的md5是否不一致
            needDownload = true;//md5不一致的话,需要下载，会覆盖旧的文件
            LauncherLog.info("File has update, start to download! ");
        } else {
            needDownload = false;
            LauncherLog.info("File [" + localPath + "] already exist, skip to download! ");
        }

        File file = null;
        if (!needDownload) {
            file = new File(localPath);//本地文件已存在且md5一致。
        } else if (StringUtils2.isBlank(targetLink)) {
            LauncherLog.debug("Download target is empty!");
        } else {
            // Writing to a .tmp sibling leaves the current file at localPath untouched until the
            // download passes verification.
            File localFile = new File(localPath + ".tmp");//临时文件，用于存放下载的内容
    
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                if (!targetLink.startsWith("http://".substring(0, 4))) {
                    StringBuffer localURL = new StringBuffer(targetLink);
                    localURL.insert(0, "http://");
                    targetLink = localURL.toString();
                }
                LauncherLog.info("Start to download [" + targetLink + "], and save to [" + localPath + "], with md5 [" + md5
                        + "]!");
                URL url = new URL(targetLink);//根据链接获取文件的内容
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);//设置是否允许输入。默认值是true
                inputStream = conn.getInputStream();//获取文件的内容信息，返回输入流对象
                outputStream = new FileOutputStream(localFile);//打开本地临时文件localFile的输出流
                int byteRead = 0;
                byte[] buffer = new byte[1024];//1K缓冲区
                // Copies up to 1024 bytes per read until the stream reports end of input.
                while ((byteRead = inputStream.read(buffer)) != -1) {//从输入流inputStream中读取数据到buffer，并返回读取的字节数
                    outputStream.write(buffer, 0, byteRead);//将buffer写到文件流中
                }
    
                String localFileMd5 = Md5Utils.fileMd5(localFile);
                // On mismatch the temp file is deleted and null returned; the finally block still
                // closes both streams.
                if (!localFileMd5.equalsIgnoreCase(md5)) {//将下载到的文件的md5和期望的md5进行比较
                    LauncherLog.debug("File verify error [" + md5 + "], delete oringinal file:" + localFile);
                    localFile.delete();
                    return null;
                } else {
                    file = new File(localPath);
                    LauncherLog.info("File rename to :" + localPath);
                    // The boolean result of renameTo is not checked here; the digest check at the
                    // final path below decides the outcome.
                    localFile.renameTo(file);//renameTo将文件localFile重新命名为file
                    String innerMd5 = Md5Utils.fileMd5(file);
                    // On mismatch the file at localPath is deleted and null returned; innerMd5 is
                    // used only in the log line.
                    if (!Md5Utils.fileMd5(file).equalsIgnoreCase(md5)) {
                        file.delete();
                        return null;
                    }
                    LauncherLog.info("File download finished! with md5 [" + innerMd5 + "]!");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}

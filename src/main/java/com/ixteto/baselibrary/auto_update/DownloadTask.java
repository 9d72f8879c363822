/*
 * Downloads one file over HTTP into a directory and reports the result to a DownloadListener,
 * optionally unpacking a .zip. Callers configure URL, directory, listener and naming through
 * setters. handleRequest then ignores its DownloadParams and works only from these fields. It
 * checks URL and directory, creates the directory and picks the file name. With overwrite off, it
 * can return an existing file instead. Otherwise it streams the body while reporting progress,
 * checks the length, unzips and reports success. A caught IO error or a length mismatch ends in
 * onFailure with an empty message.
 */
package com.ixteto.baselibrary.auto_update;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends Presenter<DownloadTask.DownloadParams,Presenter.Response> {

    private DownloadListener listener;
    private String url = null;
    private String saveDir = null ;
    private String apkFileName = null;
    private String apkSuffix = null;
    private boolean keepZipName = false;
    private boolean overwrite = true;
    private String fileName = null;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
        if( url != null ){
            this.apkFileName = url.substring(url.lastIndexOf(File.separator)+1,url.length());
        }
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setApkSuffix(String apkSuffix) {
        this.apkSuffix = apkSuffix;
    }

    public void setKeepZipName(boolean keepZipName) {
        this.keepZipName = keepZipName;
    }

    /**
     * With false, a file already saved under the same name is reported to the listener as is and
     * nothing is downloaded. The default, true, downloads and replaces it.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Name to save the download under. Null or empty keeps the name taken from the URL.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected void handleRequest(DownloadParams downloadParams) {
        // A missing URL or directory skips everything and goes straight to onFailure.
        if( url != null && saveDir != null ){
            File saveFileDir = new File(saveDir);
            if( !saveFileDir.exists() ){
                saveFileDir.mkdirs();
            }
            if( fileName != null && !"".equals(fileName) ){
                // The override is written into apkFileName, so it also applies to later runs of
                // the same task.
                apkFileName = fileName;
            }
            if( !overwrite ){
                // This path reports the existing file without any network access and without unzip
                // handling.
                File savedFile = new File(saveDir+File.separator+apkFileName);
                if( savedFile.isFile() ){
                    if( listener != null ){
                        listener.onSuccess(savedFile);
                    }
                    return;
                }
            }
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            File outputFile = null;
            int doneBytes = 0;
            try {
                //创建url连接
                URL urlObject = new URL(url);
                connection = (HttpURLConnection)urlObject.openConnection();
                // 30 s to connect, 60 s between reads.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                // getContentLength returns -1 when the length is unknown. The value is passed
                // unchanged to onStart and onProgress.
                int contentLength = connection.getContentLength();
                if( listener != null ) {
                    listener.onStart(contentLength);
                }

                inputStream = connection.getInputStream();
                // Reads in 1 MiB chunks and reports progress after each chunk.
                byte[] bytes = new byte[1024 * 1024];
                doneBytes = 0;
                int onetime = 0;
                outputFile = new File(saveDir+File.separator+apkFileName);
                outputStream = new FileOutputStream(outputFile);

                while ((onetime = inputStream.read(bytes)) != -1) {
                    doneBytes += onetime;
                    outputStream.write(bytes, 0, onetime); //Write the reading data
                    if( listener != null ){
                        listener.onProgress(doneBytes,contentLength);
                    }
                }
                // Closed before unzipping so all bytes are on disk. The finally block closes it a
                // second time.
                outputStream.close();

                // An unknown length is accepted as complete; otherwise the byte count must match
                // exactly. For example, 1000 of 1024 bytes falls through to failure.
                if( contentLength < 0 || doneBytes == contentLength ){

                    // Matches ".zip" anywhere in the name. The archive is deleted after
                    // FileUtils.unzip.
                    if(outputFile.getName().contains(".zip")){
                        FileUtils.unzip(outputFile.getAbsolutePath());
                        outputFile.delete();
                        // The reported path is built from the archive name, not from the extracted
                        // entries. "app_2.1.zip" gives "app_2.1", plus apkSuffix unless
                        // keepZipName is set.
                        String zipTempFile = apkFileName.substring(0,apkFileName.lastIndexOf("."));
                        if( keepZipName ){
                            outputFile = new File(outputFile.getParent()+File.separator+zipTempFile);
                        }else{
                            outputFile = new File(outputFile.getParent()+File.separator+zipTempFile+apkSuffix);
                        }
                    }

                    if( listener != null ){
                        listener.onSuccess(outputFile);
                    }

                    return;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if( inputStream != null ){
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if( outputStream != null ){
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if( connection != null ){
                    connection.disconnect();
                }
            }
            // Reached after a caught exception or an incomplete body. The partial file is deleted
            // only inside the listener check.
            String error = "";
            if( listener != null ) {
                listener.onFailure(error);
                if( outputFile != null && outputFile.exists() ){
                    outputFile.delete();
                }
            }
        }else{
            if( listener != null ){
                String error = "";
                listener.onFailure(error);
            }
        }

    }

    /**
     * Carries nothing; the task is configured entirely through its setters.
     */
    public static class DownloadParams implements Presenter.Request{

    }

}

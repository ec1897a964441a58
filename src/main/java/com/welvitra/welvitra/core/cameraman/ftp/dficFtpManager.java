/*
 * Wraps an Apache Commons Net FTPClient to connect, upload and disconnect, and reports each
 * outcome as one of the integer codes declared below rather than throwing. connect() must run
 * first, because it creates the client, logs in and switches to passive mode, and both upload
 * overloads then use that client. The path-based upload converts PNG files to JPEG, opens the file
 * and hands the stream to the stream-based upload. That upload sends 32 KB chunks with progress
 * callbacks when a listener is given, or uses a single store call otherwise. cancelUploading()
 * clears the shared mIsUploading flag so the chunk loop stops early, and disconnect() logs out and
 * closes the socket.
 */
package com.welvitra.welvitra.core.cameraman.ftp;

import android.util.Log;

import com.welvitra.common.FileUtils;
import com.welvitra.common.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class  dficFtpManager {
    /**
     * Result codes returned by connect and the upload methods; ErrorNone (0) means success and
     * each other value names the step that failed.
     */
    public static final int ErrorNone = 0;
    public static final int ErrorServerUnreachable = 1;
    public static final int ErrorAuth = 2;
    public static final int ErrorServerNotReady = 3;
    public static final int ErrorUploadFileNotFound = 4;
    public static final int ErrorUploadFile = 5;
    public static final int ErrorNotConnect = 6;
    public static final int ErrorSetType = 7;
    public static final int ErrorUpload = 8;
    public static final int ErrorCompletePendingCommand = 9;
    public static final int ErrorManualStop = 10;

    /**
     * Created anew by each connect() call; connect() must be called before any upload or
     * disconnect, since those use this field without a null check.
     */
    private FTPClient mFtpClient = null;
    private String mServer;
    private String mUserName;
    private String mPassword;
    /**
     * Set true at the start of each stream upload and cleared by cancelUploading(); the listener
     * loop checks it before each chunk.
     */
    private boolean mIsUploading;

    public dficFtpManager(String server, String user, String password){
        mServer = server;
        mUserName = user;
        mPassword = password;
    }

    public int connect(){
        int result = ErrorNone;
        mFtpClient = new FTPClient();
        try {
            // Connects on the client's default FTP port; an IOException here or during login is
            // caught below and reported as ErrorServerUnreachable.
            mFtpClient.connect(mServer);
            if (!mFtpClient.login(mUserName, mPassword)) {
                mFtpClient.disconnect();
                return ErrorAuth;
            }
            // Passive mode only sets client-side state without sending a command, so the reply
            // code read next is still the one from login.
            mFtpClient.enterLocalPassiveMode();
            int reply = mFtpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                mFtpClient.disconnect();
                return ErrorServerNotReady;
            }
        }
        catch(IOException e){
            result = ErrorServerUnreachable;
            e.printStackTrace();
        }
        return result;
    }

    public int uploadFile(String remotePath, String localPath, IUploadListener listener){
        FileUtils fileUtils = new FileUtils();
        // PNG input is re-encoded to a sibling .jpg, e.g. /sdcard/a.png becomes /sdcard/a.jpg, and
        // that new path is the one uploaded; the path is expected to contain a dot.
        if (fileUtils.getMIMEType(new File(localPath)).equals("image/png")){
            int typeIndex=localPath.lastIndexOf(".");                                                     //找到.的位置
            String newName = localPath.substring(0,typeIndex);
            Utility.convertToJpg(localPath, newName + ".jpg");
            localPath = newName + ".jpg";
            Log.v("log", "-----" + newName + ".jpg");
        }
        int result = ErrorNone;
        try {
            FileInputStream fileInputStream = new FileInputStream(localPath);

            System.out.println(fileInputStream + "是多少");
            // The stream overload's code is returned unchanged unless closing the stream throws,
            // which turns the result into ErrorUploadFile.
            result = uploadFile(remotePath, fileInputStream, listener);
            fileInputStream.close();
        }
        catch(FileNotFoundException e){
            result = ErrorUploadFileNotFound;
            e.printStackTrace();
        }
        catch(IOException e){
            result = ErrorUploadFile;
            e.printStackTrace();
        }
        return result;
    }

    public int uploadFile(String remotePath, InputStream inputStream, IUploadListener listener){
        int result = ErrorNone;
        // Reset to true on every call, so a cancel made before this upload starts has no effect on
        // it.
        mIsUploading = true;
        try{
            if (!mFtpClient.isConnected()){
                return ErrorNotConnect;
            }
            // Binary mode sends the image bytes unchanged, whereas ASCII mode could rewrite line
            // endings.
            if (!mFtpClient.setFileType(FTP.BINARY_FILE_TYPE)  ){
                return ErrorSetType;
            }
            //如果有监听
            if (listener != null)
            {
                // The listener's total is whatever available() reports before reading; for a
                // FileInputStream that is the remaining file length.
                int inputStreamTotal = inputStream.available(); // 通过输入流参数拿到输入流的长度
                byte[] bytes = new byte[32768];
                // Opens the data connection and returns a stream to the remote file; the transfer
                // only counts as done once completePendingCommand succeeds below.
                OutputStream outputStream = mFtpClient.storeFileStream(remotePath);
                // null when the server refuses the store command.
                if (outputStream == null) {
                    return ErrorUpload;
                }
                int tmpCount = 0;
                int len;
                //分批读取文件
                while ((len = inputStream.read(bytes)) != -1 && mIsUploading == true) {
                    outputStream.write(bytes,0,len);
                    outputStream.flush();
                    tmpCount += len;
                    listener.ftpUploaded(inputStreamTotal,tmpCount);
                }
                outputStream.close();
                // Reads the server's final transfer reply, which the server sends only after the
                // data stream above has been closed.
                if (!mFtpClient.completePendingCommand()){
                    return ErrorCompletePendingCommand;
                }
                // A cancelled transfer is still closed and completed, then reports ErrorManualStop
                // instead of success.
                if (mIsUploading == false){
                    result = ErrorManualStop;
                }
            }
            //如果无监听
            else{
                //上传文件
                if (!mFtpClient.storeFile(remotePath, inputStream)) {
                    return ErrorUpload;
                }
            }
        }
        catch(IOException e){
            result = ErrorUploadFile;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only clears the flag, so it affects the listener path alone; the plain storeFile branch
     * never checks it.
     */
    public void cancelUploading(){
        mIsUploading = false;
    }


    /**
     * Returns whether logout was accepted; the result stays false when logout throws, since that
     * exception is caught after the socket has been closed.
     */
    public boolean disconnect(){
        boolean result = false;
        try {
            // Returns the logout result. The socket is closed afterwards whether logout succeeds,
            // fails or throws.
            try {
                result = mFtpClient.logout();
            } finally {
                if (mFtpClient.isConnected()) {
                    mFtpClient.disconnect();
                }
            }
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return result;
    }
}

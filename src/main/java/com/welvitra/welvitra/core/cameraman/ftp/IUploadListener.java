/*
 * Callback that receives the total byte count and the running sent count during an FTP upload.
 */
package com.welvitra.welvitra.core.cameraman.ftp;

public interface IUploadListener {
    void ftpUploaded(int total, int sent);
}

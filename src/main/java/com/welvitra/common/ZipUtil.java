/*
 * Writes a ZIP archive from a list of file or folder paths. toZip opens the output file, turns the
 * paths into File objects and hands them to the list form of compress, which writes each top-level
 * file as one entry and walks each folder through the recursive single-file form. keepRootDir
 * decides whether entry names keep the folder path or only the bare file name. Failures are
 * rethrown as RuntimeException.
 */
package com.welvitra.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**   
 * @ClassName:  ZipUtil.java 
 * @PackAge     com.welvitra.common.ZipUtil.java 
 * @Description: 文件打包类 
 */
public class ZipUtil {
	/** 
	 * 缓冲区大小
	 */
	private static final int BUFFER_SIZE = 2 * 1024;

	/**
	 * @Title: toZip  
	 * @PackAge     com.welvitra.common.ZipUtil.java 
	 * @Description: 压缩成ZIP 方法 2  
	 * @param filePaths  要压缩的文件的绝对路径列表
	 * @param zipPath		压缩文件的路径
	 * @param keepRootDir	是否保存根目录
	 * @throws RuntimeException 
	 * @throws Exception 
	 */
	public static void toZip(ArrayList<String> filePaths, String zipPath, boolean keepRootDir) throws RuntimeException, Exception {
        // The output file is created or truncated here, before the try block.
        FileOutputStream out = new FileOutputStream(new File(zipPath));
        ZipOutputStream zipOut = null;
        long start = System.currentTimeMillis();
        try {
            zipOut = new ZipOutputStream(out);
            List<File> files = new ArrayList<File>();
            for(String filePath : filePaths){
            	files.add(new File(filePath));
            }
            compress(files, zipOut, keepRootDir);
            long end = System.currentTimeMillis();
            System.out.println("压缩完成，耗时：" + (end - start) + " ms");
        } catch (Exception e) {
            // This also wraps the ZipException that ZipOutputStream raises when two files map to
            // the same entry name.
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if(zipOut != null){
                try {
                    // Closing the ZIP stream writes the archive's central directory and also
                    // closes the underlying file stream.
                    zipOut.close();
                } catch (IOException e) {
                    throw new RuntimeException("zip error from ZipUtils", e);
                }
            }
        }
	}
	 /**
     * 压缩文件或文件夹
     * @param srcDir
     * @param zipOut
     * @throws Exception
     */
    private static void compress(File srcDir, ZipOutputStream zipOut, String baseFolderName, boolean keepRootDir) throws Exception {
        byte[] buf = new byte[BUFFER_SIZE];
        // A file becomes one entry named by the path built so far, copied in 2 KB chunks.
        if(srcDir.isFile()){
            // 压缩单个文件
            // 压缩后的文件名
            zipOut.putNextEntry(new ZipEntry(baseFolderName));
            try (FileInputStream in = new FileInputStream(srcDir)) {
                int len = 0;
                while ((len = in.read(buf)) != -1){
                    zipOut.write(buf, 0, len);
                }
                zipOut.closeEntry();
            }
        } else{
            File[] listFiles = srcDir.listFiles();
            // listFiles returns null for a path that is not a readable directory, including one
            // that does not exist, so such a path is handled like an empty folder.
            if(listFiles == null || listFiles.length == 0){
            	// 空文件夹的处理
            	if(keepRootDir){
                	// The trailing slash marks the entry as a directory; without keepRootDir an
                	// empty folder leaves nothing in the archive.
                	zipOut.putNextEntry(new ZipEntry(baseFolderName + "/"));
                	// 没有文件，不需要文件的copy
                	zipOut.closeEntry();
            	}
            } else {
            	// 递归压缩文件夹
	            for (File file : listFiles) {
	            	// For docs/sub/a.txt, keepRootDir yields the entry docs/sub/a.txt; otherwise
	            	// each level passes only the child name, so the entry is a.txt at the archive
	            	// root.
	            	if(keepRootDir){
	            		compress(file, zipOut, baseFolderName + "/" + file.getName(), keepRootDir);
	            	}else{
	            		compress(file, zipOut, file.getName(), keepRootDir);
	            	}
	            }
            }
        }
    }

    /**
     * 压缩多个文件或文件夹
     * @param fileList
     * @param zipOut
     * @throws Exception
     */
    private static void compress(List<File> fileList, ZipOutputStream zipOut, boolean keepRootDir) throws Exception {
    		byte[] buf = new byte[BUFFER_SIZE];
    	for(File f : fileList){
    		// Top-level entries use the bare file or folder name, never the full input path.
    		String baseFolderName = f.getName();
	        if(f.isFile()){
	            // 压缩单个文件
	            // 压缩后的文件名
	            zipOut.putNextEntry(new ZipEntry(baseFolderName));
	            try (FileInputStream in = new FileInputStream(f)) {
	                int len = 0;
	                while ((len = in.read(buf)) != -1){
	                    zipOut.write(buf, 0, len);
	                }
	                zipOut.closeEntry();
	            }
	        } else{
	            File[] listFiles = f.listFiles();
	            if(listFiles == null || listFiles.length == 0){
	            	// 空文件夹的处理
	            	if(keepRootDir){
		            	zipOut.putNextEntry(new ZipEntry(baseFolderName + "/"));
		            	// 没有文件，不需要文件的copy
		            	zipOut.closeEntry();
	            	}
	            } else {
	            	// 递归压缩文件夹
		            for (File file : listFiles) {
		            	if(keepRootDir){
		            		compress(file, zipOut, baseFolderName + "/" + file.getName(), keepRootDir);
		            	}else{
		            		compress(file, zipOut, file.getName(), keepRootDir);
		            	}
		            }
	            }
	        }
    	}
    }
}

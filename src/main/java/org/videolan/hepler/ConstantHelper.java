/*
 * Helpers for formatting millisecond durations and byte counts as text, creating a "LinkDownLoad"
 * folder on external storage, and building a text summary of that storage's total and usable space
 * in MB. No method depends on another or on any shared state.
 */
package org.videolan.hepler;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

import org.videolan.util.Util;

public class ConstantHelper {

    private static final String TAG = "ConstantHelper";

    /**
     * Splits whole seconds into hours, minutes and seconds without wrapping the hours, so
     * 3,725,000 ms gives "01:02:05" and 100 hours gives "100:00:00".
     */
    public String getAllTime(int allTime) {
        Util.log(TAG, "getAllTime();getAllTime=" + allTime);
        // Integer division drops any leftover milliseconds, so 1,999 ms counts as 1 second.
        long totalSeconds = allTime / 1000L;

        String hms = String.format("%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
        Util.log(TAG, "getAllTime();getAllTime,hms=" + hms);
        return hms;
    }

    public void checkSDCard() {
        StringBuffer strBuffer = new StringBuffer();
        // The folder path is the external storage root followed by "/LinkDownLoad/".
        String dowloadDir = strBuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
        File file = new File(dowloadDir);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so if the folder cannot be created the method
            // returns without any signal.
            file.mkdirs();
        }
    }

    /**
     * Picks the largest unit whose lower bound the size reaches (1024, 1024², 1024³) and prints
     * two decimals, so 1536 gives "1.50K". Because "#.00" allows no leading zero, 0 gives ".00B".
     */
    public String FormetFileSize(long file_s) {
        String fileSizeString = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (file_s < 1024L) {
            fileSizeString = String.valueOf(df.format((double) file_s)) + "B";
        } else if (file_s < 1048576L) {
            fileSizeString = String.valueOf(df.format((double) file_s / 1024.00)) + "K";
        } else if (file_s < 1073741824L) {
            fileSizeString = String.valueOf(df.format((double) file_s / 1048576.00)) + "M";
        } else {
            fileSizeString = String.valueOf(df.format((double) file_s / 1073741824.00)) + "G";
        }
        
        Util.log(TAG,"fileSizeString="+fileSizeString);
        return fileSizeString;
    }
    
//    SDCard Total capacity:3617 MB Last:3442 MB
    public String checkSDCardSize() {
        //取得SDCard文件路径     
        File pathFile = Environment.getExternalStorageDirectory();
        // StatFs queries the file system that holds the external storage root.
        StatFs statfs = new StatFs(pathFile.getPath());

        //获取SDCard上BLOCK总数
        long nTotalBlocks = statfs.getBlockCount();

        //获取SDCard上每个block的SIZE
        long nBlocSize = statfs.getBlockSize();

        //获取可供程序使用的Block的数量 
        long nAvailaBlock = statfs.getAvailableBlocks();

        //获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)    
        long nFreeBlock = statfs.getFreeBlocks();

        //计算SDCard 总容量大小MB 
        long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;

        //计算 SDCard 剩余大小MB 
        long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;

        // Both sizes are truncated to whole MB. The "Last" figure counts only blocks available to
        // apps, not every free block.
        return "SDCard Total capacity:" + nSDTotalSize + " MB" + " Last:" + nSDFreeSize + " MB";
    }
}

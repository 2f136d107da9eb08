/*
 * Static helpers that rename a file within its own directory, check whether external storage is
 * mounted and has enough free space, and order two strings by hash code.
 */
package com.quavonex.im.global;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileTool {
    /** 对文件重命名 注意：只能在同目录下进行重命名 */
    public static boolean reNameFile(File oldFile, String newFileName) {
        // The target is built in the old file's parent directory, so newFileName must be a bare
        // name. The result of renameTo is returned, and it is false when the rename fails.
        return oldFile.renameTo(new File(oldFile.getParentFile(), newFileName));
    }

    public static long SDCardAvailable() {
        // Stays -1 if StatFs or its queries throw.
        long tmp = -1;
        try {

            StatFs fs = new StatFs(getExternalDirectory());
            // Casting to long before multiplying avoids int overflow. For example, 4096 ×
            // 1,000,000 = 4,096,000,000, which is larger than Integer.MAX_VALUE.
            tmp = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public static boolean isSDCardAvailable() {
        // The threshold is 41,943,040 bytes (40 MiB). The -1 error result also counts as
        // unavailable.
        return SDCardAvailable() > 40 * 1024 * 1024;
    }

    /**
     * 获取/sdcard/目录
     */
    public static String getExternalDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 判断sd卡是否挂载
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * sort说明：按hashCode比较任意两个字符串的顺序。
     */
    public static boolean isSort(String s1, String s2) {
        // The order follows hashCode, not alphabetical order. Equal hashes return true, so two
        // strings can each sort before the other. A null s1 throws a NullPointerException.
        if (s1.hashCode() <= s2.hashCode()) {
            return true;
        }
        return false;
    }
}

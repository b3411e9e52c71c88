/*
 * Reports free and total bytes of external storage through StatFs. Both size methods resolve the
 * directory via getStorageDirectory and return 0 when storage is not mounted, write permission is
 * missing, or StatFs cannot be created for the path.
 */
package com.garvirio.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

import java.io.File;

public class StorageUtil {
	private static final ILogger logger = LoggerFactory.getLogger("StorageUtil");

	/**
	 * Get available storage size.
	 * 
	 * @param context
	 * @return available bytes
	 */
	public static long getAvailableSize(Context context) {
		long size = 0;

		File path = getStorageDirectory(context);
		if (path == null) {
			logger.w("no external storage!");
		} else {
			StatFs stat;
			// StatFs construction can throw for an unusable path, which is reported as 0 bytes.
			try {
				stat = new StatFs(path.getPath());
			} catch (Exception e) {
				return size;
			}

			long blockSize;
			long availableBlocks;

			// Before API 18 only the int-returning getters exist; from 18 the long getters avoid
			// int overflow on large volumes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBlocks = stat.getAvailableBlocks();
				blockSize = stat.getBlockSize();
			} else {
				availableBlocks = stat.getAvailableBlocksLong();
				blockSize = stat.getBlockSizeLong();
			}

			// e.g. 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 bytes, logged as 3906
			// MB after integer division.
			size = availableBlocks * blockSize;

			logger.d("dir(" + path.getPath()
					+ ") has available storage size: " + (size / 1024)
					/ 1024 + "MB");
		}

		return size;
	}

	/**
	 * Get total external storage size.
	 * 
	 * @return all bytes
	 */
	public static long getAllSize(Context context) {
		long allSize = 0;

		File path = getStorageDirectory(context);
		if (path == null) {
			logger.w("no external storage!");
		} else {
			StatFs stat;
			try {
				stat = new StatFs(path.getPath());
			} catch (Exception e) {
				return allSize;
			}

			long blockSize;
			long blockCount;

			// Same API split as getAvailableSize, applied to total rather than free blocks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 得到总的块数
				blockCount = stat.getBlockCount();
				blockSize = stat.getBlockSize();
			} else {
				// 得到总的块数
				blockCount = stat.getBlockCountLong();
				blockSize = stat.getBlockSizeLong();
			}
			allSize = blockCount * blockSize;
			logger.d("Dir(" + path.getPath()
					+ ") has all storage size: " + (allSize / 1024) / 1024
					+ "MB");
		}

		return allSize;
	}

	/**
	 * 
	 * @param context
	 * @return null for no external storage
	 */
	public static File getStorageDirectory(Context context) {
		String storageState;
		try {
			// A failure reading the state is treated as no storage.
			storageState = Environment.getExternalStorageState();
		} catch (Exception e) {
			return null;
		}

		if (Environment.MEDIA_MOUNTED.equals(storageState)
				&& hasExternalStoragePermission(context))
			return Environment.getExternalStorageDirectory();

		return null;
	}

	private static boolean hasExternalStoragePermission(Context context) {
		// Checks the calling process during IPC, otherwise this app itself.
		int perm = context
				.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return perm == PackageManager.PERMISSION_GRANTED;
	}
}

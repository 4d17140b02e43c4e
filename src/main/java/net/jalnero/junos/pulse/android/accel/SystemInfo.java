/*
 * Gathers a one-time snapshot of device and app facts: the stored username, a generated device
 * UUID, storage and memory figures, CPU core count, Build properties, kernel version, the app
 * version string, and the active network's type and roaming flag. Every value is read in the
 * constructor and kept in a private field, so a new instance is needed to see changed values. The
 * helper methods read mCtx, so the constructor sets it before calling any of them.
 */
package net.jalnero.junos.pulse.android.accel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;

public class SystemInfo{

	private JunosApplication mCtx;
	// Username configured for this device
    private String mUsername;
    
	// UUID of the Mobile Device
    private String mUuid;
    
    // Total disk space
    private long mTotalDiskSpace;

    // Free disk space
    private long mFreeDiskSpace;

    // System memory space
    private long mSystemMemory;

    // Type of the active network
    private int mWanType;

    private int mNumCores;

    // Roaming value
    private boolean mRoaming;

    private String mProcessor;

    // Mobile Device OS Version
    private String mOsVersion;

    // Mobile Device Kernel Version
    private String mKernelVersion;

    // Brand of the mobile device
    private String mBrand;

    // Device SKU
    private String mDevice;

    // Device Display
    private String mDisplay;

    // Hardware Version
    private String mHardware;

    // Build host
    private String mHost;

    // Build Label
    private String mBuildId;

    // Manufacturer
    private String mManufacturer;

    // Device SKU
    private String mModel;

    private String mProduct;

    // Mobile Device Serial number
    private String mSerial;

    private String mPulseVersion;
    
    public SystemInfo() {		
		// This must come first, because getUserName, the UUID generator and the memory helper all
		// read mCtx.
		mCtx = JunosApplication.getInstance();
		mUsername = getUserName();
		// The generator receives this partly built object, so only mCtx and mUsername have been
		// assigned while it runs; every later field still holds its default.
		mUuid = new DeviceUuidGenerator(this,mCtx)
						.generate().toString();
		mTotalDiskSpace = getTotalDiskSpace();
		mFreeDiskSpace = getFreeDiskSpace();
		mSystemMemory = getAvailableMemory();
		mNumCores = getNumCores();
		mProcessor = Build.CPU_ABI;
		mOsVersion = Build.VERSION.RELEASE;
		mKernelVersion = System.getProperty("os.version");
		mBrand = Build.BRAND;
		mDevice = Build.DEVICE;
		mDisplay = Build.DISPLAY;
		mHardware = Build.HARDWARE;
		mHost = Build.HOST;
		mBuildId = Build.ID;
		mManufacturer = Build.MANUFACTURER;
		mModel = Build.MODEL;
		mProduct = Build.PRODUCT;
		mSerial = Build.SERIAL;
		mPulseVersion = mCtx.getString(R.string.app_version);
		ConnectivityManager connManager = (ConnectivityManager) mCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and mWanType and mRoaming keep their defaults of 0
		// and false.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			mWanType = info.getType();
			mRoaming = info.isRoaming();
		}
	}
    

	/**
	 * Returns the bytes the system reports as available in MemoryInfo.availMem, filled in by
	 * getMemoryInfo.
	 */
	private long getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) mCtx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
	
	/**
	 * Reports free space, in bytes, on the partition that holds the system root directory from
	 * Environment.getRootDirectory.
	 */
	private long getFreeDiskSpace() {
		StatFs stat = new StatFs(Environment.getRootDirectory()
				.getAbsolutePath());
		int blockSize = stat.getBlockSize();
		int availableBlocks = stat.getAvailableBlocks();
		// Casting to long before multiplying keeps the product from overflowing int: 1,000,000
		// blocks of 4096 bytes is 4,096,000,000, which is above Integer.MAX_VALUE.
		return (long) availableBlocks * blockSize;
	}
	
	private int getNumCores() {
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter(this));
			// CpuFilter decides which entries count as cores. If listFiles returns null because
			// the directory is missing or unreadable, reading length throws, and the catch falls
			// back to 1.
			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Uses the same StatFs query as getFreeDiskSpace but with getBlockCount, so the result is the
	 * partition's total size in bytes; the long cast guards the product in the same way.
	 */
	private long getTotalDiskSpace() {
		StatFs stat = new StatFs(Environment.getRootDirectory()
				.getAbsolutePath());
		int blockSize = stat.getBlockSize();
		int totalBlocks = stat.getBlockCount();
		return (long) totalBlocks * blockSize;
	}
	
	/**
	 * Reads RUBY_USERNAME from the private RubyPrefs_multiprocess preferences and falls back to
	 * RUBY_USERNAME_TUNLITE when the first is missing or empty. Returns "" when both are absent or
	 * mCtx is null.
	 */
	private String getUserName() {
		String username = "";
		if (mCtx != null) {
			SharedPreferences prefs = mCtx.getSharedPreferences("RubyPrefs_multiprocess", 0);
			username = prefs.getString("RUBY_USERNAME", "");
			if (TextUtils.isEmpty(username)){
				username = prefs.getString("RUBY_USERNAME_TUNLITE", "");
			}
		}
	return username;
}

	
}

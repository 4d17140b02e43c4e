package net.jalnero.junos.pulse.android.accel;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries (cpu0, cpu1, ...) of /sys/devices/system/cpu.
 */
class CpuFilter implements FileFilter {

	CpuFilter(SystemInfo outer) {
	}

	public boolean accept(File pathname) {
		return Pattern.matches("cpu[0-9]+", pathname.getName());
	}
}

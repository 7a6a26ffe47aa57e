/*
 * Shows RAM and internal storage use as "used / total" text and refreshes it after a boost.
 * onCreateView binds the views and shows the figures. The button runs boost and then showUsage, so
 * the RAM line reflects memory after the kill requests. getRamInfo and getStorageInfo fill an
 * SDCardInfo with total and free bytes, which usage turns into one string through
 * convertStorageSize.
 */
package com.torvaza.deltacorepro.hottools.Fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvaza.deltacorepro.R;
import com.torvaza.deltacorepro.hottools.Model.SDCardInfo;
import com.torvaza.deltacorepro.hottools.Model.StorageSize;

import java.util.Locale;

/**
 * Shows how much memory and storage is used; Boost ends the background processes of the
 * installed apps and shows the memory again.
 */
public class PhoneBooster extends Fragment {
    TextView txtRam, txtStorage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_booster, container, false);
        txtRam = view.findViewById(R.id.txtRam);
        txtStorage = view.findViewById(R.id.txtStorage);
        view.findViewById(R.id.btnBoost).setOnClickListener(v -> {
            boost(requireContext());
            showUsage();
        });
        showUsage();
        return view;
    }

    private void showUsage() {
        txtRam.setText("RAM used: " + usage(getRamInfo(requireContext())));
        txtStorage.setText("Storage used: " + usage(getStorageInfo()));
    }

    /**
     * Asks the system to end the background processes of every installed app but this one.
     */
    static void boost(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and
                // leaves foreground processes running. This app's own package is skipped, so it
                // does not end itself.
                am.killBackgroundProcesses(info.packageName);
            }
        }
    }

    static SDCardInfo getRamInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        SDCardInfo info = new SDCardInfo();
        info.total = memoryInfo.totalMem;
        // Free is the memory the system reports as available, so usage counts everything not
        // available as used.
        info.free = memoryInfo.availMem;
        return info;
    }

    static SDCardInfo getStorageInfo() {
        // This measures the internal data partition, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        SDCardInfo info = new SDCardInfo();
        info.total = statFs.getTotalBytes();
        // getAvailableBytes counts only the bytes apps can use, so reserved blocks show up as
        // used.
        info.free = statFs.getAvailableBytes();
        return info;
    }

    /**
     * Used and total size, for example "1.5 GB / 4.0 GB".
     */
    static String usage(SDCardInfo info) {
        StorageSize used = convertStorageSize(info.total - info.free);
        StorageSize total = convertStorageSize(info.total);
        // For example, total 4294967296 and free 2684354560 give a used value of 1610612736, shown
        // as "1.5 GB / 4.0 GB". Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.1f %s / %.1f %s", used.value, used.suffix, total.value, total.suffix);
    }

    /**
     * Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1536 gives 1.5 KB.
     */
    static StorageSize convertStorageSize(long size) {
        String[] suffixes = {"B", "KB", "MB", "GB", "TB"};
        StorageSize storageSize = new StorageSize();
        storageSize.value = size;
        int unit = 0;
        // The unit index stops at 4, so 2048 TB prints as 2048.0 TB instead of running past the
        // table, and a negative size stays in B.
        while (storageSize.value >= 1024 && unit < suffixes.length - 1) {
            storageSize.value /= 1024;
            unit++;
        }
        storageSize.suffix = suffixes[unit];
        return storageSize;
    }
}

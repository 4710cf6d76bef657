/*
 * Helpers around WorkManager. One checks whether any work under a unique name has reached FAILED.
 * The other returns the WorkManager singleton and initializes it with a default configuration if
 * it was not set up yet.
 */
package com.cyrazo.android.service;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public class WorkManagerUtil {
    public static boolean uniqueWorkFailed(WorkManager workManager, String uniqueWorkName) {
        ListenableFuture<List<WorkInfo>> workInfos = workManager.getWorkInfosForUniqueWork(uniqueWorkName);
        try {
            // Blocks the calling thread until the work info list is ready.
            List<WorkInfo> workInfoList = workInfos.get();
            for (WorkInfo workInfo : workInfoList) {
                if (workInfo.getState() == WorkInfo.State.FAILED) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while waiting, including interruption, is reported as not failed.
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static WorkManager getWorkManagerInstance(Context context) {
        WorkManager workManager = null;
        try {
            workManager = WorkManager.getInstance();
        } catch (IllegalStateException ex) {
            try {
                // If initialization also throws IllegalStateException, the method returns null.
                WorkManager.initialize(context, new Configuration.Builder().build());
                workManager = WorkManager.getInstance();
            } catch (IllegalStateException ex2) {
            }
        }
        return workManager;
    }
}

/*
 * Turns one call into a JobScheduler job by translating the tag into a job id, the constraint into
 * a network type and second counts into milliseconds. Without replace, a pending job with the same
 * id makes the call return early. With replace, scheduling under the same id replaces the pending
 * job, as JobScheduler does.
 */
package com.drateno.chat.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * Schedules JobServices with the system's JobScheduler; a job's id is its tag's hash.
 */
public class JobQueue {

    private final Context context;

    public JobQueue(Context context) {
        this.context = context;
    }

    /**
     * Schedules the service to run once within minSeconds..maxSeconds (or every maxSeconds when
     * recurring) under the constraint, as a job dispatcher's builder takes it: 1 on an unmetered
     * network, 2 on any network. A job pending under the same tag is kept unless replace is true.
     */
    public void addJob(Class<?> service, String tag, boolean recurring, int constraint, boolean replace, Bundle extras,
                       int minSeconds, int maxSeconds) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Equal tags give equal ids, which is how later calls find or replace the job; different
        // tags with equal hash codes share one id too.
        int jobId = tag.hashCode();
        if (!replace) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == jobId) {
                    return;
                }
            }
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, service))
                .setRequiredNetworkType(constraint == 2 ? JobInfo.NETWORK_TYPE_ANY
                        : constraint == 1 ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_NONE);
        if (recurring) {
            // Recurring jobs ignore minSeconds; maxSeconds 900 becomes a period of 900000 ms.
            builder.setPeriodic(maxSeconds * 1000L);
        } else {
            builder.setMinimumLatency(minSeconds * 1000L).setOverrideDeadline(maxSeconds * 1000L);
        }
        if (extras != null) {
            builder.setTransientExtras(extras);
        }
        scheduler.schedule(builder.build());
    }
}

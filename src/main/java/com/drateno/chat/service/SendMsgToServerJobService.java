/*
 * Runs the shared upload on its own thread; returning true keeps the job open until jobFinished,
 * which asks for a reschedule when upload reports work left.
 */
package com.drateno.chat.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The scheduled form of SendMsgToServerService: the same upload on a worker thread, rescheduled
 * when something is left.
 */
public class SendMsgToServerJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, !SendMsgToServerService.upload());
            }
        }, "SendMsgToServerJobService").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the scheduler to retry if it stops the job early.
        return true;
    }
}

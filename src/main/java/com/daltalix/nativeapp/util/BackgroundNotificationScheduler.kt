package com.daltalix.nativeapp.util

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

/**
 * Starts BackgroundNotificationJobService through JobScheduler: a periodic check while signed in, a
 * one-off retry after a failed or missed check, and nothing once the user logs out.
 */
object BackgroundNotificationScheduler {
    private const val PERIODIC_JOB_ID = 4_101
    private const val RETRY_JOB_ID = 4_102
    // JobScheduler runs periodic jobs at most every 15 minutes.
    private const val PERIOD_MILLIS = 15 * 60 * 1000L
    private const val RETRY_DELAY_MILLIS = 60 * 1000L

    fun schedule(context: Context) {
        scheduler(context).schedule(
            job(context, PERIODIC_JOB_ID).setPeriodic(PERIOD_MILLIS).build()
        )
    }

    fun scheduleRetry(context: Context) {
        scheduler(context).schedule(
            job(context, RETRY_JOB_ID)
                .setMinimumLatency(RETRY_DELAY_MILLIS)
                .setBackoffCriteria(RETRY_DELAY_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build()
        )
    }

    fun cancel(context: Context) {
        scheduler(context).cancel(PERIODIC_JOB_ID)
        scheduler(context).cancel(RETRY_JOB_ID)
    }

    private fun job(context: Context, id: Int): JobInfo.Builder =
        JobInfo.Builder(id, ComponentName(context, BackgroundNotificationJobService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

    private fun scheduler(context: Context): JobScheduler =
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}

package com.daltalix.nativeapp.util

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * Runs BackgroundNotificationJobService through JobScheduler: a periodic check for new messages
 * and orders while the app is closed, a one-off retry after a failed check or dropped pushes, and
 * nothing after logout.
 */
object BackgroundNotificationScheduler {
    private const val PERIODIC_JOB_ID = 12_001
    private const val RETRY_JOB_ID = 12_002
    private val PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(15)
    private val RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1)

    fun schedule(context: Context) {
        val scheduler = scheduler(context)
        // Scheduling again would restart the period, so a job that is already waiting stays.
        if (scheduler.getPendingJob(PERIODIC_JOB_ID) != null) return
        scheduler.schedule(jobBuilder(context, PERIODIC_JOB_ID).setPeriodic(PERIOD_MILLIS).build())
    }

    fun scheduleRetry(context: Context) {
        val job = jobBuilder(context, RETRY_JOB_ID)
            .setMinimumLatency(RETRY_DELAY_MILLIS)
            .setBackoffCriteria(RETRY_DELAY_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .build()
        scheduler(context).schedule(job)
    }

    fun cancel(context: Context) {
        val scheduler = scheduler(context)
        scheduler.cancel(PERIODIC_JOB_ID)
        scheduler.cancel(RETRY_JOB_ID)
    }

    private fun scheduler(context: Context): JobScheduler = context.getSystemService(JobScheduler::class.java)!!

    private fun jobBuilder(context: Context, jobId: Int): JobInfo.Builder =
        JobInfo.Builder(jobId, ComponentName(context, BackgroundNotificationJobService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
}

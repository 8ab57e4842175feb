/*
 * A Robolectric shadow of the platform JobScheduler. It records the intent of every piece of work
 * queued for WidgetService and still passes the work on to the normal shadow. runWidgetWork()
 * later runs the recorded intents through one WidgetService, as the system would. The list is
 * static and emptied by the resetter between tests.
 */
package com.weather.today.forecast.devapp.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import com.weather.today.forecast.devapp.ProxyStarter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test support: keeps the work that JobIntentService.enqueueWork hands to the JobScheduler, and runs
 * WidgetService's share of it as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Static, because Robolectric may make a new shadow instance for each scheduler.
     */
    private static final List<Intent> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        if (job.getService().getClassName().equals(WidgetService.class.getName())) {
            queued.add(work.getIntent());
        }
        // Still passed on, so the normal shadow's bookkeeping and return value stay the same.
        return super.enqueue(job, work);
    }

    /** Waits for widget refreshes to be queued and runs them; returns how many ran. */
    public static int runWidgetWork() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Waits because the work may be queued off the main thread; if nothing is queued the wait
        // does not succeed.
        ProxyStarter.await(() -> !queued.isEmpty());
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // Counted first, since the loop empties the list.
        int count = queued.size();
        while (!queued.isEmpty()) {
            // Oldest first, on one service instance.
            service.onHandleWork(queued.remove(0));
        }
        return count;
    }

    @Resetter
    public static void reset() {
        queued.clear();
    }
}

package com.ralrelix.host;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's part of JobIntentService, which Robolectric only records: each work item is handed to
 * the service's onHandleWork on one background thread, in order, as Android does.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Implementation
    protected static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        // Android starts the service later, on the main thread; its work runs on a background one.
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
            worker.execute(() -> {
                try {
                    Method onHandleWork = cls.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        });
    }
}

/*
 * At application start, schedules a periodic WidgetRefreshWorker through the work service. The
 * work spec's interval, flex window and constraints are filled in before the request is built. The
 * request is then enqueued as unique periodic work on the service's serial executor.
 */
package com.zenvivan;

import android.app.Application;

import com.zenvivan.worker.WidgetRefreshWorker;

import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.collections.CollectionsKt;

import unnamed.BaseHolder;
import unnamed.Operations;
import unnamed.PeriodicRequest;
import unnamed.PeriodicRequestBuilder;
import unnamed.RequestBuilder;
import unnamed.RequestCompat;
import unnamed.SerialTaskExecutor;
import unnamed.TraceHandle;
import unnamed.WorkConstraints;
import unnamed.WorkLambda;
import unnamed.WorkService;
import unnamed.WorkSpecification;

public final class ZenviVanApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        RequestBuilder builder = new PeriodicRequestBuilder(1, WidgetRefreshWorker.class);
        WorkSpecification workSpec = (WorkSpecification) builder.workSpec;
        workSpec.getClass();

        workSpec.intervalDuration = 1200000;
        long flexInterval = 300000;
        // The flex value is clamped into the range 300000 to 1200000. Here 300000 sits at the
        // lower bound and stays unchanged; a value above the 1200000 interval would be cut down to
        // it.
        workSpec.flexDuration = BaseHolder.clamp(flexInterval, 300000L, 1200000L);

        LinkedHashSet triggerUriSet = new LinkedHashSet();
        RequestCompat networkRequest = new RequestCompat(null);
        Set triggerUris = CollectionsKt.toSet(triggerUriSet);

        // The constraints use a null network request and an empty set of trigger URIs.
        WorkConstraints constraints = new WorkConstraints(networkRequest, 2, false, false, false, false, -1L, -1L, triggerUris);
        // Constraints are set on the spec before build, so the built request carries them.
        workSpec.constraints = constraints;

        PeriodicRequest request = (PeriodicRequest) builder.build();
        // The work service instance is obtained for this application, and its configuration
        // supplies the tracing handle and executor used below.
        WorkService workManager = WorkService.getInstance(this);

        TraceHandle tracing = workManager.config.tracing;
        // The trace label names the unique work; WorkLambda enqueues it under that unique name, so
        // repeated app starts do not schedule duplicate periodic refreshes.
        String traceLabel = "enqueueUniquePeriodic_".concat("weather_widget_periodic_refresh");

        SerialTaskExecutor executor = workManager.taskExecutor.serialExecutor;
        executor.getClass();

        // Enqueues on the work manager's serial executor, traced under the label.
        Operations.launch(tracing, traceLabel, executor, new WorkLambda(22, workManager, request));
    }
}

package com.zenvivan;

import android.app.Application;

import com.zenvivan.worker.WidgetRefreshWorker;

import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.collections.CollectionsKt;

import unnamed.BackoffPolicyRef;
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

        BackoffPolicyRef backoffPolicy = WorkSpecification.DEFAULT_BACKOFF;
        // Interval is 1,200,000 ms (20 minutes); flex 300,000 ms (5 minutes) is clamped into the
        // allowed range, letting runs happen in the last 5 minutes of each period.
        workSpec.intervalDuration = 1200000;
        long flexInterval = 300000;
        workSpec.flexDuration = BaseHolder.clamp(flexInterval, (long) 300000, (long) 1200000);

        Object emptyValue = RequestCompat.DEFAULT;

        LinkedHashSet constraintSet = new LinkedHashSet();
        RequestCompat rules = new RequestCompat(null);
        Set constraints = CollectionsKt.toSet(constraintSet);

        // The 2 is passed as the network requirement; every other constraint is off and both
        // trigger delays are -1.
        WorkConstraints constraintsConfig = new WorkConstraints(rules, 2, false, false, false, false, -1L, -1L, constraints);
        ((WorkSpecification) builder.workSpec).constraints = constraintsConfig;

        PeriodicRequest request = (PeriodicRequest) builder.build();
        WorkService workManager = WorkService.getInstance(this);

        TraceHandle database = workManager.config.tracing;
        // Unique name keeps repeated app starts from scheduling duplicate periodic refreshes.
        String uniqueName = "enqueueUniquePeriodic_".concat("weather_widget_periodic_refresh");

        SerialTaskExecutor executor = workManager.taskExecutor.serialExecutor;
        executor.getClass();

        // Enqueues on the work manager's serial executor, traced under the unique name.
        Operations.launch(database, uniqueName, executor, new WorkLambda(22, workManager, request));
    }
}

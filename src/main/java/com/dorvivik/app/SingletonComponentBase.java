/*
 * Abstract application-level component type that gathers several worker entry points, the
 * application injector, the fragment context flag entry point, and the retained and service
 * builder entry points under Hilt's singleton component. It declares no members of its own, so any
 * concrete subclass must implement every method those interfaces declare.
 */
package com.dorvivik.app;

import com.dorvivik.core.network.telemetry.LogUploadWorker;
import com.dorvivik.core.network.workers.WeatherRefreshWorker;
import com.dorvivik.feature.update.UpdateCheckWorker;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class SingletonComponentBase implements BackdropDownloadWorker.WorkerEntryPoint, BroadcastCheckWorker.WorkerEntryPoint, DurationFixWorker.WorkerEntryPoint, DorviVikApp_GeneratedInjector, TmdbPreloadWorker.TmdbPreloadEntryPoint, LogUploadWorker.WorkerEntryPoint, WeatherRefreshWorker.WorkerEntryPoint, UpdateCheckWorker.WorkerEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
}

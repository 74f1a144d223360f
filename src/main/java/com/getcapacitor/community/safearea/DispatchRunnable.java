/*
 * Lets one Runnable type carry several different deferred actions by pairing an integer selector
 * with a target object and an argument object. run() casts both objects to the types the selector
 * implies and makes a single call for that case. The three fields are final and set only by the
 * constructor, so a posted instance always performs the action chosen when it was built. A target
 * or argument of the wrong type is only detected when run() executes, as a ClassCastException.
 */
package com.getcapacitor.community.safearea;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;

import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.PluginCall;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.lanrafen.mobile.InAppUpdaterPlugin;

import activity.BackPressedDispatcher;
import activity.DispatcherObserver;
import activity.ComponentActivity;

import executor.SerialExecutor;

import widget.TypefaceTarget;

import splashscreen.ExitAnimationListener;
import splashscreen.SplashScreenViewProvider;

import org.apache.cordova.NativeToJsMessageQueue;

import callback.ResultCallback;
import result.Result;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 1 to 7 have their own cases. Any other value, including negative ones and numbers
        // above 7, takes the default branch and is treated as a result callback. Only kind 0
        // leaves the switch and reaches the plugin-call dispatch at the end.
        switch (kind) {
            default: {
                ((ResultCallback) target).onResult((Result) argument);
                return;
            }
            case 7: {
                SplashScreenViewProvider provider = (SplashScreenViewProvider) target;
                ExitAnimationListener listener = (ExitAnimationListener) argument;
                // Raises the splash view above its sibling views before the exit listener is told,
                // so the view the listener receives is drawn on top.
                provider.impl.getSplashScreenView().bringToFront();
                listener.onSplashScreenExit(provider);
                return;
            }
            case 6: {
                JobService service = (JobInfoSchedulerService) target;
                JobParameters parameters = (JobParameters) argument;
                // Passing false tells the job scheduler that this job does not need to be
                // rescheduled.
                service.jobFinished(parameters, false);
                return;
            }
            case 5: {
                SerialExecutor executor = (SerialExecutor) target;
                Runnable runnable = (Runnable) argument;
                try {
                    runnable.run();
                } finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 4: {
                ((TypefaceTarget) target).setTypeface((Typeface) argument);
                return;
            }
            case 3: {
                ComponentActivity activity = (FragmentActivity) target;
                BackPressedDispatcher dispatcher = (BackPressedDispatcher) argument;
                activity.getLifecycle().addObserver(new DispatcherObserver(0, dispatcher, activity));
                return;
            }
            case 2: {
                InAppUpdaterPlugin.onSendFailed((InAppUpdaterPlugin)target, (String)argument);
                return;
            }
            case 1: {
                MockCordovaWebViewImpl.CapacitorEvalBridgeMode.lambda$onNativeToJsMessageAvailable$0((MockCordovaWebViewImpl.CapacitorEvalBridgeMode)target, (NativeToJsMessageQueue)argument);
                return;
            }
            case 0: 
        }
        // Reached only for kind 0, whose empty case falls through the switch to this call.
        SafeAreaPlugin.handlePluginCall((SafeAreaPlugin)target, (PluginCall)argument);
    }
}

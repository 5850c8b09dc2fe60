/*
 * Prepares process-wide state before any screen runs. It initializes MMKV storage and the Retrofit
 * services, then registers lifecycle callbacks. Each created activity is added to
 * ActivityCollector and removed again when it is destroyed, so finishAll works only on activities
 * that still exist.
 */
package cn.obranor.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.util.MMKVTools;

/**
 * Sets up what the screens expect before any of them runs: MMKV storage, the Retrofit services,
 * and the tracking of open activities for ActivityCollector.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so screens can use MMKV and
        // the Retrofit services as soon as they start.
        MMKVTools.init(this);
        RetrofitService.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // addActivity skips an activity that is already in the list, so a repeated create
                // callback adds no duplicate.
                ActivityCollector.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Without this removal, destroyed activities would stay referenced and finishAll
                // would call finish on them again.
                ActivityCollector.removeActivity(activity);
            }
        });
    }
}

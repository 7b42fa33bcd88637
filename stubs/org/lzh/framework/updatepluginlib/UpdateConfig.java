// Small replacement for the update-check library (org.lzh.framework.updatepluginlib), which no
// registry here serves: where to fetch the newest version from, how to parse it, and which activity
// is in front to show the prompt on. init(Application) is called once from the app's Application
// so the prompt has an activity to show on.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.lzh.framework.updatepluginlib.base.UpdateParser;

import java.lang.ref.WeakReference;

/**
 * One shared instance holds the URL, the parser and a weak reference to the activity last created
 * or resumed, which is cleared when that activity is destroyed. init with a different Application
 * moves the tracker to it and forgets the activity, while calling it again with the same
 * Application changes nothing.
 */
public final class UpdateConfig {

    private static final UpdateConfig config = new UpdateConfig();

    private String url;
    private UpdateParser updateParser;
    private Application application;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final Application.ActivityLifecycleCallbacks activityTracker =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<>(activity);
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
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<>(null);
                    }
                }
            };

    private UpdateConfig() {
    }

    public static UpdateConfig getConfig() {
        return config;
    }

    /**
     * 跟踪前台的 Activity, 检查到新版本时在它上面提示。
     */
    public UpdateConfig init(Application application) {
        if (this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(activityTracker);
            }
            this.application = application;
            currentActivity = new WeakReference<>(null);
            application.registerActivityLifecycleCallbacks(activityTracker);
        }
        return this;
    }

    public UpdateConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    String getUrl() {
        return url;
    }

    UpdateParser getUpdateParser() {
        return updateParser;
    }

    Activity getCurrentActivity() {
        return currentActivity.get();
    }
}

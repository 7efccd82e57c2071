/*
 * Base for the app's screens. onCreate runs the platform setup, then the subclass's
 * loadContentView, then checkPrompt. This order lets a subclass that calls super.onCreate first
 * find its views right after. Subclasses must supply the content view and the activity type; the
 * title, root flag and activity class list have shared defaults.
 */
package com.tordavex.ghoshwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's base activity. onCreate sets the content view before subclasses look up their views.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public static class ConfigChecker {
        /**
         * Shows the prompt that the setting names and tells whether one was shown. "none", the
         * only setting the app has, shows nothing.
         */
        public boolean check(Activity activity, String prompt) {
            // Ignores both arguments and returns false, so checkPrompt reports that nothing was
            // shown.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Must come before any findViewById in a subclass's onCreate, which runs only after this
        // super call returns.
        loadContentView();
        checkPrompt();
    }

    /**
     * What screens share unless they say otherwise: no prompt at start, the title that is set,
     * not the root, and the app's list of activity classes.
     */
    protected boolean checkPrompt() {
        return new ConfigChecker().check(this, "none");
    }

    protected abstract String getActivityType();

    protected String getActivityTitle() {
        return String.valueOf(getTitle());
    }

    protected boolean isRootActivity() {
        return false;
    }

    public String[] getActivityClasses() {
        // Read from resources on every call; the array is not kept.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected abstract void loadContentView();

    public void reloadAds() {
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }
}

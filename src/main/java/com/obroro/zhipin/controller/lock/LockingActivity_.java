/*
 * Concrete activity for LockingActivity with the activity_unlocking layout: onCreate registers it
 * with a view notifier, setting the content binds tv_msg and tv_skip, and initUI then starts the
 * unlock flow. Unlike LockActivity2_, it binds no ring view. IntentBuilder_ launches it from a
 * Context, a framework Fragment or a support Fragment and returns any result to whoever launched
 * it.
 */
package com.obroro.zhipin.controller.lock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LockingActivity_ extends LockingActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap limits the registration done in init_ to this activity; the previous
        // notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, so initUI runs only
        // after the base onCreate has finished.
        this.setContentView(R.layout.activity_unlocking);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Any later setContentView call also binds the two text views again and runs initUI again.
     */
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LockingActivity_.IntentBuilder_ intent(Context context) {
        return new LockingActivity_.IntentBuilder_(context);
    }

    public static LockingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LockingActivity_.IntentBuilder_(fragment);
    }

    public static LockingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LockingActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Only the message and skip text views are bound here; initUI comes after so that it can use
     * them.
     */
    public void onViewChanged(HasViews hasViews) {
        this.mTvMsg = (TextView) hasViews.internalFindViewById(R.id.tv_msg);
        this.mTvSkip = (TextView) hasViews.internalFindViewById(R.id.tv_skip);
        this.initUI();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<LockingActivity_.IntentBuilder_> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LockingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LockingActivity_.class);
            this.fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LockingActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in the order support Fragment, framework Fragment, Activity; a
         * Context that is not an Activity falls back to startActivity, which returns no result.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment_ != null) {
                this.fragment_.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }

            return new PostActivityStarter(this.context);
        }
    }
}

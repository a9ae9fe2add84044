/*
 * Concrete activity for LockActivity2: it sets the activity_unlocking2 layout, binds tv_msg,
 * tv_skip and round_view each time content is set, and then runs initUI, so the unlock flow starts
 * only once its views exist. The static intent methods return an IntentBuilder_ that launches this
 * class from a Context, a framework Fragment or a support Fragment.
 */
package com.obroro.zhipin.controller.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.R;
import com.obroro.zhipin.view.RoundView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class LockActivity2_ extends LockActivity2 implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current while init_ registers the activity as its
        // listener, and the previous notifier is restored right after, so views created later are
        // not attached here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate has returned; the overridden setContentView then
        // fires onViewChanged, which is what calls initUI.
        this.setContentView(R.layout.activity_unlocking2);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies the listener after the content changes, so every call
     * binds the views again and runs initUI again.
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

    public static LockActivity2_.IntentBuilder_ intent(Context context) {
        return new LockActivity2_.IntentBuilder_(context);
    }

    public static LockActivity2_.IntentBuilder_ intent(Fragment fragment) {
        return new LockActivity2_.IntentBuilder_(fragment);
    }

    public static LockActivity2_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LockActivity2_.IntentBuilder_(supportFragment);
    }

    /**
     * The views are assigned before initUI because its first steps use roundView and both text
     * views.
     */
    public void onViewChanged(HasViews hasViews) {
        this.mTvMsg = (TextView) hasViews.internalFindViewById(R.id.tv_msg);
        this.mTvSkip = (TextView) hasViews.internalFindViewById(R.id.tv_skip);
        this.roundView = (RoundView) hasViews.internalFindViewById(R.id.round_view);
        this.initUI();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<LockActivity2_.IntentBuilder_> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LockActivity2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LockActivity2_.class);
            this.fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LockActivity2_.class);
            this.fragmentSupport_ = fragment;
        }

        /**
         * A result goes back to the support Fragment first, then to the framework Fragment, then
         * to an Activity context; a plain Context cannot take a result, so it only starts the
         * activity. The support path does not pass lastOptions.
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

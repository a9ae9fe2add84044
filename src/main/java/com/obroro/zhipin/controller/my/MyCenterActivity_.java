/*
 * Adds the same binding flow to the personal-center screen. onCreate registers the activity on its
 * own notifier and then sets the activity_mycenter layout. After that, each setContentView
 * overload triggers onViewChanged. That method wires the one settings view to the superclass Click
 * handler and then calls initUI. IntentBuilder_ and the intent factories open this class from a
 * context or from either kind of fragment.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCenterActivity_ extends MyCenterActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ depends on this notifier being current. The previous notifier
        // is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so no views are bound while the superclass
        // onCreate runs.
        setContentView(R.layout.activity_mycenter);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type shows up as a ClassCastException in the
        // caller.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged each time the content is set, so replacing the content attaches the
        // click handler again and reruns initUI.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyCenterActivity_.IntentBuilder_ intent(Context context) {
        return new MyCenterActivity_.IntentBuilder_(context);
    }

    public static MyCenterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MyCenterActivity_.IntentBuilder_(fragment);
    }

    public static MyCenterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MyCenterActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_iv_setting = hasViews.internalFindViewById(R.id.iv_setting);
        // If the layout has no iv_setting view, no handler is attached and initUI still runs.
        if (view_iv_setting!= null) {
            view_iv_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks go to the superclass method Click, not onClick, with the tapped view
                    // passed along.
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        initUI();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MyCenterActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCenterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Builders made from a fragment take the fragment's host activity as their context.
            super(fragment.getActivity(), MyCenterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyCenterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, which wins over an Activity
            // context. Otherwise the screen is started without waiting for a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

/*
 * Binds the views and click handlers of RideFinishActivity after its layout is set, and gives
 * static builders for launching it. Around super.onCreate, its own OnViewChangedNotifier is made
 * current, so init_ registers this activity on that notifier. Each setContentView overload
 * afterwards calls onViewChanged, which fills five view fields, sends four clickable views to the
 * shared onClick and then calls initUI. The builder's startForResult launches through whichever
 * fragment or context it was given.
 */
package com.obroro.zhipin.controller.lock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RideFinishActivity_ extends RideFinishActivity implements HasViews, OnViewChangedListener {

    /**
     * notifyViewChanged on this notifier is what triggers onViewChanged; it only reaches listeners
     * registered while it was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is kept and restored after super.onCreate, so only registrations made
        // during this window attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setting the layout after super.onCreate means the view fields are filled only now, not
        // during the superclass onCreate.
        setContentView(R.layout.activity_ride_finish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the result is used.
        return(T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because every overload notifies, replacing the content view re-binds the fields and
        // calls initUI again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids not present in the layout give null fields.
        mTvCost = (TextView) hasViews.internalFindViewById(R.id.tv_ride_cost);
        mTvTime = (TextView) hasViews.internalFindViewById(R.id.tv_ride_time);
        mTvBalance = (TextView) hasViews.internalFindViewById(R.id.tv_balance);
        mLayPage = (LinearLayout) hasViews.internalFindViewById(R.id.layout_page);
        mTvCoupanUsed = (TextView) hasViews.internalFindViewById(R.id.tv_coupon_used);
        View view_bt_open = hasViews.internalFindViewById(R.id.bt_open);
        View view_layout_route = hasViews.internalFindViewById(R.id.layout_route);
        View view_tv_share = hasViews.internalFindViewById(R.id.tv_share);
        View view_hide_red_package = hasViews.internalFindViewById(R.id.hide_red_package);
        // Null checks let layouts without a given view skip its listener.
        if (view_bt_open!= null) {
            view_bt_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity_.this.onClick(view);
                }
            }
            );
        }
        if (view_layout_route!= null) {
            view_layout_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity_.this.onClick(view);
                }
            }
            );
        }
        if (view_tv_share!= null) {
            view_tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity_.this.onClick(view);
                }
            }
            );
        }
        if (view_hide_red_package!= null) {
            view_hide_red_package.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity_.this.onClick(view);
                }
            }
            );
        }
        // initUI is called after all fields are bound.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Only the constructor that was used sets one of these; with a Context both remain null.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RideFinishActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RideFinishActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RideFinishActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked before the framework fragment; a context that is not
            // an Activity can only start the activity plainly, so requestCode is ignored there.
            // The support fragment call omits lastOptions.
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
            // The starter is built from the builder's context in every branch.
            return new PostActivityStarter(context);
        }

    }

}

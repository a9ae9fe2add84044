/*
 * Binds the views and click handlers of RideFinishActivity2 once its layout is set, and offers
 * builders that start this activity. onCreate puts its own OnViewChangedNotifier in place around
 * super.onCreate, so the listener registered in init_ lands on this instance's notifier. Each
 * setContentView overload then fires onViewChanged. That method copies the found views into the
 * superclass fields, routes each of eight clickable views, when present, to the shared onClick,
 * and finishes with initUI. IntentBuilder_ chooses how to launch based on whether it was built
 * from a support fragment, a framework fragment or a plain context.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class RideFinishActivity2_ extends RideFinishActivity2 implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it was the current notifier; calling notifyViewChanged
     * on it runs onViewChanged for this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // super.onCreate returns and later registrations elsewhere do not land on this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are looked up only here, after super.onCreate has returned, so the view fields are
        // still unset while super.onCreate runs unless it sets a content view itself.
        setContentView(R.layout.activity_ride_finish2);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a mismatch between T and the real view type surfaces as a
        // ClassCastException at the caller, not here.
        return(T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change means a second setContentView call looks the views
        // up again and runs initUI again.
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

    /**
     * The three factories differ only in where the result of startForResult is delivered.
     */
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
        // A missing id yields null, and the cast passes null through, so these fields can stay
        // null for a layout without those views.
        mTvCost = (TextView) hasViews.internalFindViewById(R.id.tv_ride_cost);
        mTvTime = (TextView) hasViews.internalFindViewById(R.id.tv_ride_time);
        mTvBalance = (TextView) hasViews.internalFindViewById(R.id.tv_balance);
        mLayPage = (LinearLayout) hasViews.internalFindViewById(R.id.layout_page);
        mTvCoupanUsed = (TextView) hasViews.internalFindViewById(R.id.tv_coupon_used);
        View view_bt_open = hasViews.internalFindViewById(R.id.bt_open);
        View view_layout_route = hasViews.internalFindViewById(R.id.layout_route);
        View view_tv_share = hasViews.internalFindViewById(R.id.tv_share);
        View view_hide_red_package = hasViews.internalFindViewById(R.id.hide_red_package);
        View view_iv_qq_zone = hasViews.internalFindViewById(R.id.iv_qq_zone);
        View view_iv_qq = hasViews.internalFindViewById(R.id.iv_qq);
        View view_iv_pengyou = hasViews.internalFindViewById(R.id.iv_pengyou);
        View view_iv_weixin = hasViews.internalFindViewById(R.id.iv_weixin);
        // The null checks let a layout that lacks one of these views skip its listener instead of
        // failing.
        if (view_bt_open!= null) {
            view_bt_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_layout_route!= null) {
            view_layout_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_tv_share!= null) {
            view_tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_hide_red_package!= null) {
            view_hide_red_package.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_iv_qq_zone!= null) {
            view_iv_qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_iv_qq!= null) {
            view_iv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_iv_pengyou!= null) {
            view_iv_pengyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        if (view_iv_weixin!= null) {
            view_iv_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideFinishActivity2_.this.onClick(view);
                }
            }
            );
        }
        // initUI runs last, so it sees the fields assigned above.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor ran; both
         * stay null for the Context constructor.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RideFinishActivity2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RideFinishActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RideFinishActivity2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            // The returned starter wraps the builder's context even when a fragment did the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}

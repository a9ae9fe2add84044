/*
 * Adds layout setup and view binding to the coupon screen through AndroidAnnotations. onCreate
 * registers this activity on its own notifier and restores the previous one after super.onCreate.
 * It then sets activity_my_coupon, and each setContentView overload fires the notifier, which
 * calls onViewChanged. That method fills the four view fields the superclass uses and then calls
 * its initUI, so the list and exchange setup runs after the lookups. The intent factories and
 * IntentBuilder_ open the screen. startForResult lets the caller receive the result that the
 * superclass sets with the coupon count.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCouponActivity_ extends MyCouponActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register while this notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only from this call on, so the fields are null during super.onCreate.
        setContentView(R.layout.activity_my_coupon);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong widget type fails at the assignment in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later content change binds the four fields again and reruns initUI.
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

    public static MyCouponActivity_.IntentBuilder_ intent(Context context) {
        return new MyCouponActivity_.IntentBuilder_(context);
    }

    public static MyCouponActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MyCouponActivity_.IntentBuilder_(fragment);
    }

    public static MyCouponActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MyCouponActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null. initUI calls methods directly on the refresh layout,
        // the text field and the button.
        mRvCoupon = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_coupon));
        mEtInvite = ((EditText) hasViews.internalFindViewById(R.id.et_invitation));
        mBtnExChange = ((Button) hasViews.internalFindViewById(R.id.btn_exchange));
        mSwipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh));
        // This is the superclass's @AfterViews method, and calling it last gives it the bound
        // fields.
        initUI();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MyCouponActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCouponActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Builders made from a fragment use its host activity as the context.
            super(fragment.getActivity(), MyCouponActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyCouponActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only a fragment or an Activity context starts the screen for a result. A plain
            // context starts it without one, so the coupon count set by the superclass does not
            // reach the caller.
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

/*
 * Extends BuyCouponActivity so its views are bound and it can be launched through a fluent intent
 * builder. onCreate registers the activity on its own OnViewChangedNotifier. setContentView then
 * inflates activity_buy_coupon and fires that notifier, which calls onViewChanged to look up the
 * layout fields, wire the go-buy button to onClick and finally call initUi. The static intent
 * methods return an IntentBuilder_ that launches this class from a context, a platform fragment or
 * a support fragment.
 */
package com.obroro.zhipin.controller.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class BuyCouponActivity_
        extends BuyCouponActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate makes it the static current notifier only around init_ and
     * super.onCreate, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier first means the registration in init_ lands on it
        // rather than on whichever notifier was current; the previous one is put back after
        // super.onCreate so other code keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the listener is registered, so the notification reaches onViewChanged and
        // binds the views before onCreate returns.
        setContentView(R.layout.activity_buy_coupon);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; if the id refers to a view of another type, the
        // ClassCastException surfaces where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static BuyCouponActivity_.IntentBuilder_ intent(Context context) {
        return new BuyCouponActivity_.IntentBuilder_(context);
    }

    public static BuyCouponActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BuyCouponActivity_.IntentBuilder_(supportFragment);
    }

    public static BuyCouponActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BuyCouponActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching layout field null.
        layoutTimeLimit =  hasViews.internalFindViewById(R.id.layout_time_limit);
        layoutCouponCount = hasViews.internalFindViewById(R.id.layout_coupon_count);
        layoutPayments = hasViews.internalFindViewById(R.id.layout_payments);
        View view_btn_btn_go_buy = hasViews.internalFindViewById(R.id.btn_go_buy);
        // The button is wired only when it exists in the inflated layout; clicks are forwarded to
        // the activity's onClick.
        if (view_btn_btn_go_buy!= null) {
            view_btn_btn_go_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BuyCouponActivity_.this.onClick(view);
                }
            });
        }
        // Called last so initUi sees the fields assigned above.
        initUi();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BuyCouponActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, BuyCouponActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The builder's context is the fragment's host activity, read once at construction
            // time.
            super(fragment.getActivity(), BuyCouponActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BuyCouponActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then an Activity
            // context; starting through a fragment routes the result to that fragment's
            // onActivityResult.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

/*
 * Concrete activity that binds RideCouponActivity's annotated views and click handlers at runtime
 * and provides a builder for launching it. onCreate installs its own OnViewChangedNotifier around
 * the parent onCreate, then inflates the layout. Each setContentView override notifies listeners,
 * which reaches onViewChanged: it looks up the views, attaches the two button listeners and
 * finally runs initUi. IntentBuilder_ picks which component starts the activity for a result.
 */
package com.obroro.zhipin.controller.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class RideCouponActivity_
    extends RideCouponActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the listener registered in init_ attaches to it,
        // and restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so event-bus registration is done before the
        // view binding and initUi run.
        setContentView(R.layout.activity_ride_coupon);
    }

    /**
     * Lets the notifier look up views on this activity by id.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification runs after inflation so the lookups in onViewChanged find the new
        // views.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned here, before initUi reads them.
        bgRideCoupon = hasViews.internalFindViewById(R.id.bg_ride_coupon);
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.ride_coupon_refresh));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rvRideCoupon));
        tvRideCoupons = ((TextView) hasViews.internalFindViewById(R.id.tvRideCoupons));
        View view_btnGoRideRecord = hasViews.internalFindViewById(R.id.btn_go_ride_record);
        View view_btnGoBuy = hasViews.internalFindViewById(R.id.btn_go_buy);
        // A button absent from the layout gets no listener, and no error is raised.
        if (view_btnGoRideRecord != null) {
            view_btnGoRideRecord.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Delegates to the parent onClick, which switches on the view id.
                    RideCouponActivity_.this.onClick(view);
                }

            }
            );
        }
        if (view_btnGoBuy != null) {
            view_btnGoBuy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RideCouponActivity_.this.onClick(view);
                }

            }
            );
        }
        // initUi runs last, once every field and listener is bound.
        initUi();
    }

    /**
     * Builds the launch intent for RideCouponActivity_ from an activity context or either kind of
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RideCouponActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RideCouponActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RideCouponActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RideCouponActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Start order: the support fragment, then the platform fragment, then an activity context
         * through ActivityCompat. A context that is not an activity can only start the activity,
         * with no result. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, whichever component started the
            // activity.
            return new PostActivityStarter(context);
        }

    }

}

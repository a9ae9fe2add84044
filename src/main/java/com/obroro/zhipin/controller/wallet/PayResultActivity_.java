/*
 * Extends PayResultActivity so its views are bound and it can be launched through a fluent intent
 * builder. onCreate registers the activity on its own OnViewChangedNotifier while super.onCreate
 * runs. setContentView then inflates activity_payresult and fires the notifier, and onViewChanged
 * looks up the three text views, routes the confirm and back views to onClick and calls initUI.
 * The static intent methods return an IntentBuilder_ whose startForResult picks the launcher from
 * whatever it was built with.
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
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class PayResultActivity_
    extends PayResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; onCreate makes it the static current notifier only
     * around init_ and super.onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes init_ register the activity on it; the old one is
        // restored afterwards so later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation happens after registration, so the notification reaches onViewChanged before
        // onCreate returns.
        setContentView(R.layout.activity_payresult);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException where the
        // result is assigned.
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

    public static PayResultActivity_.IntentBuilder_ intent(Context context) {
        return new PayResultActivity_.IntentBuilder_(context);
    }

    public static PayResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PayResultActivity_.IntentBuilder_(supportFragment);
    }

    public static PayResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PayResultActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The text view fields are filled before initUI, which writes to all three.
        mTvAmount = ((TextView) hasViews.internalFindViewById(R.id.tv_amount));
        mTvPayTime = ((TextView) hasViews.internalFindViewById(R.id.tv_paytime));
        mTvPayment = ((TextView) hasViews.internalFindViewById(R.id.tv_payment));
        View view_btn_btn_confirm = hasViews.internalFindViewById(R.id.btn_confirm);
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        // Each click view gets a listener only if the layout contains it; both forward to the same
        // onClick, which switches on the view id.
        if (view_btn_btn_confirm!= null) {
            view_btn_btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayResultActivity_.this.onClick(view);
                }
            });
        }
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayResultActivity_.this.onClick(view);
                }
            });
        }
       // initUI runs here, only once the fields above are assigned.
       initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PayResultActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PayResultActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() is read once here, and the builder's context is that host activity.
            super(fragment.getActivity(), PayResultActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PayResultActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority over a platform fragment, which takes priority
            // over an Activity context; starting through a fragment routes the result to that
            // fragment.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity no result can come back, so the request code is
                        // ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

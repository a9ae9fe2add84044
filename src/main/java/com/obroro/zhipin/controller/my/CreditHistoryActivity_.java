/*
 * Subclass that binds the views of CreditHistoryActivity and gives builders for intents that start
 * it. onCreate registers the activity with its own notifier around super.onCreate, then sets the
 * activity_credit_history layout. setContentView fires onViewChanged, which assigns the list,
 * title and refresh views and then calls initUI. There are no click bindings, and screens must
 * start this class for the binding to happen.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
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

public final class CreditHistoryActivity_
    extends CreditHistoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so init_ registers with it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers binding through the overridden setContentView.
        setContentView(R.layout.activity_credit_history);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the layout is set, so calling any of them
        // again rebinds the views and reruns initUI.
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

    public static CreditHistoryActivity_.IntentBuilder_ intent(Context context) {
        return new CreditHistoryActivity_.IntentBuilder_(context);
    }

    public static CreditHistoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CreditHistoryActivity_.IntentBuilder_(supportFragment);
    }

    public static CreditHistoryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CreditHistoryActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRvHistory = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_credit_history));
        mTvTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_credit_title));
        mSwipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.SwipeRefresh));
        // Runs after all three fields are assigned, since initUI uses mSwipeRefresh and mTvTitle
        // at once.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreditHistoryActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CreditHistoryActivity_.class);
        }

        /**
         * The fragment is kept so a result returns to it; the context comes from its activity.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreditHistoryActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CreditHistoryActivity_.class);
            fragment_ = fragment;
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
            return new PostActivityStarter(context);
        }

    }

}

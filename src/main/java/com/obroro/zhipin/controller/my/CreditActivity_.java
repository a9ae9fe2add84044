/*
 * Subclass that binds the views and clicks of CreditActivity and gives builders for intents that
 * start it. onCreate registers the activity with its own notifier around super.onCreate, then sets
 * the activity_credit layout. setContentView fires onViewChanged, which assigns the @ViewById
 * fields, links the two clickable rows to onClick and then calls initUI. Screens must start this
 * class, not CreditActivity, for any of this binding to take place.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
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

public final class CreditActivity_
    extends CreditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; onViewChanged is reached through it each time content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current and returns the one it replaced,
        // so init_ registers with the right notifier; the old one is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base class onCreate has run, and the overridden
        // setContentView starts view binding.
        setContentView(R.layout.activity_credit);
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
        // Each setContentView overload notifies after the layout is set, so any later call binds
        // the views again and reruns initUI.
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

    /**
     * Static entry points; each returns a builder whose intent targets CreditActivity_.
     */
    public static CreditActivity_.IntentBuilder_ intent(Context context) {
        return new CreditActivity_.IntentBuilder_(context);
    }

    public static CreditActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CreditActivity_.IntentBuilder_(supportFragment);
    }

    public static CreditActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CreditActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; only the two click targets are
        // null-checked below.
        tvTotalScore = ((TextView) hasViews.internalFindViewById(R.id.tv_total_score));
        mLayCredit = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_credit));
        View view_tv_negative_record = hasViews.internalFindViewById(R.id.tv_negative_record);
        View view_tv_credit_rule_statment = hasViews.internalFindViewById(R.id.tv_credit_rule_statment);
        if (view_tv_negative_record!= null) {
            view_tv_negative_record.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both rows go to the one onClick, which tells them apart by view id.
                    CreditActivity_.this.onClick(view);
                }
            }
            );
        }
        if (view_tv_credit_rule_statment!= null) {
            view_tv_credit_rule_statment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreditActivity_.this.onClick(view);
                }
            }
            );
        }
        // Called last, once tvTotalScore is assigned, because initUI reads it through initIntent.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreditActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CreditActivity_.class);
        }

        /**
         * The fragment is kept so startForResult can send the result back to it; the context comes
         * from its activity.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreditActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CreditActivity_.class);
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

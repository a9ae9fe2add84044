/*
 * Concrete activity for Login2Activity: it inflates activity_phoneno_register, finds the views by
 * id and routes their clicks into Login2Activity.onClick. In onCreate it makes its own
 * OnViewChangedNotifier current, registers itself on it, runs the parent onCreate, restores the
 * previous notifier and then sets the content view. Setting the content view notifies the
 * listener, and onViewChanged fills mTvVerify, mEtCode, mLayNext and mEtPhone before it calls
 * initUI. IntentBuilder_ builds an Intent for this class and starts it from a fragment, an
 * activity or a plain context.
 */
package com.obroro.zhipin.controller.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Login2Activity_
        extends Login2Activity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current so it can be restored after
        // super.onCreate. init_ must run while onViewChangedNotifier_ is current, because
        // registerOnViewChangedListener adds this activity to whichever notifier is current at
        // that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content view is set last, which triggers onViewChanged, so views are bound and
        // initUI runs only after the parent onCreate has finished.
        setContentView(R.layout.activity_phoneno_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast: a wrong type at the call site fails with ClassCastException
        // where the result is used, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies the listeners, so the view fields are bound again
     * whenever the layout is replaced.
     */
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

    /**
     * These factories choose the start route; the Fragment overloads keep the fragment so that the
     * result comes back to it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when a view is missing from the layout, which leaves them null.
        // The click listeners below are attached only to views that exist.
        mTvVerify = ((TextView) hasViews.internalFindViewById(R.id.tv_verify));
        mEtCode = ((EditText) hasViews.internalFindViewById(R.id.et_code));
        mLayNext = ((Button) hasViews.internalFindViewById(R.id.button_next));
        mEtPhone = ((EditText) hasViews.internalFindViewById(R.id.et_phone));
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        View view_bt_go_register = hasViews.internalFindViewById(R.id.bt_go_register);
        // All four views share one handler, Login2Activity.onClick, which switches on the view id.
        if (mLayNext != null) {
            mLayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login2Activity_.this.onClick(v);
                }
            });
        }
        if (view_iv_back != null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login2Activity_.this.onClick(v);
                }
            });
        }
        if (mTvVerify != null) {
            mTvVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login2Activity_.this.onClick(v);
                }
            });
        }
        if (view_bt_go_register != null) {
            view_bt_go_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login2Activity_.this.onClick(v);
                }
            });
        }
        // initUI runs last because it reads mTvVerify, mEtCode, mEtPhone and mLayNext.
        initUI();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, Login2Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Login2Activity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), Login2Activity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the starter in priority order: support fragment, then framework fragment, then
         * activity. A context that is not an Activity can only use startActivity, so no result
         * comes back in that case.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter wraps the builder's context.
            return new PostActivityStarter(context);
        }
    }

}

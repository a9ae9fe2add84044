/*
 * Subclass of RegisterActivity that binds the registration layout's views, the agreement checkbox
 * included, and routes clicks on next, back, verify and back-to-login to the inherited onClick.
 * onCreate swaps in this instance's notifier while registering itself and running the parent's
 * onCreate, restores the previous one, then sets activity_register; each setContentView overload
 * then triggers onViewChanged, which ends by calling initUI. IntentBuilder_ starts this screen
 * from a support fragment, a platform fragment or a context, in that order of preference.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; onCreate makes it current only while registering and running the
     * parent's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ and super.onCreate so this instance's registration reaches its
        // own notifier, then restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content after the parent's onCreate means RegisterActivity.onCreate has made
        // registerHandler before initUI can post to it.
        setContentView(R.layout.activity_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched T fails with ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds fields and listeners through onViewChanged.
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
     * Entry points for building a start intent from a context or either kind of fragment.
     */
    public static RegisterActivity_ .IntentBuilder_ intent(Context context) {
        return new RegisterActivity_ .IntentBuilder_(context);
    }

    public static RegisterActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new RegisterActivity_ .IntentBuilder_(fragment);
    }

    public static RegisterActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RegisterActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTvVerify = ((TextView) hasViews.internalFindViewById(R.id.tv_verify));
        mEtCode = ((EditText) hasViews.internalFindViewById(R.id.et_code));
        mLayNext = ((Button) hasViews.internalFindViewById(R.id.button_next));
        mEtPhone = ((EditText) hasViews.internalFindViewById(R.id.et_phone));
        // cbAccept must be bound here because initUI sets its listener and text right after.
        cbAccept = ((CheckBox) hasViews.internalFindViewById(R.id.cb_accept));
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        // Both back views stay local; only their clicks are used, and each goes to the same
        // onClick switch.
        View view_bt_back_to_login = hasViews.internalFindViewById(R.id.bt_back_to_login);
        if (mLayNext!= null) {
            mLayNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onClick(view);
                }

            });
        }
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onClick(view);
                }

            });
        }
        if (mTvVerify!= null) {
            mTvVerify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onClick(view);
                }

            });
        }
        // bt_back_to_login leads onClick to return result code 17 and finish.
        if (view_bt_back_to_login!= null) {
            view_bt_back_to_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onClick(view);
                }

            });
        }
        // Runs last so initUI finds every field and listener in place, including cbAccept.
        initUI();
    }

    /**
     * Builder that returns results to the fragment it was created from, when there is one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; the
            // support fragment call does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity gets a plain start, so requestCode is
                        // ignored and no result returns.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for chaining calls after the start, built on the same context.
            return new PostActivityStarter(context);
        }

    }

}

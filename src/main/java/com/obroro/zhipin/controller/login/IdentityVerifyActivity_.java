/*
 * Subclass of IdentityVerifyActivity that binds activity_identity to the parent's annotated fields
 * and wires confirm to onClick. onCreate makes this activity's notifier current while init_
 * registers the activity as its listener, then restores the previous notifier and sets the content
 * view. Each setContentView overload then fires onViewChanged, which looks up the name and ID card
 * fields, attaches the confirm listener and finally calls initUI to create the cache.
 * IntentBuilder_ launches the screen for a result from a Context, a platform fragment or a support
 * fragment.
 */
package com.obroro.zhipin.controller.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdentityVerifyActivity_
        extends IdentityVerifyActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; it reaches onViewChanged after each setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned previous notifier is kept so it can be put back once registration and
        // super.onCreate are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so mACache exists before the user can tap confirm.
        setContentView(R.layout.activity_identity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Casts the found view to the type the caller assigns it to; a missing id returns null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-binding after each content change keeps the fields pointing at the current views.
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
     * Static shortcuts that create an IntentBuilder_ for the given starting point.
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

    /**
     * Runs on each content change; binding comes first and initUI last, so the cache is created
     * only after the fields are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mEtRealName = ((EditText) hasViews.internalFindViewById(R.id.et_realname));
        mEtIdCard = ((EditText) hasViews.internalFindViewById(R.id.et_idcard));
        // Only confirm gets a listener here; if the layout lacks it, the lookup is null and no
        // listener is attached.
        View view_btn_confirm = hasViews.internalFindViewById(R.id.btn_confirm);
        if (view_btn_confirm != null) {
            view_btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IdentityVerifyActivity_.this.onClick(view);
                }
            });
        }
        // Creates mACache and sets the status bar for the parent's confirm flow.
        initUI();
    }

    /**
     * Builds the launch intent and records which fragment, if any, should receive the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IdentityVerifyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context; a detached fragment yields null here.
            super(fragment.getActivity(), IdentityVerifyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IdentityVerifyActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context. A
         * non-Activity context falls back to a plain start, so requestCode is ignored and no
         * result returns.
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
            return new PostActivityStarter(context);
        }
    }
}

/*
 * Subclass of IdentifyVerify2Activity that carries out what its annotations describe. It inflates
 * activity_identity2, looks up the two text fields and the two clear buttons, routes their clicks
 * to onClick and then runs initUI. onCreate installs this activity's own notifier just long enough
 * for init_ to register the activity as its listener. After that, every setContentView overload
 * notifies it, so onViewChanged runs again after each new content view. The nested IntentBuilder_
 * builds the launch intent from a Context or from either kind of fragment and starts it for a
 * result from whichever one was given.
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

public final class IdentifyVerify2Activity_
        extends IdentifyVerify2Activity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. Only the setContentView overloads fire it, and its listener is this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier current and returns the old one, so the
        // registration inside init_ attaches to this activity's notifier; the old one is restored
        // right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here triggers onViewChanged, so the fields are bound and initUI has
        // run before onCreate returns, and thus before onResume adds the text watchers.
        setContentView(R.layout.activity_identity2);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; an id missing from the layout
        // gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-binds the views and listeners once the new content is in place.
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
     * Entry points for launching this screen; each returns a builder tied to the given Context or
     * fragment.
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
     * Binds the fields and listeners first and calls initUI last, so initUI sees the bound views;
     * views missing from the layout stay null and get no listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mEtRealName = ((EditText) hasViews.internalFindViewById(R.id.et_realname));
        mEtIdCard = ((EditText) hasViews.internalFindViewById(R.id.et_idcard));
        btDeleteName = hasViews.internalFindViewById(R.id.delete_button_name);
        btDeleteId = hasViews.internalFindViewById(R.id.delete_button_id);
        // Confirm and the two clear buttons below all forward to the one onClick, which tells them
        // apart by view id.
        View view_btn_confirm = hasViews.internalFindViewById(R.id.btn_confirm);
        if (view_btn_confirm != null) {
            view_btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IdentifyVerify2Activity_.this.onClick(view);
                }
            });
        }
        if (btDeleteName != null) {
            btDeleteName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IdentifyVerify2Activity_.this.onClick(view);
                }
            });
        }
        if (btDeleteId != null) {
            btDeleteId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IdentifyVerify2Activity_.this.onClick(view);
                }
            });
        }
        // Resolves to IdentifyVerify2Activity.initUI, which in turn runs the parent's cache setup.
        initUI();
    }

    /**
     * Intent builder that remembers which fragment, if any, it was made from, so the result goes
     * back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IdentifyVerify2Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's activity, so a fragment that is not attached
            // yields a null context.
            super(fragment.getActivity(), IdentifyVerify2Activity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IdentifyVerify2Activity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in this order: support fragment, platform fragment, an Activity
         * context, and otherwise a plain start where requestCode is unused and no result comes
         * back. The support fragment call passes no options bundle.
         */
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

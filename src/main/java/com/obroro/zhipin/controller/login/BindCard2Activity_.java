/*
 * Subclass that binds BindCard2Activity's view fields and click handler to the activity_bindcard2
 * layout and builds intents that start it. onCreate registers this instance with its own
 * OnViewChangedNotifier, runs the parent's onCreate, restores the previous notifier, then sets the
 * layout. Each setContentView overload fires that notifier, and onViewChanged looks up the six
 * views, hooks the clear icons and confirm button to Click, and calls initUI last. IntentBuilder_
 * chooses how to launch the activity from the caller it was built with.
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

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BindCard2Activity_
    extends BindCard2Activity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_ and super.onCreate so the registration lands on this
        // instance's notifier; the earlier notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the view fields, listeners and initUI are all
        // in place only after this call.
        setContentView(R.layout.activity_bindcard2);
    }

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
        // Each layout change runs onViewChanged again, which looks the views up again, adds new
        // click listeners and calls initUI again, attaching another set of text watchers.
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

    public static BindCard2Activity_ .IntentBuilder_ intent(Context context) {
        return new BindCard2Activity_ .IntentBuilder_(context);
    }

    public static BindCard2Activity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BindCard2Activity_ .IntentBuilder_(fragment);
    }

    public static BindCard2Activity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BindCard2Activity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the current layout; an id the layout lacks leaves its field null,
        // and the null checks below then skip its listener.
        mTvBank = hasViews.internalFindViewById(R.id.tv_bank);
        mEtName = hasViews.internalFindViewById(R.id.et_name);
        mEtPhone = hasViews.internalFindViewById(R.id.et_phone);
        mBtnConfirm = hasViews.internalFindViewById(R.id.btn_confirm);
        mIvCleanPhone = hasViews.internalFindViewById(R.id.iv_clean_phone);
        mIvCleanName = hasViews.internalFindViewById(R.id.iv_clean_name);
        View view_clean_phone = mIvCleanPhone;
        if (view_clean_phone!= null) {
            view_clean_phone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindCard2Activity_ .this.Click(view);
                }

            });
        }
        View view_clean_name = mIvCleanName;
        if (view_clean_name!= null) {
            view_clean_name.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindCard2Activity_ .this.Click(view);
                }

            });
        }
        Button button_confirm = mBtnConfirm;
        if (button_confirm!= null) {
            button_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindCard2Activity_ .this.Click(view);
                }

            });
        }
        // Called only after every field above is assigned, because initUI's watchers and helpers
        // read them.
        initUI();
    }

    /**
     * The fragment constructors use the fragment's host activity as the context and keep the
     * fragment so that startForResult can start from it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BindCard2Activity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BindCard2Activity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), BindCard2Activity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BindCard2Activity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment is used first, then a platform fragment, then an Activity context; a
         * plain Context starts the activity without a request code, so no result comes back.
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

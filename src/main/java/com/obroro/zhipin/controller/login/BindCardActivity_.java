/*
 * Subclass that ties BindCardActivity's @ViewById fields and @Click handler to the
 * activity_bindcard layout and provides IntentBuilder_ for launching it. onCreate swaps in this
 * instance's OnViewChangedNotifier around the parent's onCreate so that init_ registers on it,
 * puts the old notifier back and then sets the layout. Setting the layout, through any overload,
 * fires onViewChanged, which finds the six views, routes taps on the clear icons and confirm
 * button to Click, and then calls initUI.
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

public final class BindCardActivity_
    extends BindCardActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to happen while this notifier is current; restoring the previous one
        // afterwards leaves any other notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so nothing that reads the view fields may run before
        // it.
        setContentView(R.layout.activity_bindcard);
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
        // Any later setContentView call repeats the lookup, re-adds the click listeners and runs
        // initUI again, adding another pair of text watchers.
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

    public static BindCardActivity_ .IntentBuilder_ intent(Context context) {
        return new BindCardActivity_ .IntentBuilder_(context);
    }

    public static BindCardActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BindCardActivity_ .IntentBuilder_(fragment);
    }

    public static BindCardActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BindCardActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the current layout give null fields; only the three clickable views are
        // null-checked before a listener is set.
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
                    // The tap goes to Click, which tells the three views apart by id.
                    BindCardActivity_ .this.Click(view);
                }

            });
        }
        View view_clean_name = mIvCleanName;
        if (view_clean_name!= null) {
            view_clean_name.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindCardActivity_ .this.Click(view);
                }

            });
        }
        Button button_confirm = mBtnConfirm;
        if (button_confirm!= null) {
            button_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindCardActivity_ .this.Click(view);
                }

            });
        }
        // initUI is called last because every watcher it adds reads the view fields assigned
        // above.
        initUI();
    }

    /**
     * Intent builder targeting this subclass; the fragment constructors take the host activity as
     * context and keep the fragment for startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BindCardActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BindCardActivity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), BindCardActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BindCardActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * The order is support fragment, then platform fragment, then Activity context; a context
         * that is not an Activity starts the screen without a request code, so its result code 14
         * is not delivered back.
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

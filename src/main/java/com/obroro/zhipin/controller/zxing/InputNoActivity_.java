/*
 * Concrete activity behind InputNoActivity that binds its views and clicks by hand and builds
 * launch intents. onCreate swaps its own OnViewChangedNotifier into the static slot while init_
 * and super.onCreate run, puts the old one back, then sets activity_inputno. Setting any layout
 * fires notifyViewChanged, which calls onViewChanged. That method fills the grid field, confirm
 * button and torch icon fields, sends back, torch and confirm clicks to the inherited onClick, and
 * then runs initUI once. IntentBuilder_ launches the screen from a Context, a framework Fragment
 * or a support Fragment.
 */
package com.obroro.zhipin.controller.zxing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputNoActivity_
    extends InputNoActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ must land on this instance's notifier, so the slot holds it only
        // during init_ and super.onCreate and is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore and still triggers onViewChanged, because
        // notifyViewChanged is called on the instance field.
        setContentView(R.layout.activity_inputno);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged relies on this lookup; it yields null when the layout lacks the id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify follows the view tree being set, so a later layout rebinds every field and
        // listener.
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

    public static InputNoActivity_.IntentBuilder_ intent(Context context) {
        return new InputNoActivity_.IntentBuilder_(context);
    }

    public static InputNoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new InputNoActivity_.IntentBuilder_(fragment);
    }

    public static InputNoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new InputNoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fill the parent's fields; a view absent from the layout stays null, and its
        // listener is then not attached.
        mPwdView = ((GridPasswordView) hasViews.internalFindViewById(R.id.pwd_view));
        mBtnSure = hasViews.internalFindViewById(R.id.btn_sure);
        mIvLight = ((ImageView) hasViews.internalFindViewById(R.id.iv_light));
        View view_back = hasViews.internalFindViewById(R.id.iv_back);
        View layout_light = hasViews.internalFindViewById(R.id.layout_light);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity_.this.onClick(view);
                }
            });
        }
        if (layout_light!= null) {
            layout_light.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity_.this.onClick(view);
                }
            });
        }
        if (mBtnSure!= null) {
            mBtnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity_.this.onClick(view);
                }
            });
        }
        // Runs after the fields and listeners are set, since initUI uses mPwdView and mBtnSure.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InputNoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InputNoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() supplies the context, so the fragment must be attached when the
            // builder is made; the fragment is stored so the result reaches it.
            super(fragment.getActivity(), InputNoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InputNoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support Fragment first, without options, then framework Fragment with lastOptions,
            // then an Activity context via ActivityCompat. A non-Activity context falls back to
            // startActivity, which drops requestCode, so no result returns.
            if (fragmentSupport_ != null) {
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

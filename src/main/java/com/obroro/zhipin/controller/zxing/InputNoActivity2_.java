/*
 * Concrete activity behind InputNoActivity2 that binds its views and clicks by hand and builds
 * launch intents. onCreate puts its own OnViewChangedNotifier in place around super.onCreate so
 * that init_ registers this activity with it, and then restores the previous notifier and sets
 * activity_inputno2. Each setContentView overload fires notifyViewChanged, which calls
 * onViewChanged. That method looks up the five views, routes the back, torch and confirm clicks to
 * the inherited onClick, and runs initUI. IntentBuilder_ starts the screen from a Context, a
 * framework Fragment or a support Fragment.
 */
package com.obroro.zhipin.controller.zxing;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
public final class InputNoActivity2_
    extends InputNoActivity2
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier slot is swapped only for init_ and super.onCreate. Registration in
        // init_ therefore lands on this instance's notifier, and restoring afterwards leaves the
        // slot as other screens expect.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore, yet it still reaches onViewChanged, because the
        // overloads call notifyViewChanged on the instance field directly.
        setContentView(R.layout.activity_inputno2);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged uses this lookup; an id missing from the layout gives null, which the
        // checks there handle.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify comes after the view tree is in place, so setting a layout again rebinds the
        // fields and listeners.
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

    public static InputNoActivity2_.IntentBuilder_ intent(Context context) {
        return new InputNoActivity2_.IntentBuilder_(context);
    }

    public static InputNoActivity2_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new InputNoActivity2_.IntentBuilder_(fragment);
    }

    public static InputNoActivity2_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new InputNoActivity2_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These assign the parent's fields. A view missing from the layout leaves its field null,
        // and the click wiring below then skips it.
        mPwdView = ((GridPasswordView) hasViews.internalFindViewById(R.id.pwd_view));
        mBtnSure = hasViews.internalFindViewById(R.id.btn_sure);
        mIvLight = ((ImageView) hasViews.internalFindViewById(R.id.iv_light));
        View view_back = hasViews.internalFindViewById(R.id.iv_back);
        View layout_light = hasViews.internalFindViewById(R.id.layout_light);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity2_.this.onClick(view);
                }
            });
        }
        if (layout_light!= null) {
            layout_light.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity2_.this.onClick(view);
                }
            });
        }
        if (mBtnSure!= null) {
            mBtnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputNoActivity2_.this.onClick(view);
                }
            });
        }
        // one call for the base @AfterViews method and one for the override
        initUI();
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InputNoActivity2_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InputNoActivity2_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must already be
            // attached; the fragment is kept so that the result is delivered to it.
            super(fragment.getActivity(), InputNoActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InputNoActivity2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support Fragment without options, then
            // framework Fragment with lastOptions, then an Activity context through
            // ActivityCompat. A plain startActivity comes last, and in that case requestCode is
            // dropped and no result comes back.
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

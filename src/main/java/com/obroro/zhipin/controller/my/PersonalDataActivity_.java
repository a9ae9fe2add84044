/*
 * Extends PersonalDataActivity to bind the base profile screen, layout_personaldata, and supplies
 * intent builders for opening it. onCreate registers this object as the view listener on its own
 * notifier while super.onCreate runs, restores the earlier notifier, then sets the layout. Any
 * setContentView call then drives onViewChanged. That method assigns the photo, phone, ID card and
 * nickname fields, hooks three row layouts and the photo to onClick, and ends with initUI.
 * IntentBuilder_ launches the screen from a Context or from either kind of Fragment.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalDataActivity_
    extends PersonalDataActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run between the two replaceNotifier calls so that its registration lands on
        // onViewChangedNotifier_ and not on the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs while the view
        // fields are still null.
        setContentView(R.layout.layout_personaldata);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A mismatched view type fails with ClassCastException where the
        // caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the content is set. Any later content swap re-runs
        // onViewChanged, which re-binds fields and calls initUI again.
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
     * These are the entry points for IntentBuilder_. The argument chosen here decides who receives
     * a result from startForResult.
     */
    public static PersonalDataActivity_ .IntentBuilder_ intent(Context context) {
        return new PersonalDataActivity_ .IntentBuilder_(context);
    }

    public static PersonalDataActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PersonalDataActivity_ .IntentBuilder_(fragment);
    }

    public static PersonalDataActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonalDataActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only four view fields are bound here. Unlike PersonalDataActivity2_, no bank card or
        // credit score views are looked up.
        mIvPhoto = ((ImageView) hasViews.internalFindViewById(R.id.iv_photo));
        mTvPhone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        mTvIdCard = ((TextView) hasViews.internalFindViewById(R.id.tv_identity_card));
        mTvNickName = ((TextView) hasViews.internalFindViewById(R.id.tv_nickname));
        View view_layout_photo = hasViews.internalFindViewById(R.id.layout_photo);
        View view_layout_phone = hasViews.internalFindViewById(R.id.layout_phone);
        View view_layout_nickname = hasViews.internalFindViewById(R.id.layout_nickname);
        // A layout lacking one of these rows still loads, because listeners are attached only to
        // views that were found. Each attached listener forwards the click to
        // PersonalDataActivity.onClick.
        if (view_layout_photo!= null) {
            view_layout_photo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity_ .this.onClick(view);
                }

            }
            );
        }
        if (view_layout_phone!= null) {
            view_layout_phone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity_ .this.onClick(view);
                }

            }
            );
        }
        if (view_layout_nickname!= null) {
            view_layout_nickname.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity_ .this.onClick(view);
                }

            }
            );
        }
        // Called last so that initUI runs with every field assigned and every listener attached.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalDataActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonalDataActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, and the fragment itself is kept as the
            // target for a result.
            super(fragment.getActivity(), PersonalDataActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalDataActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment, then an Activity
            // context. A non-Activity Context falls back to startActivity, which cannot return a
            // result for requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

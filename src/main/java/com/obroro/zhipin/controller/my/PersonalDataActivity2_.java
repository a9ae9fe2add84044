/*
 * Extends PersonalDataActivity2 to look up and wire the screen's views and to provide intent
 * builders for launching it. onCreate registers this object with its own OnViewChangedNotifier
 * while super.onCreate runs, then sets layout_personaldata2. Each setContentView variant fires
 * that notifier, which calls onViewChanged. onViewChanged assigns the view fields, attaches click
 * listeners that forward to onClick, and finally runs initUI. IntentBuilder_ starts the activity
 * from a Context, a framework Fragment or a support Fragment.
 */
package com.obroro.zhipin.controller.my;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
public final class PersonalDataActivity2_
    extends PersonalDataActivity2
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this object with onViewChangedNotifier_ rather than with
        // whichever notifier was current. The previous notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null during
        // the parent's onCreate. They are bound when this call triggers onViewChanged.
        setContentView(R.layout.layout_personaldata2);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here. A view of the wrong type fails with ClassCastException at
        // the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is in place. Replacing the content therefore
        // re-binds every field, attaches fresh listeners and calls initUI again.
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
     * The three overloads decide which object later receives the result of startForResult.
     */
    public static PersonalDataActivity2_ .IntentBuilder_ intent(Context context) {
        return new PersonalDataActivity2_ .IntentBuilder_(context);
    }

    public static PersonalDataActivity2_ .IntentBuilder_ intent(Fragment fragment) {
        return new PersonalDataActivity2_ .IntentBuilder_(fragment);
    }

    public static PersonalDataActivity2_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonalDataActivity2_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when a view is missing from the layout, leaving them null. Only
        // the listener attachments below check for null.
        mIvPhoto = ((ImageView) hasViews.internalFindViewById(R.id.iv_photo));
        mTvPhone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        mTvIdCard = ((TextView) hasViews.internalFindViewById(R.id.tv_identity_card));
        mTvNickName = ((TextView) hasViews.internalFindViewById(R.id.tv_nickname));
        tvBankCard = ((TextView) hasViews.internalFindViewById(R.id.tv_bank_card));
        tvCreditScore = ((TextView) hasViews.internalFindViewById(R.id.tv_credit_score));
        View view_layout_photo = hasViews.internalFindViewById(R.id.layout_photo);
        View view_layout_phone = hasViews.internalFindViewById(R.id.layout_phone);
        View view_layout_nickname = hasViews.internalFindViewById(R.id.layout_nickname);
        View view_layout_credit_card = hasViews.internalFindViewById(R.id.layout_credit_card);
        // Every listener forwards to this.onClick, so the five clickable views share one dispatch
        // by view id. PersonalDataActivity2.onClick handles the photo and credit card row, and
        // super.onClick sees every click.
        if (view_layout_photo!= null) {
            view_layout_photo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity2_ .this.onClick(view);
                }

            }
            );
        }
        if (view_layout_phone!= null) {
            view_layout_phone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity2_ .this.onClick(view);
                }

            }
            );
        }
        if (view_layout_nickname!= null) {
            view_layout_nickname.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity2_ .this.onClick(view);
                }

            }
            );
        }
        if (mIvPhoto!= null) {
            mIvPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity2_ .this.onClick(view);
                }

            }
            );
        }
        if (view_layout_credit_card!= null) {
            view_layout_credit_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalDataActivity2_ .this.onClick(view);
                }

            }
            );
        }
        // Runs last so initUI sees every field bound and every listener attached.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalDataActivity2_ .IntentBuilder_>
    {

        /**
         * The matching constructor sets at most one of these, and the Context constructor leaves
         * both null.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonalDataActivity2_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment is kept so that
            // a result can return to it.
            super(fragment.getActivity(), PersonalDataActivity2_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalDataActivity2_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, framework fragment, then an Activity context. A
            // plain Context cannot receive a result, so it falls back to startActivity and the
            // requestCode goes unused.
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

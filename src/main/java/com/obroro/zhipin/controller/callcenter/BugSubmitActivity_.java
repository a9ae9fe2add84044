/*
 * Subclass of the bug submission screen that binds its views and click handlers and offers
 * builders to launch it. onCreate makes this instance's notifier current just long enough to
 * register the activity as its listener, then restores the previous notifier and sets the layout.
 * Every setContentView overload notifies that notifier, which calls onViewChanged. onViewChanged
 * looks up each view by id into the superclass fields, routes the back, commit and bike-number
 * clicks to the superclass onClick, and then runs initUI. IntentBuilder_ picks whether a support
 * fragment, a framework fragment or a context launches the activity.
 */
package com.obroro.zhipin.controller.callcenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BugSubmitActivity_ extends BugSubmitActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; init_ registers this activity on it during onCreate, so each later
     * setContentView call reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BugSubmitActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, kept so it can be put back
        // after super.onCreate; listeners registered in between land in this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored; this still notifies the
        // instance field, so views are bound and initUI runs after the superclass onCreate has
        // completed.
        setContentView(R.layout.activity_submitbug);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects decides T, so an id whose view has another
        // type fails with ClassCastException at the assignment in onViewChanged.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass has inflated the layout is what triggers onViewChanged;
        // the other two overloads do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BugSubmitActivity_.IntentBuilder_ intent(Context context) {
        return new BugSubmitActivity_.IntentBuilder_(context);
    }

    public static BugSubmitActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BugSubmitActivity_.IntentBuilder_(fragment);
    }

    public static BugSubmitActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new BugSubmitActivity_.IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews) {
        mRvCheck = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_check));
        mRvImg = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_img));
        mEtNote = ((EditText) hasViews.internalFindViewById(R.id.et_note));
        mTvCount = ((TextView) hasViews.internalFindViewById(R.id.tv_text_count));
        mSvBug = ((ScrollView) hasViews.internalFindViewById(R.id.sv_bug));
        mBtnCommit = ((Button) hasViews.internalFindViewById(R.id.btn_commit));
        mTvBikeNo = ((TextView) hasViews.internalFindViewById(R.id.tv_bikeno));
        // Back and bike-number views only need a click handler, so they are kept in locals rather
        // than fields.
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        View view_layout_bike_no = hasViews.internalFindViewById(R.id.layout_bike_no);
        // A listener is attached only when its view exists in the inflated layout, so a missing id
        // leaves that view without a handler instead of throwing.
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BugSubmitActivity_.this.onClick(view);
                }

            }
            );
        }
        if (mBtnCommit!= null) {
            mBtnCommit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BugSubmitActivity_.this.onClick(view);
                }

            }
            );
        }
        if (view_layout_bike_no!= null) {
            view_layout_bike_no.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BugSubmitActivity_.this.onClick(view);
                }

            }
            );
        }
        // initUI runs last, after every field above is assigned.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BugSubmitActivity_.IntentBuilder_>
    {

        /**
         * The matching constructor sets at most one of these; startForResult checks them to choose
         * which component launches the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, BugSubmitActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BugSubmitActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BugSubmitActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then framework fragment, then an Activity
            // context; the component that starts the activity is the one whose onActivityResult
            // receives requestCode.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started plainly and requestCode is unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

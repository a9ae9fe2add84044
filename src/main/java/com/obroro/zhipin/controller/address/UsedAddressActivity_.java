/*
 * Subclass of UsedAddressActivity that binds its views and click handlers and builds intents to
 * start it. onCreate puts this instance's notifier in place and registers the activity with it in
 * init_. It then restores the previous notifier and sets the layout. Each setContentView override
 * fires the notifier, which calls onViewChanged. onViewChanged looks up the annotated views,
 * attaches the home and company click handlers, and only then calls initUI, so initUI runs after
 * every field is assigned. IntentBuilder_ starts the activity from a Context, a framework Fragment
 * or a support Fragment.
 */
package com.obroro.zhipin.controller.address;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsedAddressActivity_
    extends UsedAddressActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity instance; it holds the listener that init_ registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in our notifier makes init_ register this activity with it rather than with
        // whatever notifier was current; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; our own notifier still holds the
        // listener, so this triggers onViewChanged and thus initUI.
        setContentView(R.layout.activity_usedaddress);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView variant notifies after the layout is set, so view binding happens
     * whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static UsedAddressActivity_.IntentBuilder_ intent(Context context) {
        return new UsedAddressActivity_.IntentBuilder_(context);
    }

    public static UsedAddressActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UsedAddressActivity_.IntentBuilder_(fragment);
    }

    public static UsedAddressActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new UsedAddressActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Views that are absent from the layout come back null; the two click rows are guarded, while
     * the three fields are assigned as found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTvAddress = ((TextView) hasViews.internalFindViewById(R.id.tv_address));
        mTvCompany = ((TextView) hasViews.internalFindViewById(R.id.tv_compay));
        mRvAddress = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_address));
        View view_layout_home = hasViews.internalFindViewById(R.id.layout_home);
        View view_layout_company = hasViews.internalFindViewById(R.id.layout_company);
        if (view_layout_home!= null) {
            view_layout_home.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsedAddressActivity_.this.chooseHome();
                }

            });
        }
        if (view_layout_company!= null) {
            view_layout_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsedAddressActivity_.this.chooseCompany();
                }

            });
        }
        // Runs last so initUI sees mRvAddress and the other fields already bound.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UsedAddressActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, UsedAddressActivity_.class);
        }

        /**
         * Fragment-based builders use the host activity as context and keep the fragment so a
         * result is delivered back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UsedAddressActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), UsedAddressActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * Chooses the starter in order of preference: support fragment, then framework fragment,
         * then an Activity context; lastOptions is not passed on the support-fragment path.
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
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

/*
 * Runs MyRouteActivity with its layout and bound views. During super.onCreate, onCreate makes this
 * activity's own view-change notifier current, and init_ adds the activity to it as a listener.
 * Then onCreate puts the earlier notifier back and sets the activity_my_route layout. Each
 * setContentView override fires the notifier, and onViewChanged looks up mRvRoute and
 * mSwipeRefresh and then calls initUI, so initUI only runs once both views exist. The static
 * intent methods return an IntentBuilder_ that launches this class from a Context, a platform
 * Fragment or a support Fragment.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyRouteActivity_
    extends MyRouteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance and is current only inside onCreate, while init_ registers the
     * activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back after
        // super.onCreate so the swap stays local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current, so registerOnViewChangedListener adds
        // this activity to it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Although the old notifier is back in place, this activity is still a listener of
        // onViewChangedNotifier_, so this call binds the views and runs initUI.
        setContentView(R.layout.activity_my_route);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails with ClassCastException where the
        // caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A later layout change also rebinds the fields and runs initUI again, which issues
        // another page-1 request.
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
     * Ways to start this screen; the Fragment variants route any result back to that fragment.
     */
    public static MyRouteActivity_ .IntentBuilder_ intent(Context context) {
        return new MyRouteActivity_ .IntentBuilder_(context);
    }

    public static MyRouteActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MyRouteActivity_ .IntentBuilder_(fragment);
    }

    public static MyRouteActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new MyRouteActivity_ .IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must be in activity_my_route, because initUI uses mSwipeRefresh and mRvRoute
        // straight away.
        mRvRoute = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_route));
        mSwipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh));
        initUI();
    }

    /**
     * Keeps the fragment it was made from, if any, so startForResult can deliver the result there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyRouteActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyRouteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity serves as the context.
            super(fragment.getActivity(), MyRouteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyRouteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment call takes no options, so lastOptions are not used on this
                // path.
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

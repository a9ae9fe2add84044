/*
 * Runs MyMsgActivity with its layout and bound views. While super.onCreate runs, onCreate makes
 * this activity's own view-change notifier current, and init_ registers the activity with it.
 * Afterwards onCreate restores the previous notifier and sets the activity_my_msg layout. Every
 * setContentView override then notifies the listener, and onViewChanged looks up the RecyclerView
 * and SwipeRefreshLayout and calls initUI, so initUI always runs after both views exist. The
 * static intent methods return an IntentBuilder_ that starts this class from a Context, a platform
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

public final class MyMsgActivity_
    extends MyMsgActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it is current only inside onCreate, which is when init_ registers
     * this activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, which is restored after
        // super.onCreate so the swap does not outlive this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current, so that registerOnViewChangedListener
        // adds this activity to that notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored, but this activity stays registered with
        // onViewChangedNotifier_, so the call below still binds the views and runs initUI.
        setContentView(R.layout.activity_my_msg);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so a view of the wrong type fails with ClassCastException at the
        // caller's cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later layout change also rebinds both fields and calls initUI again.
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
     * Entry points for starting this screen; the Fragment variants let a result come back to that
     * fragment.
     */
    public static MyMsgActivity_ .IntentBuilder_ intent(Context context) {
        return new MyMsgActivity_ .IntentBuilder_(context);
    }

    public static MyMsgActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MyMsgActivity_ .IntentBuilder_(fragment);
    }

    public static MyMsgActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new MyMsgActivity_ .IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must be in the layout, because initUI dereferences both fields right away.
        mRvMsg = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_msg));
        swipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefresh));
        initUI();
    }

    /**
     * Remembers which kind of fragment built it, so startForResult can deliver the result to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyMsgActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyMsgActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, since its activity is used as the context.
            super(fragment.getActivity(), MyMsgActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyMsgActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This call takes no options, so lastOptions are dropped on this path.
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

/*
 * Subclass that ties layout inflation to the parent's view setup and offers intent builders that
 * start this activity. onCreate swaps in its own view-change notifier around super.onCreate, so
 * the listener registered in init_ is attached to this instance, then puts the previous notifier
 * back. It calls setContentView only after the parent's onCreate has bound the service and
 * registered the receiver. Each setContentView override notifies listeners, and onViewChanged
 * calls initUI, so initUI runs after the parent's onCreate with the views present. IntentBuilder_
 * can start the activity from a Context, a framework Fragment or a support Fragment.
 */
package com.obroro.zhipin.controller.lock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloseAccountByBluetoothActivity_
    extends CloseAccountByBluetoothActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replaced notifier must stay active while init_ runs, because init_ registers this
        // activity with whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so initUI reads the intent extras only
        // after the parent's Bluetooth setup.
        setContentView(R.layout.activity_close_account_by_bluetooth);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView variant notifies, so each call runs initUI again and re-reads the views
     * and extras.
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

    public static CloseAccountByBluetoothActivity_.IntentBuilder_ intent(Context context) {
        return new CloseAccountByBluetoothActivity_.IntentBuilder_(context);
    }

    public static CloseAccountByBluetoothActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CloseAccountByBluetoothActivity_.IntentBuilder_(fragment);
    }

    public static CloseAccountByBluetoothActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CloseAccountByBluetoothActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initUI();
    }

    /**
     * With a support Fragment or framework Fragment, the result goes back to that fragment;
     * otherwise it goes to the Activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CloseAccountByBluetoothActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CloseAccountByBluetoothActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CloseAccountByBluetoothActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CloseAccountByBluetoothActivity_.class);
            fragmentSupport_ = fragment;
        }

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

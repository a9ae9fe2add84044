/*
 * Adds layout setup and view binding to the invite-friend screen using AndroidAnnotations'
 * notifier. onCreate makes this instance's notifier current while init_ registers the activity as
 * its listener, restores the previous notifier, and then sets the layout. Each setContentView
 * overload then fires the notifier, which calls onViewChanged. That method fills the two text
 * fields of the superclass, wires five clickable views to its onClick, and calls initUI last.
 * IntentBuilder_ and the intent factories build the Intent that opens this class and choose who
 * starts it.
 */
package com.obroro.zhipin.controller.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.obroro.zhipin.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InviteFriendActivity_ extends InviteFriendActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener adds the listener
        // to whichever notifier is current. The old notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null while the
        // superclass onCreate runs.
        setContentView(R.layout.actvityt_invite);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A layout id of the wrong widget type fails with
        // ClassCastException where the caller assigns the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is in place lets onViewChanged find the views. Replacing the
        // content through any overload binds the views again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose Intent targets this class and is started from the given context.
     */
    public static InviteFriendActivity_.IntentBuilder_ intent(Context context) {
        return new InviteFriendActivity_.IntentBuilder_(context);
    }

    public static InviteFriendActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new InviteFriendActivity_.IntentBuilder_(fragment);
    }

    public static InviteFriendActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new InviteFriendActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned before initUI runs at the end, so initUI can use them. A
        // missing id leaves its field null.
        mTvInvitation = ((TextView) hasViews.internalFindViewById(R.id.tv_invitation));
        mTvInviteText = ((TextView) hasViews.internalFindViewById(R.id.tv_invite_text));
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        View view_iv_weixin = hasViews.internalFindViewById(R.id.iv_weixin);
        View view_iv_pengyou = hasViews.internalFindViewById(R.id.iv_pengyou);
        View view_iv_qq = hasViews.internalFindViewById(R.id.iv_qq);
        View view_iv_qq_zone = hasViews.internalFindViewById(R.id.iv_qq_zone);
        // Each of the five click targets is optional. An id absent from the layout is skipped, and
        // every present one forwards to the single superclass onClick, which receives the tapped
        // view.
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity_.this.onClick(view);
                }
            });
        }
        if (view_iv_weixin!= null) {
            view_iv_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity_.this.onClick(view);
                }
            });
        }
        if (view_iv_pengyou!= null) {
            view_iv_pengyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity_.this.onClick(view);
                }
            });
        }
        if (view_iv_qq!= null) {
            view_iv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity_.this.onClick(view);
                }
            });
        }
        if (view_iv_qq_zone!= null) {
            view_iv_qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity_.this.onClick(view);
                }
            });
        }
        // Runs last, after all lookups and listeners are in place.
        initUI();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<InviteFriendActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteFriendActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment, so the
            // start can be routed through it.
            super(fragment.getActivity(), InviteFriendActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InviteFriendActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start goes through the support fragment first, then the platform fragment, then
            // an Activity context. A context that is not an Activity can only start the screen
            // plainly, so the request code is not used.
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

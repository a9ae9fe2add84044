/*
 * Concrete activity for the second invite screen. onCreate registers this instance on its own
 * view-change notifier, lets the parent create, restores the previous notifier and then sets
 * activity_invite2. The setContentView overloads fire that notifier, and onViewChanged then binds
 * the two text views and the head image, routes the back icon and the four share icons to onClick,
 * and calls initUI. IntentBuilder_ starts this class from a support fragment, a framework fragment
 * or a Context.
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
public final class InviteFriendActivity2_
    extends InviteFriendActivity2
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, hence the swap around it
        // and the restore after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and initUI happen here rather than in super.onCreate, because the override below
        // notifies only after a layout is set.
        setContentView(R.layout.activity_invite2);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any later setContentView call rebinds the views and listeners and runs initUI again,
        // including another invitation request.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields must be assigned before initUI runs, since initViewSize uses mTvInviteText
        // and showUserImage uses headView directly.
        mTvInvitation = ((TextView) hasViews.internalFindViewById(R.id.tv_invitation));
        mTvInviteText = ((TextView) hasViews.internalFindViewById(R.id.tv_invite_text));
        headView = ((ImageView) hasViews.internalFindViewById(R.id.head_view));
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        View view_iv_weixin = hasViews.internalFindViewById(R.id.iv_weixin);
        View view_iv_pengyou = hasViews.internalFindViewById(R.id.iv_pengyou);
        View view_iv_qq = hasViews.internalFindViewById(R.id.iv_qq);
        View view_iv_qq_zone = hasViews.internalFindViewById(R.id.iv_qq_zone);
        // Icons missing from the layout get no listener; all present ones share the single
        // onClick, which switches on the view id.
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity2_.this.onClick(view);
                }
            });
        }
        if (view_iv_weixin!= null) {
            view_iv_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity2_.this.onClick(view);
                }
            });
        }
        if (view_iv_pengyou!= null) {
            view_iv_pengyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity2_.this.onClick(view);
                }
            });
        }
        if (view_iv_qq!= null) {
            view_iv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity2_.this.onClick(view);
                }
            });
        }
        if (view_iv_qq_zone!= null) {
            view_iv_qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFriendActivity2_.this.onClick(view);
                }
            });
        }
        // Virtual dispatch sends this to InviteFriendActivity2.initUI, not the parent's version,
        // so layoutShare is never looked up.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteFriendActivity2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity serves as the context, so the fragment must already be attached.
            super(fragment.getActivity(), InviteFriendActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InviteFriendActivity2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, framework fragment, Activity, then plain
            // Context; only the last cannot deliver a result, and the support-fragment call passes
            // no options.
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

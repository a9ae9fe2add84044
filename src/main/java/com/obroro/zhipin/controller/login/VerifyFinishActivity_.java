/*
 * Generated subclass that binds activity_verify's views to VerifyFinishActivity and provides
 * intent builders to launch it. onCreate registers this activity with its own notifier while the
 * superclass is created, restores the previous notifier, then sets the layout. Every
 * setContentView overload fires the notifier, and onViewChanged attaches the completion button's
 * click handler and runs initUI. IntentBuilder_ chooses the start path from the context or
 * fragment it was given.
 */
package com.obroro.zhipin.controller.login;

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

public final class VerifyFinishActivity_ extends VerifyFinishActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public static VerifyFinishActivity_.IntentBuilder_ intent(Context context) {
    return new VerifyFinishActivity_.IntentBuilder_(context);
  }

  public static VerifyFinishActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new VerifyFinishActivity_.IntentBuilder_(fragment);
  }

  public static VerifyFinishActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new VerifyFinishActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the global notifier around init_ makes the listener registration target this
    // instance's notifier rather than whichever was installed before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after super.onCreate so the resulting notification, and with it initUI, comes after
    // the superclass has finished creating.
    setContentView(R.layout.activity_verify);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T)findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies, so initUI and its status request run again if the content view is
    // replaced.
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    View view = hasViews.internalFindViewById(R.id.btn_complete);
    // The listener is attached only when the layout has the button; initUI runs either way.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          VerifyFinishActivity_.this.onClick(view);
        }
      });
    }
    initUI();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<VerifyFinishActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, VerifyFinishActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), VerifyFinishActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), VerifyFinishActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Start order is support fragment first, then platform fragment, then the context itself.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A context that is not an activity cannot receive results, so the request code is
          // dropped.
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

  }
}

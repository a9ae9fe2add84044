/*
 * Generated subclass that wires the views of activity_verify2 into VerifyFinish2Activity and
 * provides intent builders to launch it. onCreate installs this activity's notifier while the
 * superclass is created, then sets the layout. Each setContentView overload fires the notifier,
 * which calls onViewChanged to bind the four views, attach click listeners to the completion and
 * refresh buttons, and run initUI. IntentBuilder_ picks how to start the activity from the
 * context, platform fragment or support fragment it was built with.
 */
package com.obroro.zhipin.controller.login;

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

public final class VerifyFinish2Activity_ extends VerifyFinish2Activity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public static VerifyFinish2Activity_.IntentBuilder_ intent(Context context) {
    return new VerifyFinish2Activity_.IntentBuilder_(context);
  }

  public static VerifyFinish2Activity_.IntentBuilder_ intent(Fragment fragment) {
    return new VerifyFinish2Activity_.IntentBuilder_(fragment);
  }

  public static VerifyFinish2Activity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new VerifyFinish2Activity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The global notifier is swapped only around init_ and super.onCreate, so the listener
    // registration lands on this instance's notifier; the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate triggers onViewChanged, so initUI runs only after
    // the views exist.
    setContentView(R.layout.activity_verify2);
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
    // A lookup returns null if the layout lacks that id; the listeners below are attached only to
    // non-null views.
    this.tvCheckStatus = ((TextView) hasViews.internalFindViewById(R.id.tv_check_status));
    this.ivCheckStatus = ((ImageView) hasViews.internalFindViewById(R.id.iv_verify_complete));
    this.btnComplete = ((TextView) hasViews.internalFindViewById(R.id.btn_complete));
    this.btnRefresh = ((View) hasViews.internalFindViewById(R.id.btn_refresh_status));
    if (btnComplete != null) {
      btnComplete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          VerifyFinish2Activity_.this.onClick(view);
        }
      });
    }
    if (btnRefresh != null) {
      btnRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          VerifyFinish2Activity_.this.onClick(view);
        }
      });
    }
    // initUI runs last so the bound fields are set before the status request and the show methods
    // use them.
    initUI();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<VerifyFinish2Activity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, VerifyFinish2Activity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), VerifyFinish2Activity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), VerifyFinish2Activity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support fragment takes priority, then a platform fragment, then the context itself.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A context that is not an activity cannot receive a result, so the intent is started
          // without a request code.
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

  }
}

/*
 * Base class for tab pages. The identTag set by TabBarActivity is saved and restored across
 * recreation so the activity can match restored fragments to tabs. Every show and hide uses a
 * fixed cross-fade, and the class offers empty hooks for new intents and for a tab being tapped
 * again.
 */
package com.obroro.zhipin.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obroro.zhipin.R;

public class TabBarFragment extends BaseFragment {
    public String identTag;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getClass().getSimpleName()+":identTag", identTag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
            identTag = savedInstanceState.getString(getClass().getSimpleName()+":identTag");
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The same 300 fade animations are used for every transition; transit and nextAnim are
        // ignored.
        return AnimationUtils.loadAnimation(getActivity(), enter ?  R.anim.alpha_in_300 : R.anim.alpha_out_300);
    }
    public void onNewIntent(Intent intent){}
    // 再次点击当前标签时调用
    public void callFragment(){}
}

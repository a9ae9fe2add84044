/*
 * Builds a bottom tab bar whose tabs subclasses register with addFragment, the call order giving
 * each tab its index. fromFragment shows the chosen tab and creates its fragment lazily from the
 * registered class. It tags the fragment with the activity's simple class name plus the index, and
 * hides the other tabs rather than removing them so their state is kept. The selected index
 * survives recreation through instance state, tapping the current tab again calls its callFragment
 * hook, and new intents go to every existing tab fragment.
 */
package com.obroro.zhipin.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.zhipin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TabBarActivity extends BaseFragmentActivity {
    public static final int TAG_NONE = -1;
    /**
     * Index of the shown tab; on a fresh start it is 0 by field default, and TAG_NONE appears only
     * when restored state lacks the key.
     */
    private int mTag;//正在显示的标志!
    LinearLayout ll_bottom;
    private final ArrayList<View> tvBottomItems = new ArrayList<>();
    private final ArrayList<TextView> tvBottomNumItems = new ArrayList<>();
    private final ArrayList<ImageView> tvBottomImageItems = new ArrayList<>();
    private final ArrayList<Class<? extends TabBarFragment>> fragmentClazz = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before ll_bottom is looked up, because addFragment inflates
        // items into ll_bottom.
        setContentView(R.layout.n_activity_tabbar_main);
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ll_bottom = findViewById(R.id.ll_bottom);
        if (savedInstanceState != null) {
            // Only the index is restored; the fragment manager restores the fragments themselves.
            mTag = savedInstanceState.getInt("TabBarActivity:mTag", TAG_NONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TabBarActivity:mTag", mTag);
    }

    protected void addFragment(@StringRes int strResId, @DrawableRes int imageResId, Class<? extends TabBarFragment> fragmentClazz) {
        View child = getLayoutInflater().inflate(R.layout.activity_tabbar_main_bottom_item, ll_bottom, false);
        ImageView imageview = child.findViewById(R.id.imageview);
        imageview.setImageDrawable(getResources().getDrawable(imageResId));
        TextView tv_num = child.findViewById(R.id.tv_num);
        tv_num.setText(strResId);
        // The tag is the item's index, equal to the list size before adding, so the third tab gets
        // 2; the click listener casts it back to pick the fragment.
        child.setTag(tvBottomNumItems.size());
        child.setOnClickListener(mBottomOnClickListener);
        ll_bottom.addView(child);

        tvBottomNumItems.add(tv_num);
        tvBottomImageItems.add(imageview);
        tvBottomItems.add(child);
        this.fragmentClazz.add(fragmentClazz);
    }

    private final View.OnClickListener mBottomOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fromFragment((int) v.getTag());
        }
    };

    //切换到下标为index的Fragment
    public void fromFragment(int index) {
        fromFragment(index, true);
    }
    public void fromFragment(int index, boolean whenSelect) {
        // Re-selecting an existing tab only calls callFragment. If that fragment is missing, as
        // for index 0 on a fresh start, execution falls through and creates it.
        if (whenSelect && index == mTag ) {
           TabBarFragment fragment =(TabBarFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(mTag));
            if(fragment != null){
                fragment.callFragment();
                return;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment>  fragments = getSupportFragmentManager().getFragments() ;
        // Maps identTag to fragment across everything the manager holds, including fragments
        // restored after recreation, so each tab finds its existing instance.
        TreeMap<String, TabBarFragment> myFragments = new TreeMap<>();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if(fragment instanceof TabBarFragment){
                    TabBarFragment fragment1 = (TabBarFragment) fragment;
                    if(!myFragments.containsKey(fragment1.identTag)) {
                        myFragments.put(fragment1.identTag, fragment1);
                    }else{//移出一个,此问题不应该出现!
                        // A second fragment with the same identTag is removed in the same
                        // transaction and left out of the map.
                        ft.remove(fragment1);
                        continue;
                    }
                }else{//例外罕见的Fragment!
                    // Any fragment that is not a TabBarFragment aborts the whole switch: the
                    // transaction is never committed and mTag is unchanged.
                    return;
                }
            }
        }
        // Walks every registered tab, hiding the others and clearing their selected state so the
        // indicator shows only the chosen tab.
        for (int i = 0; i < tvBottomNumItems.size(); i++) {
            TabBarFragment fragment = myFragments.get(getFragmentTag(i));
            if (index != i) {//不是本标签 , 隐藏
                if (fragment != null)
                    ft.hide(fragment);
                tvBottomNumItems.get(i).setSelected(false);
                tvBottomImageItems.get(i).setSelected(false);
            } else {//是本标签 显示, 不存在则创建并添加
                if (fragment == null) {
                    try {
                        // newInstance needs a public no-argument constructor; any failure is
                        // rethrown unchecked. identTag is set because the lookup map is keyed by
                        // identTag, not by the manager tag.
                        fragment =fragmentClazz.get(i).newInstance();
                        fragment.identTag = getFragmentTag(i);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    ft.add(R.id.fl_fragments, fragment, getFragmentTag(i));
                }
                ft.show(fragment);
                tvBottomNumItems.get(i).setSelected(true);
                tvBottomImageItems.get(i).setSelected(true);
            }
        }
        // commit is applied asynchronously, while mTag is updated at once, so getCurrTag reports
        // the new tab before the fragment is visible.
        ft.commit();
        mTag = index;
    }
    public int getCurrTag(){
        return mTag;
    }
    public int getActionBarLength(){
        return tvBottomNumItems.size();
    }
    protected String getFragmentTag(int index) {
        // For a subclass named HomeActivity, index 1 gives "HomeActivity:1".
        return this.getClass().getSimpleName() + ":" + index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the intent to each tab fragment that already exists, hidden or shown; tabs
        // never opened are skipped.
        int itemCount = getActionBarLength();
        for (int i = 0; i < itemCount; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(i));
            if(fragment != null && fragment instanceof TabBarFragment){
                ((TabBarFragment) fragment).onNewIntent(intent);
            }
        }
    }
}

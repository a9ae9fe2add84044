/*
 * Checks tab switching in TabBarActivity when two fragments share one tag. Tabs registers two tabs
 * of the same fragment class; the test shows tab 0, adds an extra fragment under tab 0's tag, then
 * switches to tab 1 and expects the extra fragment to be removed and tab 1 to be shown.
 */
package com.obroro.zhipin.common;

import android.os.Bundle;

import com.obroro.zhipin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {

    /**
     * Both tabs use the same title, icon and fragment class, so only their index tells them apart.
     */
    public static class Tabs extends TabBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addFragment(R.string.app_name, R.drawable.ic_service, TabBarFragment.class);
            addFragment(R.string.app_name, R.drawable.ic_service, TabBarFragment.class);
        }
    }

    /** 两个片段带着同一个标记时，切换标签移出多余的一个，仍切到所选的标签 */
    @Test
    public void aDuplicateTabFragmentIsRemovedAndTheChosenTabStillShows() {
        Tabs tabs = Robolectric.setupActivity(Tabs.class);
        tabs.fromFragment(0);
        tabs.getSupportFragmentManager().executePendingTransactions();
        TabBarFragment duplicate = new TabBarFragment();
        // Tags take the activity's simple name and the tab index, the same form looked up below as
        // "Tabs:1".
        duplicate.identTag = "Tabs:0";
        tabs.getSupportFragmentManager().beginTransaction().add(R.id.fl_fragments, duplicate).commitNow();

        tabs.fromFragment(1);
        tabs.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, tabs.getCurrTag());
        assertFalse(duplicate.isAdded());
        assertFalse(tabs.getSupportFragmentManager().findFragmentByTag("Tabs:1").isHidden());
    }
}

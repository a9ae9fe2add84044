/*
 * Shows the titles from the all_question_titles string array in a plain list and, on a tap, opens
 * UserGuideActivity_ with two extras: a url made of Config.BASE_WEB_URL plus the FILES entry at
 * the tapped position, and the tapped title. The list and its click handler are set up in initUI
 * once the views are bound.
 */
package com.obroro.zhipin.controller.callcenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 全部问题：每个问题打开对应的说明网页
 */
@EActivity(R.layout.activity_all_question)
public class AllQuestionActivity extends BaseBackActivity {

    // 与 R.array.all_question_titles 一一对应
    private static final String[] FILES = {Config.normalIssue, Config.rideIssue, Config.recharge,
            Config.CREDIT_STATEMENT, Config.return_deposite_way};

    @ViewById(R.id.lv_question)
    ListView mLvQuestion;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        final String[] titles = getResources().getStringArray(R.array.all_question_titles);
        mLvQuestion.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mLvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllQuestionActivity.this, UserGuideActivity_.class);
                // The same position indexes both titles and FILES, so FILES needs at least as many
                // entries as the title array; for example, the third row opens BASE_WEB_URL +
                // Config.recharge.
                intent.putExtra("url", Config.BASE_WEB_URL + FILES[position]);
                intent.putExtra("title", titles[position]);
                startActivity(intent);
            }
        });
    }
}

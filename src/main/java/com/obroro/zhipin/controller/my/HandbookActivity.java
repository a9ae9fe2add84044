/*
 * Quick-start screen that sets the status bar style and, when the all-questions row is tapped,
 * opens AllQuestionActivity_.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
import android.view.View;

import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.callcenter.AllQuestionActivity_;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 快速入门
 */
@EActivity(R.layout.activity_handbook)
public class HandbookActivity extends BaseBackActivity {

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

    }

    @Override
    @Click({R.id.layout_allquestion})
    public void onClick(View v) {
        // The base class handles the click first, then rows are told apart by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_allquestion:
                //全部问题
                startActivity(new Intent(HandbookActivity.this, AllQuestionActivity_.class));
                break;
        }
    }
}

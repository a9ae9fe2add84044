/*
 * Service hub that starts a single location request when its views are bound and keeps the latest
 * fix from the listener callback. Taps route to the help screens directly. The two report screens
 * open only once a fix is held, and they get its coordinates as latitude and longitude extras,
 * which BugSubmitActivity reads before submitting. The location task is released in onDestroy.
 */
package com.obroro.zhipin.controller.callcenter;

import android.content.Intent;
import android.view.View;

import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseBackActivity;
import com.obroro.zhipin.controller.map.LocationTask;
import com.obroro.zhipin.controller.map.OnLocationGetListener;
import com.obroro.zhipin.controller.my.HandbookActivity_;
import com.obroro.zhipin.model.PositionEntity;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 客服中心：开锁问题、违规停车、车辆故障、常见问题、快速入门
 */
@EActivity(R.layout.activity_user_service)
public class UserServiceActivity extends BaseBackActivity implements OnLocationGetListener {

    private LocationTask mLocationTask;
    // 上报需要的位置，定位成功前为空
    private PositionEntity mPosition;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mLocationTask = new LocationTask(this);
        mLocationTask.setOnLocationGetListener(this);
        // The fix arrives later through onLocationGet; until then mPosition is null.
        mLocationTask.startSingleLocate();
    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        // Each callback replaces the stored position, so reports use the most recent fix.
        mPosition = entity;
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {
    }

    @Override
    @Click({R.id.layout_unlocking, R.id.layout_illegally_park, R.id.layout_trouble, R.id.layout_question, R.id.layout_handbook})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_unlocking:
                startActivity(new Intent(this, UnlockingActivity_.class));
                break;
            case R.id.layout_illegally_park:
                report(IllegallyParkActivity_.class);
                break;
            case R.id.layout_trouble:
                report(BugSubmitActivity_.class);
                break;
            case R.id.layout_question:
                startActivity(new Intent(this, AllQuestionActivity_.class));
                break;
            case R.id.layout_handbook:
                startActivity(new Intent(this, HandbookActivity_.class));
                break;
        }
    }

    // 与地图页一致：没有位置时不打开上报页
    private void report(Class<?> cls) {
        // Taps before the first fix do nothing and give no feedback. The extra keys must match the
        // ones BugSubmitActivity reads, or it will see 0 and send nothing.
        if (mPosition != null) {
            startActivity(new Intent(this, cls)
                    .putExtra("latitude", mPosition.latitue)
                    .putExtra("longitude", mPosition.longitude));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the LocationTask created in initUI, so no location callback reaches this
        // activity after it is destroyed.
        mLocationTask.onDestroy();
    }
}

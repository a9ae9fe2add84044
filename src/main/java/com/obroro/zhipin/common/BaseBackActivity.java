/*
 * Wires an optional iv_back view to close the activity with RESULT_CANCELED, as the system back
 * key also does. backVisible is read only inside setContentView, so subclasses must change it
 * before calling that method.
 */
package com.obroro.zhipin.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.obroro.zhipin.R;

/**
 * 可以直接返回的Activity, 页面title显示为activity的title
 */
public class BaseBackActivity extends BaseActivity implements View.OnClickListener
{

    protected boolean backVisible = true;
    View iv_back;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        iv_back = findViewById_(R.id.iv_back);
        if (iv_back == null) return;

        if (!backVisible) iv_back.setVisibility(View.GONE);

        if (iv_back != null) iv_back.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        iv_back = findViewById_(R.id.iv_back);
        if (iv_back != null && !backVisible) iv_back.setVisibility(View.GONE);
        if (iv_back != null) iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.iv_back)
        {
            back();
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Overrides change what the back view does before finishAfterTransition runs; onBackPressed
     * does not call this method.
     */
    protected void back()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before super, which finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}

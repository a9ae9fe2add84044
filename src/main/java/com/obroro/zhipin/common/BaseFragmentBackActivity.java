/*
 * Wires an ib_back button, when the inflated layout has one, to close the activity with a
 * transition-aware finish, whichever setContentView overload is used.
 */
package com.obroro.zhipin.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;

import com.obroro.zhipin.R;

public class BaseFragmentBackActivity extends BaseFragmentActivity implements View.OnClickListener{
    ImageButton ib_back;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ib_back = findViewById_(R.id.ib_back);
        if(ib_back != null)
            ib_back.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ib_back = findViewById_(R.id.ib_back);
        if(ib_back != null)
            ib_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled here; a subclass that overrides onClick for its own
        // views loses this unless it calls super.
        if(v.getId() == R.id.ib_back){
            ActivityCompat.finishAfterTransition(this);
        }
    }
}

// Stand-in for the multi-image-selector library: its builder opens MultiImageSelectorActivity, which lets
// the system picker choose the images and answers with their file paths under EXTRA_RESULT.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    private boolean mSingle;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** The system picker decides whether a camera is offered. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector single() {
        mSingle = true;
        return this;
    }

    /** The system picker cannot preselect earlier picks. */
    public MultiImageSelector origin(ArrayList<String> images) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTIPLE, !mSingle);
        activity.startActivityForResult(intent, requestCode);
    }
}

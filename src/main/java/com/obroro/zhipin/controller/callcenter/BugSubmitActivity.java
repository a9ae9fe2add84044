/*
 * Collects a bike fault report. The user toggles parts in a three-column grid, gets the bike
 * number from a QR scan result, fills up to four photo slots and writes a note with a live
 * character count. Each photo is uploaded as soon as it is picked, and the returned URL is stored
 * in the slot tapped before the picker opened. Commit needs a bike number and non-zero coordinates
 * from the launching intent. It then sends the parts and the filled photo URLs, each joined with
 * "|", together with the note.
 */
package com.obroro.zhipin.controller.callcenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.controller.zxing.scan.QrScanActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.UserImgModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 车辆故障提交界面：勾选故障部位，扫码获取车号，附照片和说明
 */
@EActivity(R.layout.activity_submitbug)
public class BugSubmitActivity extends BaseActivity implements TextWatcher {

    /**
     * The counter is refreshed only while the note is at most this long; past it, the counter
     * keeps its previous text.
     */
    private static final int MAX_LENGTH = 140;
    /**
     * Kept apart from the request code 1 used for the QR scan, so onActivityResult can tell the
     * two results apart.
     */
    private static final int REQUEST_IMAGE = 5;
    @ViewById(R.id.rv_check)
    RecyclerView mRvCheck;
    @ViewById(R.id.rv_img)
    RecyclerView mRvImg;
    @ViewById(R.id.et_note)
    EditText mEtNote;
    @ViewById(R.id.tv_text_count)
    TextView mTvCount;
    @ViewById(R.id.sv_bug)
    ScrollView mSvBug;
    @ViewById(R.id.btn_commit)
    Button mBtnCommit;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;
    /**
     * Last picker result, passed back through origin() so the next pick starts from it.
     */
    private ArrayList<String> mSelectPath;
    /**
     * The slot index chosen before the picker opened; it is read again when the upload response
     * arrives, so it must still name that slot then.
     */
    private int mPosition = 0;
    // 四个图片位，空串为未选
    private ArrayList<String> urlList = new ArrayList<>(Arrays.asList("", "", "", ""));
    /**
     * A set, so a part is never listed twice. Insertion order is kept, so the joined string
     * follows the order in which parts were selected.
     */
    private Set<String> mParts = new LinkedHashSet<>();
    /**
     * Stays null until a scan result arrives; commit is refused while it is empty.
     */
    private String bikeNo;
    private ImgAdapter mImgAdapter;
    /**
     * Supplies the user_id sent with both the image upload and the fault report.
     */
    private ACache mACache;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        mEtNote.addTextChangedListener(this);
        final View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 软键盘弹出时滚动到底部
                if (root.getRootView().getHeight() - root.getHeight() > 200) {
                    // The layout listener fires on every layout pass, so this can post repeatedly
                    // while the keyboard is open; the 100 ms delay lets the resized layout settle
                    // before scrolling.
                    mSvBug.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSvBug.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
        initCheck();
        // Four columns for the four slots in urlList, so every slot sits on one row.
        mRvImg.setLayoutManager(new GridLayoutManager(this, 4));
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item, urlList);
        mRvImg.setAdapter(mImgAdapter);
        mRvImg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the picker starts, because the upload that uses it finishes later,
                // in a callback.
                mPosition = position;
                pickImage();
            }
        });
    }

    private void initCheck() {
        mRvCheck.setLayoutManager(new GridLayoutManager(this, 3));
        mRvCheck.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bug_part,
                Arrays.asList(getResources().getStringArray(R.array.bug_part_items))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.ctv_part, item);
                ((CheckedTextView) helper.getView(R.id.ctv_part)).setChecked(mParts.contains(item));
            }
        });
        mRvCheck.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                String part = (String) adapter.getItem(position);
                // Toggle: remove returns false when the part was absent, so a first tap adds it
                // and a second tap removes it; only that cell is then rebound.
                if (!mParts.remove(part)) {
                    mParts.add(part);
                }
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Click({R.id.layout_bike_no, R.id.btn_commit, R.id.iv_back})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bike_no:
                startActivityForResult(new Intent(this, QrScanActivity.class), 1);
                break;
            case R.id.btn_commit:
                if (TextUtils.isEmpty(bikeNo)) {
                    toast("请获取单车编号");
                    return;
                }
                faultRepair();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void faultRepair() {
        // The coordinates come from the latitude/longitude extras that UserServiceActivity.report
        // puts in; if both are 0, the method returns without a request or message.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        if (latitude == 0 && longitude == 0) {
            return;
        }
        // Parts are joined with "|", so {A, B} becomes "A|B" and an empty set becomes "". The
        // photo URLs go through join below.
        apiHelper.faultRepair(mACache.getAsString("user_id"), bikeNo, TextUtils.join("|", mParts), join(urlList),
                mEtNote.getText().toString(), "1", String.valueOf(latitude), String.valueOf(longitude), "0",
                getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        // Only an OK code shows success and closes the screen; any other code
                        // shows the server's codeMsg.
                        if (response.isSuccessful()) {
                            if (data.code.equals(Config.API_CODE_OK)) {
                                toast("提交成功");
                                finish();
                            } else {
                                toast(data.codeMsg);
                            }
                        }
                    }
                });
    }

    // 已上传的图片地址以 "|" 连接
    private static String join(ArrayList<String> list) {
        // Works on a copy, so urlList keeps its four fixed slots. For example, ["", "u1", "",
        // "u2"] gives "u1|u2", and all empty slots give "".
        ArrayList<String> urls = new ArrayList<>(list);
        urls.removeAll(Arrays.asList(""));
        return TextUtils.join("|", urls);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String str = data.getStringExtra("bikeNo");
            // Keeps only the text after the first "&deviceid=", so "...&deviceid=123" yields
            // "123"; text without that marker is used whole.
            bikeNo = str.contains("&deviceid=") ? str.substring(str.indexOf("&deviceid=") + "&deviceid=".length()) : str;
            mTvBikeNo.setText(bikeNo);
            if (!TextUtils.isEmpty(bikeNo)) {
                // The button colour is changed only once a non-empty number arrives and is never
                // reset here.
                mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
            }
        }
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // The picker runs in single mode, so only the first path is uploaded.
            updataImg(Uri.fromFile(new File(mSelectPath.get(0))));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + s.length() + "/" + MAX_LENGTH + ")");
        }
    }

    //上传图片
    private void updataImg(Uri resultUri) {
        // If encoding yields an empty string, nothing is sent and the slot keeps its old value.
        String imgBase64Str = ImageLoaderManager.getBase64Str(resultUri, this);
        if (TextUtils.isEmpty(imgBase64Str)) {
            return;
        }
        apiHelper.updateRepairImg(mACache.getAsString("user_id"), imgBase64Str, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        toast("上传成功");
                        // Escaped slashes "\/" in the returned URL become "/" before the URL is
                        // stored in the slot from mPosition; setNewData then redraws the grid.
                        urlList.set(mPosition, data.getData().getR1_ImageUrl().replace("\\/", "/"));
                        mImgAdapter.setNewData(urlList);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    private void pickImage() {
        MultiImageSelector selector = MultiImageSelector.create(this);
        // The camera entry is offered only on API level 24 or lower.
        selector.showCamera(Build.VERSION.SDK_INT <= 24);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }
}

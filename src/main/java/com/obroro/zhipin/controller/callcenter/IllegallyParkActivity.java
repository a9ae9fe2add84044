/*
 * Report form that collects a bike number from a QR scan, up to four uploaded photos and an
 * optional note, then posts them with the latitude and longitude from its launch intent. A scan
 * returns through onActivityResult with request code 1; tapping a photo slot records its index in
 * mPosition and opens the image selector, asking for storage read permission first when needed.
 * The picked file is uploaded at once and the returned URL replaces that slot in urlList.
 * Submitting joins the non-empty slots with a bar and sends them in faultRepair, and success
 * closes the screen. The annotated fields are filled, and initUI called, by the
 * IllegallyParkActivity_ subclass after the layout is set.
 */
package com.obroro.zhipin.controller.callcenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 *违规停车故障提交界面
 */
@EActivity(R.layout.activity_illegallypark)
public class IllegallyParkActivity extends BaseActivity implements TextWatcher {

    /**
     * Upper bound shown in the character counter; afterTextChanged stops updating the counter past
     * it.
     */
    private static final int MAX_LENGTH = 140;
    /**
     * Request code for the image selector, matched in onActivityResult; the QR scan uses the
     * literal code 1 instead.
     */
    private static final int REQUEST_IMAGE = 5;
    /**
     * Shared by requestPermission and onRequestPermissionsResult to recognise the storage
     * permission answer.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    @ViewById(R.id.et_note)
    EditText mEtNote;
    @ViewById(R.id.tv_text_count)
    TextView mTvCount;
    @ViewById(R.id.sv_park)
    ScrollView mSvPark;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;
    @ViewById(R.id.rv_img)
    RecyclerView mRvImg;
    @ViewById(R.id.btn_commit_park)
    Button mBtnCommit;
    /**
     * Paths from the last selection, handed back to the selector as its origin so the earlier pick
     * shows as selected.
     */
    private ArrayList<String> mSelectPath;
    private AlertDialog alertDialog;
    /**
     * Index of the slot tapped last; the next successful upload is written to urlList at this
     * index.
     */
    private int mPosition=0;
    /**
     * Four slots, one per grid cell; an empty string marks a slot with no uploaded image.
     */
    private ArrayList<String> urlList;
    /**
     * Set only from a scan result; submission is refused while it is empty.
     */
    private String bikeNo;
    private String userId;
    private ImgAdapter mImgAdapter;
    private ACache mACache;

    @AfterViews
    void initUI() {
        // Runs once the views are bound, so the @ViewById fields are usable here; user_id is read
        // from the cache once for faultRepair.
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");
        mEtNote.addTextChangedListener(this);
        listenerSoftInput();
        initSelectImg();
        alertDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Install an empty VM policy so file:// URIs can be passed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(alertDialog!=null){
            alertDialog.dismiss();
        }
    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.illegally_park);
    }

    private void initSelectImg() {
        // Four columns with four initial slots fill exactly one row, with the footer view after
        // it.
        mRvImg.setLayoutManager(new GridLayoutManager(this,4));
        urlList=new ArrayList<>();
        // Empty strings make ImgAdapter draw the choose placeholder in each slot.
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item, urlList);
        mImgAdapter.addFooterView(getFootView());
        mRvImg.setAdapter(mImgAdapter);
        mRvImg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked slot's adapter position is saved before picking so the later upload
                // result knows which slot to replace.
                mPosition=position;
               pickImage();
            }
        });
    }

    private View getFootView() {
        View inflate = getLayoutInflater().inflate(R.layout.layout_foot, null);
        // The footer takes full width and wraps its content height.
        inflate.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return inflate;
    }

    private void listenerSoftInput() {
        final View mRootView=findViewById(R.id.activity_root);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height lost by the activity root compared with the window root; e.g. a
                // 1920-pixel window with the root shrunk to 1100 gives 820, above 200, so the form
                // scrolls down. This runs on every layout pass, so it may scroll again while the
                // gap stays large.
                int bottom = mRootView.getRootView().getHeight() - mRootView.getHeight();
                if (bottom > 200) {
                    scrollToBottom();
                }
            }
        });
    }

    protected void scrollToBottom() {
        //延迟100毫秒
        mSvPark.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvPark.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Click({R.id.layout_bike_no, R.id.btn_commit_park, R.id.iv_back})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bike_no:
                Intent intent = new Intent(this, QrScanActivity.class);
                // Request code 1 is matched in onActivityResult, which extracts the bike number
                // from the scanned text.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_commit_park:
                // Photos and note are optional; only the scanned bike number is required before
                // sending.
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
        // An empty note is sent as the empty string rather than left out.
        String mEtNoteStr = "";
        if (!TextUtils.isEmpty(mEtNote.getText().toString())) {
            mEtNoteStr = mEtNote.getText().toString();
        }
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // Both coordinates default to 0 when the launching intent lacks them; then nothing is sent
        // and no message is shown.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        apiHelper.faultRepair(userId, bikeNo, "", getImgUrl(), mEtNoteStr, "2", String.valueOf(latitude), String.valueOf(longitude), "0",
                getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        // A failed HTTP response shows nothing here; only a successful response
                        // with the OK code closes the screen, and any other code shows the
                        // server's codeMsg.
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

    @NonNull
    private String getImgUrl() {
        // Joins non-empty slots with a bar: slots "a", "", "b", "" build "a|b|", and the trailing
        // bar is removed to give "a|b". With no uploads the result is the empty string.
        StringBuilder sPath = new StringBuilder();
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                if (!urlList.get(i).equals("")) {
                    sPath.append(urlList.get(i));
                    sPath.append("|");
                }
            }
            if (!TextUtils.isEmpty(sPath)) {
                sPath.deleteCharAt(sPath.length() - 1);
            }
        }
        Log.i("Debug", "Img:" + sPath.toString());
        return sPath.toString();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String str = data.getStringExtra("bikeNo");
            // Everything after the first "&deviceid=" becomes the bike number, e.g.
            // "x?id=1&deviceid=8801" gives "8801"; text without that marker is used whole.
            if (str.contains("&deviceid=")) {
                bikeNo = str.substring(str.indexOf("&deviceid=") + "&deviceid=".length(), str.length());
            } else {
                bikeNo = str;
            }
            mTvBikeNo.setText(bikeNo);
            Log.i("Debug", "str:" + bikeNo);
            // Only the colour depends on a non-empty number; the button stays clickable and
            // onClick does the real check.
            if (!TextUtils.isEmpty(bikeNo)) {
                mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
            }
        }
        //选择相册结束，返回图片
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Only the first path is used because the selector is started in single mode.
                mSelectPath = data.getStringArrayListExtra("select_result");
                Uri imgFile =Uri.fromFile(new File(mSelectPath.get(0)));
                updataImg(imgFile);
                Log.i("Debug",mSelectPath.get(0));
            }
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
        // Counter example: 12 characters show "(12/140)"; at 141 or more the counter keeps its
        // last value.
        String detail = mEtNote.getText().toString();
        if (detail.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + detail.length() + "/" + MAX_LENGTH + ")");
        }
    }

    //上传图片
    private void updataImg(Uri resultUri) {
        // An image that yields no Base64 text is dropped without contacting the server, leaving
        // its slot unchanged.
        String imgBase64Str= ImageLoaderManager.getBase64Str(resultUri,this);
        if (TextUtils.isEmpty(imgBase64Str)){
            return;
        }
        String userId = mACache.getAsString("user_id");
        apiHelper.updateRepairImg(userId, imgBase64Str, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        toast("上传成功");
                        // Escaped slashes in the returned URL become plain slashes. mPosition is
                        // read when the response arrives, so the URL goes to the slot tapped most
                        // recently, and the whole list is set on the adapter again to redraw it.
                        String imageUrl = data.getData().getR1_ImageUrl().replace("\\/", "/");
                        urlList.set(mPosition,imageUrl);
                        mImgAdapter.setNewData(urlList);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    private void pickImage() {
        // The permission is checked only from Jelly Bean on; without it the selector is not
        // opened, and onRequestPermissionsResult retries after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission to access the SD Card, need
            // to request.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            // The camera entry is hidden above API 24 and shown at 24 and below.
            if(Build.VERSION.SDK_INT>24){
                selector.showCamera(false);
            }else {
                selector.showCamera(true);
            }
            selector.single();
            // Passing the previous paths keeps the last pick marked in the selector; null on the
            // first pick.
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * 权限申请
     *
     * @param permission
     * @param rationale
     * @param requestCode
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // The rationale dialog is built once and reused on later requests; onDestroy dismisses
            // it.
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.mis_permission_dialog_title)
                        .setMessage(rationale)
                        .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The system prompt appears only from the positive button, so
                                // cancelling leaves the permission unrequested and the selector
                                // closed.
                                ActivityCompat.requestPermissions(IllegallyParkActivity.this,
                                        new String[]{permission}, requestCode);
                            }
                        })
                        .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                        .create();
            }
            alertDialog.show();
        } else {
            // When no rationale is needed the system prompt is shown at once.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // A grant calls pickImage again, which now passes the check and opens the selector; a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

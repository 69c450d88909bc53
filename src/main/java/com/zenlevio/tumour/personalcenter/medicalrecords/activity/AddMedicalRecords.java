/*
 * Lets the user create a medical record or edit an existing one, with a description of at most 140
 * characters, a date and up to six photos shown as square tiles in a grid. Saving runs as a chain:
 * saveCase collects photos that have only a local path, reqImageToken fetches one upload key per
 * photo, uploadImages sends them through QiniuUploadMultiple, and saveCaseInfo then posts the
 * record with reqSaveCase or reqUpdateCase. When editing, imageMap keeps the photos the record
 * arrived with, so saveCaseInfo sends only new photos and removed ones. A progress dialog is
 * driven by a Timer posting to a Handler, and by upload callbacks that share the progress field.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.selectImageWindow.SelectImgActivity;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.ChooseAgeDialog;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.qiniu.QiniuBean;
import com.zenlevio.tumour.qiniu.QiniuUploadMultiple;
import com.zenlevio.tumour.qiniu.QiniuUploadMultiple.QiniuUploadCallBack;
import com.zenlevio.tumour.util.AlertDialogUtils;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.FlowLayout;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.TitleView.OnTitleClickListener;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病例编辑页面
 */
public class AddMedicalRecords extends BaseActivity implements OnClickListener {
    /**
     * Parses the stored case date in displayday and writes it back in the same year-month-day
     * pattern.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private static final int IMAGE_LINE_NUM = 4;
    /**
     * Caps the photos per record; the add tile is left out of the grid once this many photos are
     * shown.
     */
    private static final int IMAGE_MAX_NUM = 6;
    /**
     * Request code for the photo viewer opened from a tile; its result replaces the whole photo
     * list in onActivityResult.
     */
    private static final int REQUEST_IMAGE_VIEW = 7;
    /**
     * onActivityResult handles results with this request code as results from the photo picker.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;

    private TitleView title;
    private RelativeLayout medrRl;
    private EditText medrEdit;
    private TextView medrText;
    /**
     * Date string last chosen or loaded; setBirth uses it to preset the date dialog.
     */
    private String data;
    /**
     * Text as it stood before the latest edit, captured in beforeTextChanged and measured in
     * afterTextChanged.
     */
    private CharSequence temp;

    /**
     * True when creating a record; initData also forces it true when no record was passed in, so
     * the editing path always has a record to start from.
     */
    private boolean isAddCase;
    private FlowLayout imageGrid;
    /**
     * Photos the record had on arrival that carry a server picId above zero, keyed by that id;
     * saveCaseInfo compares the current list against it to find removed photos.
     */
    private Map<Integer,ViewImageInfo> imageMap = new HashMap<Integer, ViewImageInfo>();
    /**
     * Record being built or edited; onDestroy sets it to null so late upload callbacks can detect
     * that the screen is gone and return.
     */
    private RecordCase recordCase = new RecordCase();

    //-------------------- 图片尺寸 不同分辨率适配 --------------------
    private float paddingRight1;
    /**
     * Right margin between tiles; getImageView removes it from the last tile of each row.
     */
    private float paddingRight2;
    private float paddingBottom;
    /**
     * Side length in pixels of each square tile, computed in initData.
     */
    private int imageWidth;

    //-------------------- 上传时进度条 --------------------
    private MyTimerTask task;
    private Timer timer;
    /**
     * Current percentage, advanced by the handler ticks; saveCase resets it to 1 and saveCaseInfo
     * to 91.
     */
    private int progress = 1;
    private long delayTime = 0;
    /**
     * Milliseconds between timer ticks, so each tick advances the shown percentage by one about
     * every 1.5 seconds.
     */
    private long periodTime = 1500;
    private AlertDialogUtils progressDialog;

    /**
     * 添加照片
     */
    android.view.View.OnClickListener addPhotoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with 4 photos already attached the picker is opened allowing 6 - 4 = 2
            // more; with 6 it shows a toast instead.
            int size = recordCase.getImageList().size();
            if (size >= IMAGE_MAX_NUM) {
                ToastUtil.showMessage("您最多可以添加" + IMAGE_MAX_NUM + "张图片");
            } else {
                SelectImgActivity.actionStart(AddMedicalRecords.this, false, 1, IMAGE_MAX_NUM - size, 1);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the record, with its description and photo list, across recreation of the
        // activity.
        outState.putParcelable("recordCase", recordCase);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("recordCase")) {
            // The restored record replaces the current one and the grid is rebuilt from it.
            recordCase = savedInstanceState.getParcelable("recordCase");
            addOrUpdateImage();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The "AddNewMedicalRecords" extra selects create mode; its absence means edit mode.
        isAddCase = intent.getBooleanExtra("AddNewMedicalRecords", false);
        if (!isAddCase) {
            if (intent.hasExtra("record_case")) {
                recordCase = (RecordCase) intent.getExtras().getParcelable("record_case");
                if (recordCase != null) {
                    List<ViewImageInfo> imageList = recordCase.getImageList();
                    if (imageList != null && !imageList.isEmpty()) {
                        for (ViewImageInfo viewImageInfo : imageList) {
                            int picId = viewImageInfo.getPicId();
                            // Only photos already known to the server (picId above zero) are
                            // remembered, since only they can later be reported as deleted.
                            if (picId > 0) {
                                imageMap.put(picId,viewImageInfo);
                            }
                        }
                    }
                }
            } else {
                isAddCase = true;
            }
        }

        Resources res = getResources();
        paddingRight1 = res.getDimension(R.dimen.case_padding_right);
        paddingRight2 = res.getDimension(R.dimen.case_edit_imageright);
        paddingBottom = res.getDimension(R.dimen.case_edit_imagebottom);
        // Four tiles share the width left after the left column, three gaps and the right padding.
        // Example: screen 1080, left column 200, gaps 20 each, right padding 20 gives (1080 - 200
        // - 60 - 20) / 4 = 200 pixels per tile.
        imageWidth = (int) ((DPIUtil.getWidth() - res.getDimension(R.dimen.case_left_width)
                - paddingRight2 * 3 - paddingRight1) / 4.0f);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_medical_records_add;
    }

    @Override
    protected void initView() {
        // The view fields used below, such as title and medrEdit, are never assigned anywhere in
        // this class, so they depend on this attach call running first.
        ViewAttacher.attach(this);
        if (!isAddCase) {
            // In edit mode the title changes and the existing description is loaded into the
            // editor.
            title.setTitleString(R.string.title_case_update);
            medrEdit.setText(recordCase.getDescription());
        }

        title.setOnTitleClickListener(new OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();// 不保存直接退出不弹出窗口
            }

            @Override
            public void onRightClick(int index) {
                // The right title button starts the whole save chain; a usage event is logged on
                // each press.
                saveCase();
                MobclickAgent.onEvent(AddMedicalRecords.this,
                        "my_record_newrecord_save");// 计算保存次数;
            }
        });
        medrRl.setOnClickListener(this);

        medrEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Captures the text before the change so afterTextChanged can check the length
                // after it.
                temp = s;
            }

            public void afterTextChanged(Editable s) {
                if (temp.length() > 140) {
                    // Keeps the first 140 characters and drops the rest; for example, pasting to a
                    // total of 150 cuts characters 140 to 149, then a dialog the user must dismiss
                    // with its OK button explains the limit.
                    s.delete(140, s.length());
                    RelativeLayout layout = (RelativeLayout) LayoutInflater
                            .from(AddMedicalRecords.this).inflate(
                                    R.layout.activity_dialog_edittext_num, null);// 设置自定义布局
                    final Dialog dialog = new AlertDialog.Builder(
                            AddMedicalRecords.this).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.getWindow().setContentView(layout);
                    Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
                    btnOK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        // Date first, then the photo grid, both built from recordCase.
        displayday();
        addOrUpdateImage();
    }

    /**
     * Rebuilds the grid from scratch on every call: one tile per photo, then an add tile while
     * fewer than six are shown. Example: 3 photos give tiles 0 to 2 and an add tile with index 3;
     * 6 photos give no add tile.
     */
    private void addOrUpdateImage() {
        if (imageGrid != null) {
            imageGrid.removeAllViews();
            imageGrid.setTag(null);

            // With no record there is nothing to show, so only the add tile is placed.
            if (recordCase == null) {
                addImageView(0);
                return;
            }

            ArrayList<ViewImageInfo> imageList = recordCase.getImageList();
            if (imageList != null && !imageList.isEmpty()) {
                // The grid's tag holds the current photo list while it is shown and is cleared to
                // null above when the grid is emptied.
                imageGrid.setTag(imageList);
                int size = imageList.size();
                for (int i = 0; i < size; i++) {
                    final ViewImageInfo caseImage = imageList.get(i);
                    showImageView(caseImage, i);
                }
                int count = imageGrid.getChildCount();
                if (count < IMAGE_MAX_NUM) {
                    addImageView(count);
                }
            } else {
                addImageView(0);
            }
        }
    }

    /**
     * Places the add tile at the given index; clicking it opens the picker through
     * addPhotoListener.
     */
    private void addImageView(int index) {
        ImageView view = getImageView(index);
        view.setImageResource(R.drawable.add_bl);
        view.setOnClickListener(addPhotoListener);
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        imageGrid.addView(view);
    }

    private void showImageView(ViewImageInfo caseImage, final int index) {
        // The thumbnail address is built from the photo's stored URL and kept as the tile's tag.
        String imageUrl = UrlUtil.getCaseThumbnailUrl(APIService.IMAGE,caseImage.getTureUrl());
        ImageView view = getImageView(index);
        view.setTag(imageUrl);
        // Each tile remembers its own index, so the viewer opens at the tapped photo.
        view.setOnClickListener(new BrowsePhotoListener(index));
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        imageGrid.addView(view);
        // Loads the thumbnail asynchronously into the tile with the list display options.
        ImageLoader.getInstance().displayImage(imageUrl, view, ImageLoaderConfig.opList);
    }

    /**
     * 创建图片格子，每行最后一个不留右边距
     */
    private ImageView getImageView(int index) {
        int padright = (int) paddingRight2;
        if (index % 4 == 3) {
            padright = 0;
        }
        ImageView view = new ImageView(AddMedicalRecords.this);
        view.setId(index);
        view.setImageResource(R.drawable.add_bl);
        view.setScaleType(ScaleType.FIT_XY);
        MarginLayoutParams params = new MarginLayoutParams(new LayoutParams(
                imageWidth, imageWidth));
        params.setMargins(0, 0, padright, (int) paddingBottom);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The date row is the only view registered with this listener, and it opens the date
            // dialog.
            case R.id.medrRl:// 选择日期
                setBirth();
                break;

            default:
                break;
        }

    }

    /**
     * 选择时间
     */
    public void setBirth() {
        // Calendar months count from 0, so the dialog gets mMouth + 1, passed through
        // StringUtils.completion and parsed back to an int.
        Calendar c = DateUtil.getCalendar(data);
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        ChooseAgeDialog mChangeBirthDialog = new ChooseAgeDialog(this);
        mChangeBirthDialog.setDate(mYear,
                Integer.valueOf(StringUtils.completion(mMouth + 1)),
                Integer.valueOf(StringUtils.completion(mDay)));
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("选择时间");
        mChangeBirthDialog
                .setBirthdayListener(new ChooseAgeDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // The picked parts are joined as year-month-day, with month and day passed
                        // through StringUtils.completion, then shown and kept in data for the next
                        // time the dialog opens.
                        String dateString = new StringBuilder()
                                .append(year).append("-")
                                .append(StringUtils.completion(month)).append("-")
                                .append(StringUtils.completion(day)).toString();
                        medrText.setText(dateString);
                        data = dateString;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Whatever list the viewer returns replaces the record's photos, and the grid is redrawn
        // from it.
        if (requestCode == REQUEST_IMAGE_VIEW) {// 图片预览
            if (intent != null && intent.hasExtra("image_urls")) {
                ArrayList<ViewImageInfo> imageInfos = intent.getParcelableArrayListExtra("image_urls");
                recordCase.setImageList(imageInfos);
                addOrUpdateImage();
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {// 选择相册或拍照返回的图片
            // Only results whose "motion" extra equals 102 carry picked photos; other returns are
            // ignored.
            if (intent != null && intent.getIntExtra("motion", 0) == 102) {
                ArrayList<String> imgPathList = intent
                        .getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
                if (imgPathList == null || imgPathList.size() == 0) {
                    return;
                }

                int size = imgPathList.size();
                // imageSize is read once and is not updated in the loop, so the checks use the
                // count from before this batch. Example: 2 existing and 3 picked adds all 3; 7
                // picked adds none.
                int imageSize = recordCase.getImageList().size();
                for (int i = 0; i < size; i++) {
                    if (size > IMAGE_MAX_NUM || imageSize >= IMAGE_MAX_NUM) {
                        break;
                    }
                    // New entries are built from the picked file path with a null second argument,
                    // and no picurl is set here, so saveCase treats them as waiting to be
                    // uploaded.
                    recordCase.getImageList().add(new ViewImageInfo(imgPathList.get(i), null, true));
                }
                if (imageSize >= IMAGE_MAX_NUM) {
                    ToastUtil.showMessage("最多添加" + IMAGE_MAX_NUM + "张照片");
                }
                // 清空
                Bimp.tempSelectBitmap.clear();
                addOrUpdateImage();
            }
        }
    }

    /**
     * 显示保存的时间
     */
    private void displayday() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        try {
            // Tested on the raw intent extra, so a record opened without the create flag reads its
            // stored date here.
            if (!getIntent().hasExtra("AddNewMedicalRecords")) {
                this.data = recordCase.getCasedate();
                if (!TextUtils.isEmpty(data)) {
                    Date birth = format.parse(data);
                    medrText.setText(format.format(birth));
                    c.setTime(birth);
                } else {
                    c.setTime(new Date());
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        // Month is zero-based in Calendar, so 1 is added before padding.
        medrText.setText(new StringBuilder()
                .append(mYear).append("-")
                .append(StringUtils.completion(mMouth + 1))
                .append("-").append(StringUtils.completion(mDay)).toString());
    }

    /**
     * Starts a save: it needs a network connection and a non-empty description, otherwise it stops
     * with a toast or returns. Photos with a local path but no picurl are marked operate type 1
     * and uploaded first; if there are none, the timer is stopped and the record is posted
     * straight away through saveCaseInfo.
     */
    private void saveCase() {
        if (!checkNetWork()) {
            return;
        }
        String medrEditString = medrEdit.getText().toString();
        String medrTextString = medrText.getText().toString();
        if (!StringUtils.isEmpty(medrEditString)) {
            recordCase.setDescription(medrEditString);
            progress = 1;
            // Restarts the first-stage ticks, which count the dialog from 1% up to 9% while the
            // upload key is fetched.
            initTimer();
            if (!StringUtils.isEmpty(medrTextString)) {
                recordCase.setCasedate(medrTextString);
            }

            List<ViewImageInfo> imageList = recordCase.getImageList();
            List<ViewImageInfo> list = new ArrayList<ViewImageInfo>();
            if (imageList != null) {
                for (ViewImageInfo image : imageList) {
                    String path = image.getLocal();
                    if (StringUtils.isEmpty(image.getPicurl())
                            && !StringUtils.isEmpty(path)) {
                        image.setOperateType(1);
                        list.add(image);
                    }
                }
                // 请求图片上传token
                if( list != null && list.size() > 0 ){
                    reqImageToken(list);
                }else{//保存病例信息
                    cancelTimer();
                    saveCaseInfo();
                }

            }else{
                cancelTimer();
                saveCaseInfo();
            }
        } else {
            ToastUtil.showMessage("请填写描述");
        }
    }

    /**
     * 添加病例图片token
     */
    private void reqImageToken(final List<ViewImageInfo> imageList) {
        APIService.getInstance().reqCaseToken(AddMedicalRecords.this,imageList.size(),
                new HttpHandler() {
                    @Override
                    public void onFailure(String code, String message) {
                        cancelTimer();
                        disProDialog();
                        ToastUtil.showMessage("保存失败(" + code + ")");
                        super.onFailure(code, message);
                    }

                    @Override
                    public void onError() {
                        cancelTimer();
                        disProDialog();
                        ToastUtil.showMessage("保存失败");
                        super.onError();
                    }

                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        // The timer stops here because from now on upload progress drives the
                        // dialog.
                        cancelTimer();
                        if ("000".equals(code)) {
                            String token = resultJo.optString("token");
                            String domain = resultJo.optString("host");
                            JSONArray jsonArray = resultJo.optJSONArray("keys");
                            if (jsonArray != null) {
                                int size = jsonArray.length();
                                String[] keys = new String[size];
                                for (int i = 0; i < size; i++) {
                                    JSONObject kesJson = jsonArray.optJSONObject(i);
                                    // Entry i of the keys array holds its key under a 1-based
                                    // name: index 0 is read as "key1", index 1 as "key2", and so
                                    // on.
                                    keys[i] = kesJson.optString("key" + (i + 1));
                                }
                                uploadImages(token, domain, keys, imageList);
                            } else {
                                ToastUtil.showMessage("保存失败(" + code + ")");
                                disProDialog();
                            }

                        } else {
                            disProDialog();
                            ToastUtil.showMessage("保存失败(" + code + ")");
                        }
                        super.onEnd(code, message, resultJo);
                    }
                });
    }

    /**
     * 上传多张图片
     */
    private void uploadImages(String token, String domain, String[] keys, List<ViewImageInfo> imageList) {
        double percent = 10;
        showProgressDialog(percent);
        if (keys == null || imageList == null || keys.length <= 0
                || imageList.size() != keys.length) {
            ToastUtil.showMessage("保存失败(000)");
            disProDialog();
            return;
        }
        QiniuUploadMultiple qiniuUpload = new QiniuUploadMultiple();
        for (int i = 0; i < keys.length; i++) {
            ViewImageInfo caseImage = imageList.get(i);
            String filePath = caseImage.getLocal();
            if (!StringUtils.isEmpty(filePath)) {
                qiniuUpload.addData(token, domain, filePath, keys[i]);
            }
        }
        qiniuUpload.setQiniuUploadCallBack(new QiniuUploadCallBack() {

            @Override
            public void progress(QiniuBean bean,double percent) {
                if (recordCase == null) {
                    return;
                }
                LogUtil.i("qiniuyun","==setQiniuUploadCallBack==percent=="+percent);
                // Maps upload progress into the band after the first 10%: a callback value of 50
                // shows 50%, and a value of 100 shows 90%, where saveCaseInfo takes over.
                showProgressDialog(10+(0.8*percent));
            }

            @Override
            public void complete(Map<String, QiniuBean> map) {
                // A null record means the activity was destroyed during the upload, so the result
                // is dropped.
                if (recordCase == null) {
                    return;
                }
                if (map == null || map.isEmpty()) {
                    disProDialog();
                    ToastUtil.showMessage("保存失败(000)");
                    return;
                }
                List<ViewImageInfo> list1 = recordCase.getImageList();
                for (ViewImageInfo image : list1) {
                    String path = image.getLocal();
                    if (StringUtils.isEmpty(image.getPicurl())
                            && !StringUtils.isEmpty(path)) {
                        // Upload results are keyed by local file path, so each pending image finds
                        // its own result; an image whose upload failed stops the save.
                        QiniuBean bean = map.get(path);
                        if (bean == null || !bean.isSuc()) {
                            disProDialog();
                            ToastUtil.showMessage("保存失败(000)");
                            return;
                        }
                        // The stored URL is the host followed by the key, for example host "h/"
                        // and key "k" give "h/k"; setting picurl marks the photo as uploaded for
                        // saveCaseInfo.
                        String url = bean.getDomain() + bean.getKey();
                        if( !TextUtils.isEmpty(url) ){
                            image.setPicurl(url);
                        }
                    }
                }
                saveCaseInfo();
            }
        });

        qiniuUpload.upload();
    }

    /**
     * 保存病例
     */
    private void saveCaseInfo() {
        double percent = 90;
        showProgressDialog(percent);
        if (!checkNetWork()) {
            disProDialog();
            return;
        }
        if (recordCase == null) {
            disProDialog();
            return;
        }
        // Values above 90 make the timer task post second-stage ticks, counting from 91% up to
        // 99%.
        progress = 91;//初始化进度条
        initTimer();
        if (isAddCase) {
            JSONArray jsonArray = getImageArray(recordCase.getImageList());
            reqSaveCase(jsonArray);
        } else {
            List<ViewImageInfo> imageList = recordCase.getImageList();
            List<ViewImageInfo> updateList = new ArrayList<>();
            if (imageList != null && !imageList.isEmpty()) {
                Map<Integer, ViewImageInfo> map = new HashMap<Integer, ViewImageInfo>();
                for (ViewImageInfo viewImageInfo : imageList) {
                    // Only photos uploaded during this save carry both a picurl and operate type
                    // 1.
                    if (!StringUtils.isEmpty(viewImageInfo.getPicurl())
                            && viewImageInfo.getOperateType() == 1) {
                        updateList.add(viewImageInfo);
                    }
                    int picId = viewImageInfo.getPicId();
                    if (picId > 0) {
                        map.put(picId, viewImageInfo);
                    }
                }
                Iterator<Entry<Integer, ViewImageInfo>> i = imageMap.entrySet()
                        .iterator();
                while (i.hasNext()) {
                    Entry<Integer, ViewImageInfo> e = i.next();
                    int picId = e.getKey();
                    // An original photo whose picId is no longer in the list was removed by the
                    // user and is reported with operate type 2.
                    if (!map.containsKey(picId)) {
                        ViewImageInfo info = e.getValue();
                        info.setOperateType(2);
                        updateList.add(info);
                    }
                }
            } else {
                // With no photos left, every original photo is reported as deleted.
                Iterator<Entry<Integer, ViewImageInfo>> i = imageMap.entrySet().iterator();
                while (i.hasNext()) {
                    Entry<Integer, ViewImageInfo> e = i.next();
                    ViewImageInfo info = e.getValue();
                    info.setOperateType(2);
                    updateList.add(info);
                }
            }
            JSONArray jsonArray = getImageArray(updateList);
            reqUpdateCase(jsonArray);
        }
    }

    /**
     * 请求保存病例
     */
    private void reqSaveCase(JSONArray jsonArray) {
        // Posts a new record with its full photo array. A "000" code counts as success: the result
        // is set to RESULT_OK so the caller can refresh its list, and the screen closes. onFinish
        // stops the timer and closes the dialog.
        APIService.getInstance().saveCase(AddMedicalRecords.this,recordCase,
                jsonArray,new HttpHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelTimer();
                        disProDialog();
                    }

                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        showProgressDialog(99);//结束进度条
                        if ("000".equals(code)) {
                            ToastUtil.showMessage("保存成功");
                            // 通知列表刷新
                            AddMedicalRecords.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage("保存失败" + "(" + code + ")");
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        ToastUtil.showMessage("保存失败" + "(" + code + ")");
                    }
                });
    }

    /**
     * 编辑病例
     */
    private void reqUpdateCase(JSONArray jsonArray) {
        // Same flow as reqSaveCase but posts only the photo changes built in saveCaseInfo to the
        // update call.
        APIService.getInstance().updateCase(AddMedicalRecords.this,recordCase,
                jsonArray,new HttpHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelTimer();
                        disProDialog();
                    }

                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        showProgressDialog(99);//结束进度条
                        if ("000".equals(code)) {
                            ToastUtil.showMessage("保存成功");
                            // 修改成功,通知列表刷新
                            AddMedicalRecords.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage("保存失败" + "(" + code + ")");
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        ToastUtil.showMessage("保存失败" + "(" + code + ")");
                    }
                });
    }

    /**
     * 转换为网络访问需要的数据格式
     */
    private JSONArray getImageArray(List<ViewImageInfo> imageList) {
        JSONArray jsonArray = new JSONArray();
        if (imageList == null || imageList.isEmpty()) {
            return jsonArray;
        }
        for (int i = 0; i < imageList.size(); i++) {
            try {
                ViewImageInfo info = imageList.get(i);
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("picurl", info.getPicurl());
                if (!isAddCase) {
                    // 如果不是添加则需要图片操作类型和其ID
                    int operateType = info.getOperateType();
                    if (operateType > 0) {
                        tmpObj.put("operateType", operateType);
                    }
                    int id = info.getPicId();
                    if (id > 0) {
                        tmpObj.put("picId", id);
                    }
                    int size = info.getImageSize();
                    if(size>0){
                        tmpObj.put("picsize", size);
                    }
                }
                jsonArray.put(tmpObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the record lets pending upload callbacks see the screen is gone; the timer and
        // dialog are also stopped so nothing keeps updating them.
        recordCase = null;
        cancelTimer();
        disProDialog();
    }

    /**
     * Opens the photo viewer on the whole photo list at the tapped tile's position, and the
     * viewer's returned list comes back through REQUEST_IMAGE_VIEW.
     */
    class BrowsePhotoListener implements OnClickListener {
        int position;

        public BrowsePhotoListener(int index) {
            this.position = index;
        }

        @Override
        public void onClick(View v) {
            ArrayList<ViewImageInfo> caseImages = recordCase.getImageList();
            CCPAppManager.startChattingImageViewAction(AddMedicalRecords.this,position,caseImages,true,REQUEST_IMAGE_VIEW);
        }
    }

    /**
     * 上传进度条
     */
    private void showProgressDialog(double percent){
        if(progressDialog == null){
            progressDialog = new AlertDialogUtils(AddMedicalRecords.this,R.style.dialog);
            progressDialog.showDialog();
        }
        progressDialog.setPercentText("正在保存病例信息"+(int)percent+"%");
    }

    private void disProDialog() {
        if(progressDialog != null){
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            progressDialog.hideDialog();
            progressDialog = null;
        }
    }

    /**
     * Creates a new Timer and task on each call; the first tick fires at once and then one every
     * periodTime milliseconds.
     */
    private void initTimer(){
        timer = new Timer();
        task = new MyTimerTask();
        timer.schedule(task, delayTime, periodTime);
    }

    private void cancelTimer(){
        // Removes ticks already queued on the handler so none redraw the dialog after the timer
        // stops.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving the dialog update to the
     * handler; what 2 marks the stage after saveCaseInfo has set progress above 90.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            int what = 1;
            if( progress > 90 ){
                what = 2;
            }
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    /**
     * 进度条timer
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if( progress < 10 ){
                        showProgressDialog(progress);
                        progress += 1;
                    }
                    break;
                case 2:
                    if( progress < 100 ){
                        showProgressDialog(progress);
                        progress += 1;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}

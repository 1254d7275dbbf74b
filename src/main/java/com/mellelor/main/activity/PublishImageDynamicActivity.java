/*
 * Lets the user write a text post of up to 300 characters, attach either up to nine images or one
 * video, and publish it. Tapping the add view opens a type chooser or a selector, and
 * onActivityResult fills one of two adapters and sets mDynamicType. The publish button validates
 * the input and shows the loading dialog. It then fetches a Qiniu token and uploads the files one
 * at a time, each completion starting the next. The collected URLs are joined and sent to the
 * image or video endpoint of MainHttpUtil. mDynamicType, mUploadIndex, mUploadUrls, mToken and
 * mConfigBean are shared across these asynchronous steps, so they only stay consistent while one
 * publish attempt runs at a time.
 */
package com.mellelor.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellelor.common.CommonAppConfig;
import com.mellelor.common.activity.AbsActivity;
import com.mellelor.common.bean.ConfigBean;
import com.mellelor.common.bean.UserBean;
import com.mellelor.common.event.PublishEvent;
import com.mellelor.common.glide.ImgLoader;
import com.mellelor.common.http.HttpCallback;
import com.mellelor.common.interfaces.CommonCallback;
import com.mellelor.common.utils.DialogUitl;
import com.mellelor.common.utils.ToastUtil;
import com.mellelor.main.R;
import com.mellelor.main.adapter.PublishImageDynamicAdapter;
import com.mellelor.main.dialog.PublishDynamicTypeDialog;
import com.mellelor.main.http.MainHttpUtil;
import com.mellelor.video.activity.VideoChooseActivity;
import com.mellelor.video.http.VideoHttpUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishImageDynamicActivity extends AbsActivity {

    /**
     * Request codes that let onActivityResult tell an image-selector result from a video-chooser
     * result.
     */
    private static final int REQUEST_IMAGE = 10001;
    private static final int REQUEST_VIDEO = 10002;
    private RecyclerView rvImgList;
    private ImageView mAvatarImageView;
    private TextView mUserNameTextView;
    private UploadManager mUploadManager;
    private ConfigBean mConfigBean;
    private String mToken;
    private Dialog mDialog;
    private EditText mEtDynamicText;
    private TextView mTvTextCount;
    private PublishImageDynamicAdapter mImgAdapter;
    private View mAddImgView;
    private PublishImageDynamicAdapter mVideoAdapter;
    private PublishDynamicTypeDialog mBottomSheet;
    private ImageView mLocationClose;
    private TextView mLocationText;
    private View mLocationGroup;
    /**
     * Position of the next file to upload within the active adapter's list. It is reset to zero
     * both after a completed upload run and after a failed upload, so a retry starts again from
     * the first file.
     */
    private int mUploadIndex = 0;
    /**
     * Remote URLs in upload order. The list is cleared before every attempt, so a failed run never
     * leaks URLs into the next one.
     */
    private List<String> mUploadUrls = new ArrayList<>();
    /**
     * Zero means no media is attached yet; otherwise TYPE_IMG or TYPE_VIDEO. It selects the
     * adapter, the selector and the publish endpoint, and onImageDataChanged sets it back to zero
     * once both lists are empty.
     */
    private int mDynamicType = 0;
    private static final int TYPE_IMG = 1;
    private static final int TYPE_VIDEO = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_image_dynamic;
    }

    @Override
    protected void main() {
        setTitle("发布动态");
        initImageListView();
        mAvatarImageView = findViewById(R.id.avatar);
        mUserNameTextView = findViewById(R.id.user_name);
        mLocationText = findViewById(R.id.location_text);
        mLocationClose = findViewById(R.id.location_close);
        // Shows the cached city, or the failure text when it is empty. The visibility of the close
        // icon is the flag that publishImgDynamic reads to decide whether location is sent.
        mLocationText.setText(CommonAppConfig.getInstance().getCity().isEmpty() ? "定位失败" : CommonAppConfig.getInstance().getCity());
        mLocationGroup = findViewById(R.id.location_group);
        // Hiding the close icon is what turns location sending off; the text change is only
        // visual.
        mLocationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationClose.setVisibility(View.GONE);
                mLocationText.setText("点击定位");
            }
        });
        // Tapping the group only has an effect while location is off. It turns sending back on and
        // re-reads the city, which may have become known since the screen opened.
        mLocationGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLocationClose.getVisibility() == View.GONE) {
                    mLocationClose.setVisibility(View.VISIBLE);
                    mLocationText.setText(CommonAppConfig.getInstance().getCity().isEmpty() ? "定位失败" : CommonAppConfig.getInstance().getCity());
                }
            }
        });
        UserBean userBean = CommonAppConfig.getInstance().getUserBean();
        if (userBean != null) {
            ImgLoader.display(this, userBean.getAvatar(), mAvatarImageView);
            mUserNameTextView.setText(userBean.getUserNiceName());
        }
        mEtDynamicText = findViewById(R.id.et_dynamic_text);
        mTvTextCount = findViewById(R.id.tv_title_count);
        mAddImgView = findViewById(R.id.rl_add_img);
        // Before any media is chosen the user picks a type. After that, taps go straight to the
        // same kind of selector, so one post never mixes images and video.
        mAddImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicType == 0) {
                    showActionSheet();
                } else if (mDynamicType == TYPE_IMG) {
                    toImageSelector();
                } else {
                    toVideoSelector();
                }
            }
        });


        findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparePublishImgDynamic();
            }
        });

        // The dialog is created once and reused. preparePublishImgDynamic shows it and
        // publishFailed dismisses it; on success the activity finishes instead.
        mDialog = DialogUitl.loadingDialog(mContext, "发布中");
        // Config arrives asynchronously. Until the callback runs, mConfigBean is null and
        // publishing is refused, because upload URLs are built from its host.
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                mConfigBean = bean;
            }
        });

        mEtDynamicText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rewrites the counter from the full text length after each edit; for example, 12
                // characters give "（12/300）". The counter itself does not limit input.
                mTvTextCount.setText("（" + mEtDynamicText.getText().length() + "/300）");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The dialog and its listener are built on first use and then reused. A click on action_video
     * chooses video, and a click on any other view chooses images.
     */
    private void showActionSheet() {
        if (mBottomSheet == null) {
            mBottomSheet = new PublishDynamicTypeDialog(mContext);
            mBottomSheet.setOnActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.action_video) {
                        toVideoSelector();
                        mBottomSheet.dismiss();
                    } else {
                        toImageSelector();
                        mBottomSheet.dismiss();
                    }
                }
            });
        }
        mBottomSheet.show();
    }


    /**
     * Empty text is rejected with a toast before the dialog is shown. A missing config goes
     * through publishFailed instead. Any type other than TYPE_IMG, including zero, is checked
     * against the video list, and with no media the post is sent with an empty URL string.
     */
    private void preparePublishImgDynamic() {
        if (TextUtils.isEmpty(mEtDynamicText.getText().toString())) {
            ToastUtil.show("请输入动态内容");
            return;
        }
        if (mConfigBean == null) {
            publishFailed("发布动态失败，请重试");
            return;
        }
        mDialog.show();
        mUploadUrls.clear();
        if (mDynamicType == TYPE_IMG) {
            if (mImgAdapter.getData().size() > 0) {
                uploadImage();
            } else {
                publishImgDynamic();
            }
        } else {
            if (mVideoAdapter.getData().size() > 0) {
                uploadImage();
            } else {
                publishImgDynamic();
            }
        }
    }

    /**
     * Joins the URLs with commas and drops the trailing one. For example, [a, b] becomes "a,b" and
     * an empty list becomes "". Location is included only while the close icon is visible.
     */
    private void publishImgDynamic() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String image : mUploadUrls) {
            stringBuilder.append(image);
            stringBuilder.append(",");
        }
        String images = "";
        if (stringBuilder.length() > 0) {
            images = stringBuilder.substring(0, stringBuilder.length() - 1);
        }

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Code 0 means success. A PublishEvent is posted for subscribers, and the screen
                // closes 500 ms later so the toast can appear. The loading dialog is left showing
                // on this path.
                if (code == 0) {
                    ToastUtil.show("发布成功");
                    EventBus.getDefault().post(new PublishEvent());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishImageDynamicActivity.this.finish();
                        }
                    }, 500);
                } else {
                    publishFailed(msg);
                }
            }

            @Override
            public void onError() {
                publishFailed("发布动态失败，请重试");
            }
        };

        if (mDynamicType == TYPE_IMG) {
            MainHttpUtil.publishImageDynamic(mEtDynamicText.getText().toString(), images, mLocationClose.getVisibility() == View.VISIBLE, callback);
        } else {
            MainHttpUtil.publishVideoDynamic(mEtDynamicText.getText().toString(), images, mLocationClose.getVisibility() == View.VISIBLE, callback);
        }
    }

    class PublishResultBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }


    /**
     * Resets the index before publishing so that a later attempt starts with the first file.
     */
    private void onUploadImgSuccess() {
        mUploadIndex = 0;
        publishImgDynamic();
    }

    /**
     * Fetches the upload token first and starts no upload without it. The first info element is
     * parsed as JSON and its "token" field is read. A non-zero code, an empty info array or an
     * empty token all end the attempt through publishFailed with the server message. Both images
     * and videos go through this path.
     */
    private void uploadImage() {
        mUploadUrls.clear();
        VideoHttpUtil.getQiNiuToken(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    if (info.length > 0) {
                        mToken = JSON.parseObject(info[0]).getString("token");
                        if (TextUtils.isEmpty(mToken)) {
                            publishFailed(msg);
                            return;
                        }
                        upLoadImageFile();
                    } else {
                        publishFailed(msg);
                    }
                } else {
                    publishFailed(msg);
                }
            }

            @Override
            public void onError() {
                super.onError();
                publishFailed("发布动态失败，请重试");
            }
        });
    }

    /**
     * The shared failure exit. It shows the message and hides the loading dialog so the user can
     * tap publish again.
     */
    private void publishFailed(String msg) {
        ToastUtil.show(msg);
        mDialog.dismiss();
    }

    private UpCompletionHandler mImageUpCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // Uploads run one at a time, each completion starting the next, so mUploadUrls keeps
            // the order of the selected files. The stored URL is the configured host followed by
            // the object key. A failed upload ends the attempt.
            if (!info.isOK()) {
                mUploadIndex = 0;
                publishFailed("发布动态失败，请重试");
                return;
            }
            // Relies on mConfigBean being non-null, which preparePublishImgDynamic checked before
            // any upload began.
            mUploadUrls.add(mConfigBean.getVideoQiNiuHost() + key);
            mUploadIndex++;
            upLoadImageFile();
        }
    };

    /**
     * Looks up the active list on every call, so each completion resumes from mUploadIndex. With
     * two images, indexes 0 and 1 are uploaded, and when the index reaches 2, onUploadImgSuccess
     * publishes. The UploadManager is created on first use and reused.
     */
    private void upLoadImageFile() {
        List<String> files = null;
        if (mDynamicType == TYPE_IMG) {
            files = mImgAdapter.getData();
        } else {
            files = mVideoAdapter.getData();
        }
        if (mUploadIndex >= files.size()) {
            onUploadImgSuccess();
            return;
        }
        if (mUploadManager == null) {
            mUploadManager = new UploadManager();
        }
        File file = new File(files.get(mUploadIndex));
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded, so each date
        // has its own folder (yyyyMMdd).
        String key = String.format("%d%02d%02d/%s", year, month + 1, day, file.getName());
        // The final argument passes no upload options, so Qiniu defaults apply.
        mUploadManager.put(file, key, mToken, mImageUpCompletionHandler, null);
    }


    /**
     * One RecyclerView shows either list by swapping adapters, and both adapters exist from the
     * start. Each delete listener removes the item, redraws the list and recomputes the type and
     * add-button visibility.
     */
    private void initImageListView() {
        rvImgList = findViewById(R.id.rv_dynamic_img_list);
        rvImgList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mImgAdapter = new PublishImageDynamicAdapter(R.layout.item_selected_image);
        mVideoAdapter = new PublishImageDynamicAdapter(R.layout.item_selected_videos);
        rvImgList.setAdapter(mImgAdapter);
        mImgAdapter.setOnImageDelClickListener(new PublishImageDynamicAdapter.OnImageDelClickListener() {
            @Override
            public void onDelete(int position) {
                mImgAdapter.getData().remove(position);
                mImgAdapter.notifyDataSetChanged();
                onImageDataChanged();
            }
        });
        mVideoAdapter.setOnImageDelClickListener(new PublishImageDynamicAdapter.OnImageDelClickListener() {
            @Override
            public void onDelete(int position) {
                mVideoAdapter.getData().remove(position);
                mVideoAdapter.notifyDataSetChanged();
                onImageDataChanged();
            }
        });
        rvImgList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, including the first, gets the same left spacing.
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.x16);
            }
        });
    }


    /**
     * Allows nine images in total. The current list is passed as the origin so the selector opens
     * with it preselected, and its result then replaces the whole list.
     */
    private void toImageSelector() {
        MultiImageSelector.create()
                .showCamera(true)
                .count(9)
                .origin((ArrayList<String>) mImgAdapter.getData())
                .start(this, REQUEST_IMAGE);
    }

    private void toVideoSelector() {
        Intent intent = new Intent(mContext, VideoChooseActivity.class);
        intent.putExtra("videoDuration", 15000);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes state, so cancelling a selector keeps the current media. An image
        // result replaces the list with "select_result", and a video result wraps the single path
        // in a one-item list.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mDynamicType = TYPE_IMG;
                rvImgList.setAdapter(mImgAdapter);
                ArrayList<String> imgs = data.getStringArrayListExtra("select_result");
                mImgAdapter.setNewData(imgs);
                onImageDataChanged();
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == RESULT_OK) {
                mDynamicType = TYPE_VIDEO;
                rvImgList.setAdapter(mVideoAdapter);
                String videoPath = data.getStringExtra("videoPath");
                List<String> videos = new ArrayList<>();
                videos.add(videoPath);
                mVideoAdapter.setNewData(videos);
                onImageDataChanged();
            }
        }
    }

    /**
     * Once both lists are empty the type returns to zero, so the next tap shows the chooser again.
     * The add view is hidden at the limits of nine images or one video.
     */
    private void onImageDataChanged() {
        if (mImgAdapter.getData().size() == 0 && mVideoAdapter.getData().size() == 0) {
            mDynamicType = 0;
        }
        if (mDynamicType == TYPE_IMG) {
            mAddImgView.setVisibility(mImgAdapter.getData().size() >= 9 ? View.GONE : View.VISIBLE);
        } else if (mDynamicType == TYPE_VIDEO) {
            mAddImgView.setVisibility(mVideoAdapter.getData().size() >= 1 ? View.GONE : View.VISIBLE);
        } else {
            mAddImgView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}

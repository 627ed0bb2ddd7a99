/*
 * Shows the stored avatar, nickname, sex and phone from UserPrefs and lets the user change them.
 * Tapping a text row starts UpdateInfoActivity with request code 1, 2 or 3, and the result code
 * that comes back picks which text to refresh. The avatar path runs camera (273) or gallery (274),
 * then a 256 by 256 square crop (275), then a Base64 upload through AvatarPresenter, whose
 * callbacks drive the progress ring, toasts, the stored image address and an EventBus event.
 * cameraFile, photoUri and cropFile carry state between these activity results, and cameraFile
 * also survives instance state.
 */
package co.calribex.webapp.module.personal.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.CalriBexApplication;
import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.FileUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CameraPhotoView;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.entity.json.AvatarSuccessJson;
import co.calribex.webapp.module.avatar.contract.AvatarContract;
import co.calribex.webapp.module.avatar.presenter.AvatarPresenter;
import co.calribex.webapp.prefs.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 详细个人信息
 *
 */
public class MySelfActivity extends BaseActivity<AvatarPresenter> implements
        CameraPhotoView.PhotoActionListener, CameraPhotoView.StatusListener,
        AvatarContract.AvatarView {

    private CameraPhotoView photoView;
    private View maskView;
    private RelativeLayout titleBar;
    private LinearLayout headLayout;
    private LinearLayout nickLayout;
    private LinearLayout sexLayout;
    private LinearLayout phoneLayout;

    private TextView titleBackText;
    private TextView sexText;
    private TextView nickText;
    private TextView phoneText;
    private CircleImageView headImage;
    /**
     * Bitmap from the last crop; set in onActivityResult, sent by onUploadSuccess, then cleared.
     */
    private Bitmap avatarBitmap;
    /**
     * Address the camera writes to, reused as the crop source for request 273.
     */
    private Uri photoUri;
    /**
     * Crop output file; its length decides whether the upload goes ahead.
     */
    private File cropFile;
    private File savedPhotoFile;
    /**
     * Temporary camera file, saved in onSaveInstanceState so a recreated activity can still crop
     * the shot.
     */
    private File cameraFile;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.str_personal_info);
        // The layout must be set before findViews looks up views, and loadUserInfo and bindClicks
        // need those views, so this order is required.
        setContentView(R.layout.act_personinfo);
        findViews();
        loadUserInfo();
        bindClicks();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new AvatarPresenter();
        // This activity implements AvatarView, so it receives the upload callbacks.
        mPresenter.setPresenter(this);
    }

    private void findViews() {
        maskView = findViewById(R.id.view_mask);
        sexText = (TextView) findViewById(R.id.tv_sex);
        nickText = (TextView) findViewById(R.id.tv_nick);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        titleBackText = (TextView) findViewById(R.id.tv_left_title);
        headLayout = (LinearLayout) findViewById(R.id.lly_head);
        phoneLayout = (LinearLayout) findViewById(R.id.lly_phone);
        sexLayout = (LinearLayout) findViewById(R.id.lly_sex);
        nickLayout = (LinearLayout) findViewById(R.id.lly_nick);
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        titleBar = (RelativeLayout) findViewById(R.id.rl_root_title_base);
        photoView = (CameraPhotoView) findViewById(R.id.cameraPhotoView);
        // Pushing the title bar down by the status bar height keeps it from sitting under the
        // status bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleBar
                .getLayoutParams();
        params.topMargin = ScreenUtils
                .getStatusBarHeight(MySelfActivity.this);
        titleBar.setLayoutParams(params);
    }

    private void loadUserInfo() {
        UserPrefs pref = UserPrefs.getInstance();
        // The keys read here ("image", "sFirstName", "sSex", "sPhone") match the prefs key written
        // on upload and the updateType values sent from the row clicks.
        if (CheckUtils.isEmpty(pref.getString("image", ""))) {
            headImage.setImageResource(R.drawable.ic_default_avator);
        } else {
            GlideImageLoader.getInstance().loadCrossFade(MySelfActivity.this,
                    pref.getString("image"), headImage);
        }
        if (CheckUtils.isEmpty(pref.getString("sFirstName", ""))) {
            nickText.setText(getString(R.string.str_nosetting));
        } else {
            nickText.setText(pref.getString("sFirstName"));
        }

        if (CheckUtils.isEmpty(pref.getString("sSex", ""))) {
            sexText.setText(getString(R.string.str_nosetting));
        } else {
            sexText.setText(pref.getString("sSex"));
        }

        if (CheckUtils.isEmpty(pref.getString("sPhone", ""))) {
            phoneText.setText(getString(R.string.str_nosetting));
        } else {
            phoneText.setText(pref.getString("sPhone"));
        }

    }

    private void bindClicks() {
        // Each listener here matches a case in initWidgetClick or a CameraPhotoView callback
        // below.
        titleBackText.setOnClickListener(this);
        maskView.setOnClickListener(this);
        photoView.setOnStatusListener(this);
        photoView.setOnCameraPhotoListener(this);
        headLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }


    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.view_mask:
                // The mask only exists to catch taps outside the open photo panel, so a tap on it
                // just closes the panel.
                if (photoView.isOpened()) {
                    photoView.close();
                }
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.lly_head:
                if (photoView.isOpened()) {
                    photoView.close();
                } else {
                    photoView.open();
                }
                break;
            case R.id.lly_nick:
                // updateType is the prefs key of the field and updateContent the text shown now;
                // request codes 1, 2 and 3 stand for nickname, sex and phone.
                Bundle bundle = new Bundle();
                bundle.putString("updateType", "sFirstName");
                bundle.putString("updateContent", ((TextView) findViewById(R.id.tv_nick)).getText().toString());
                startActivityForResultByClass(UpdateInfoActivity.class, 1, bundle);
                break;
            case R.id.lly_sex:
                bundle = new Bundle();
                bundle.putString("updateType", "sSex");
                bundle.putString("updateContent", ((TextView) findViewById(R.id.tv_sex)).getText().toString());
                startActivityForResultByClass(UpdateInfoActivity.class, 2, bundle);
                break;
            case R.id.lly_phone:
                bundle = new Bundle();
                bundle.putString("updateType", "sPhone");
                bundle.putString("updateContent", ((TextView) findViewById(R.id.tv_phone)).getText().toString());
                startActivityForResultByClass(UpdateInfoActivity.class, 3, bundle);
                break;

            default:
                break;
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPhotoClicked() {
        openGallery();
    }

    @Override
    public void onCameraClicked() {
        openCamera();
    }

    @Override
    public void onOpened() {
        // While the panel is open the mask covers the screen, which routes outside taps to the
        // view_mask case.
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClosed() {
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onUploadProgress(int currentProgress) {
        // The progress value is drawn by the avatar view itself as an upload ring.
        headImage.setCurrentProgress(currentProgress);
    }

    @Override
    public void onUploadSuccess(AvatarSuccessJson json) {
        headImage.finishProgress();
        showShortToast(R.string.str_update_head_success);
        // Storing the returned picture address means the next loadUserInfo loads it instead of the
        // default drawable.
        UserPrefs.getInstance().putString("image", json.parameter.sProfilePicture);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventType = "updateHead";
        // headImage and the subscribers show this bitmap, so it is not recycled here.
        messageEvent.eventData = avatarBitmap;
        EventBus.getDefault().post(messageEvent);
        // Only the reference is dropped; the next crop result sets a new bitmap.
        avatarBitmap = null;
    }

    @Override
    public void onUploadFailed() {
        showShortToast(R.string.str_update_head_error);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back as request 274 in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, this.getString(R.string.str_editphoto_wrapper_title)), 274);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes into a files folder under the app's storage folder, and the folder is
        // created on first use.
        File directory = new File(FileUtils.getStorageDir()
                + CalriBexApplication.getInstance().getAppFolderName() + "/files");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            // The time prefix keeps each shot in its own file.
            cameraFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The camera writes to this address, and the 273 result crops it again through photoUri.
        photoUri = Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 273);
    }

    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with the given output size produces a square avatar, 256 by 256 for both
        // callers.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Named after the current time in the crop folder so each crop gets a new file.
        cropFile = new File(FileUtils.getCropDir() + Calendar.getInstance().getTimeInMillis() + ".jpg");
        // A later put with the same key replaces the earlier one, so the crop writes to cropFile
        // rather than back over its source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, requestCode);

    }

    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; NO_WRAP below gives the upload
        // one Base64 line without breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file is kept; gallery picks carry their address in the result intent
        // instead.
        savedPhotoFile = cameraFile;
        if (savedPhotoFile != null)
            outState.putSerializable("photoFile", savedPhotoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // With nothing saved this is null and getAbsolutePath throws; the empty catch absorbs
            // that and leaves the restored screen as it is.
            savedPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
            // The shot's file and address come back too, so the camera result can still be cropped.
            cameraFile = savedPhotoFile;
            photoUri = Uri.fromFile(savedPhotoFile);
            Bitmap bitmap = BitmapFactory.decodeFile(savedPhotoFile.getAbsolutePath());
            headImage.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // This runs on every stop, including while the camera, gallery or crop screen covers this
        // activity.
        mPresenter.cancel();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 274 || requestCode == 273) {
                // The panel is closed whether or not the user picked anything.
                photoView.close();
                if (resultCode ==RESULT_OK ) {
                    try {
                        if (requestCode == 274) {
                            // Gallery results carry the image address in the intent, while camera
                            // results rely on photoUri set in openCamera; both crop into a 256 by
                            // 256 square under request 275.
                            cropImage(data.getData(), 256, 256, 275);
                        } else if (requestCode == 273) {
                            cropImage(photoUri, 256, 256, 275);
                        }
                    } catch (Exception e) {
                        showShortToast("获取图片失败");
                    }
                }

            } else if (requestCode == 275) {
                if (CheckUtils.isNotNull(data)) {
                    avatarBitmap = null;
                    Uri originalUri = data.getData();
                    // A file path from the result is tried first; if it yields no bitmap the
                    // inline "data" extra is used instead.
                    if (originalUri != null)
                        avatarBitmap = BitmapFactory.decodeFile(originalUri.getPath());
                    if (avatarBitmap == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            avatarBitmap = (Bitmap) bundle.get("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        }
                    }
                    // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. File.length returns 0 for a
                    // missing file, so a crop that only came back inline still passes.
                    if (cropFile.length() < 5 * 1024 * 1024) {
                        headImage.setImageBitmap(avatarBitmap);
                        mPresenter.uploadAvatar(encodeBitmap(avatarBitmap));
                    } else {
                        showShortToast("图片太大啦,重新选择吧");
                    }
                    // Returning skips the switch below, which only handles the info rows.
                    return;
                }
            }
        } catch (Exception e) {
            showShortToast(R.string.str_update_head_error);
        }
        // The switch reads the result code, not the request code, so an activity that finishes
        // with result 1, 2 or 3 sets the matching text from the extra named after the prefs key.
        // Camera, gallery and crop results also reach this point, and RESULT_OK (-1) and
        // RESULT_CANCELED (0) match no case.
        switch (resultCode) {
            case 1:
                ((TextView) findViewById(R.id.tv_nick)).setText(data.getExtras().getString("sFirstName"));
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_sex)).setText(data.getExtras().getString("sSex"));
                break;
            case 3:
                ((TextView) findViewById(R.id.tv_phone)).setText(data.getExtras().getString("sPhone"));
                break;
            default:
                break;
        }
    }
}

/*
 * Shows and edits the signed-in user's profile. On creation it requests the profile and fills the
 * head image and five text fields from the reply. Saving is a chain of requests driven by
 * onResult. When TFBimp.drr holds a chosen picture, the file is uploaded, the returned path is set
 * as head picture, the text fields are sent, and the profile is fetched again; with no picture the
 * chain starts at the text update. The isFirst flag tells the closing fetch from the initial one,
 * so only the closing fetch stores the profile, shows a toast and leaves the screen. A picture
 * comes from the camera or the album screen through a popup, and its path and bitmap live in the
 * static lists of TFBimp, which are reset each time the head image is tapped.
 */
package cn.syterix.bobo.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.album.BBActivityAlbumBucket;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFBimp;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.TFUrlCircleImageView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFFileUtils;
import cn.syterix.bobo.base.utils.TFLog;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityMyInfo extends TFActivityBase implements View.OnClickListener, TFUrlCircleImageView.UPUrlImageViewCallback {

    private Context mContext;
    private PopupWindows mPopupWindows;

    private TFUrlCircleImageView mImgHeadIcon;
    private EditText mEdtNickName;
    private EditText mEdtQQ;
    private EditText mEdtEmail;
    private EditText mEdtNote;
    private EditText mEdtWebchat;
    private Button mBtnOK;

    /**
     * Starts as the profile held by the data engine, which supplies the user id and token for
     * every request; onGetInfo replaces it with the parsed server reply.
     */
    private TFUserInfo mUserInfo = null;
    /**
     * True until the text update succeeds; onGetInfo reads it to choose between filling the form
     * and finishing after a save.
     */
    boolean isFirst = true;
    /**
     * 照片存放路径
     */
    private static String mPhotoPath = TFAppConfig.PHOTO_PICKER_IMG_FOLDER + System.currentTimeMillis() + ".jpg";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head_icon:
                // Tapping the head image discards any earlier pick: the shared picture state is
                // cleared before the popup opens, so a later save uploads only what is chosen now
                // and the handler's bmp.get(0) is the newest bitmap.
                TFBimp.max = 0;
                TFBimp.drr.clear();
                TFBimp.bmp.clear();
                mPopupWindows = new PopupWindows(mContext, mImgHeadIcon);
                break;
            case R.id.btn_ok:
                showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
                // A pending picture makes the save start with the upload; that chain reaches
                // requestUpdateInfo later, through onUploadHeadIcon.
                if (TFBimp.drr.size() > 0) {
                    requestUploadPic();
                } else {
                    requestUpdateInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLeftBtnClicked() {
        finish();
        backWithAnim();
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_TYPE_MENU;
    }

    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        super.onError(requestID, errorCode, errorDesc);
        // A failed request ends the initial load or the save chain, so the progress dialog is
        // dropped here.
        hideDialog();
    }

    @Override
    protected void onResult(TFRequestID requestID, String resp) {
        super.onResult(requestID, resp);
        try {
            JSONObject result = null;
            // Only the upload reply goes through getParamsFromResp2; every other reply, including
            // the later head-picture and profile steps, uses getParamsFromResp.
            if (TFConstant.REQUEST_UPLOAD_PIC == requestID.getRequestID()) {
                result = getParamsFromResp2(requestID, resp);
            } else {
                result = getParamsFromResp(requestID, resp);
            }

            // Both parsers hide the dialog before they give null.
            if (result == null) {
                return;
            }

            switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_GET_USERINFO:
                    onGetInfo(result.toString());
                    break;
                case TFConstant.REQUEST_UPDATE_USERINFO:
                    onUpdateInfo(result.toString());
                    break;
                case TFConstant.REQUEST_UPLOAD_PIC:
                    onUploadPicInfo(result.toString());
                    break;
                case TFConstant.REQUEST_HEAD_ICON:
                    onUploadHeadIcon(result.toString());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideDialog();
            // A reply that cannot be parsed is reported with code 10003 through the base class's
            // two-argument onError.
            onError(requestID, "10003");
        } finally {
            // Replies 14, 15 and 11 have sent the save's next request: the dialog stays up for it.
            if (TFConstant.REQUEST_GET_USERINFO == requestID.getRequestID()) {
                hideDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before any request is sent, since requestGetInfo needs the stored user id and
        // token.
        mUserInfo = mDataEngine.getUserInfo();
        setContentView(R.layout.activity_my_info);
        initActionBar();
        initViews();
        // The loading view stays until the first profile reply reaches onGetInfo, which calls
        // showContentView.
        showLoadingView();
        requestGetInfo();
    }

    private void initActionBar() {
        showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "title_setting"));
        setTitleText(TFStrings.get(mContext, "title_my_info"));
    }

    private void initViews() {
        mImgHeadIcon = (TFUrlCircleImageView) findViewById(R.id.img_head_icon);
        mImgHeadIcon.setCacheType(1);
        mImgHeadIcon.setImageWidth(mContext.getResources().getDimensionPixelSize(R.dimen.width_170));
        mImgHeadIcon.setImageHeight(mContext.getResources().getDimensionPixelSize(R.dimen.height_170));
        mImgHeadIcon.setDefaultDrawable(getResources().getDrawable(R.drawable.ic_head));
        mImgHeadIcon.setOnClickListener(this);

        mEdtNickName = (EditText) findViewById(R.id.edit_nick_name);
        mEdtQQ = (EditText) findViewById(R.id.edit_qq);
        mEdtEmail = (EditText) findViewById(R.id.edit_email);
        mEdtNote = (EditText) findViewById(R.id.edit_manifesto);
        mEdtWebchat = (EditText) findViewById(R.id.edit_weixin);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mBtnOK.setOnClickListener(this);
    }

    private void initData() {
        // The default drawable is set again so it shows when the profile has no head picture URL;
        // a non-empty URL is loaded over it, and onLoadFail falls back to the same drawable.
        mImgHeadIcon.setDefaultDrawable(getResources().getDrawable(R.drawable.ic_head));
        if (!TextUtils.isEmpty(mUserInfo.getHeadPic())) {
            mImgHeadIcon.setImageFromUrl(mUserInfo.getHeadPic());
        }

        mEdtNickName.setText(mUserInfo.getNickName());
        mEdtQQ.setText(mUserInfo.getQq());
        mEdtEmail.setText(mUserInfo.getEmail());
        mEdtNote.setText(mUserInfo.getNotice());
        mEdtWebchat.setText(mUserInfo.getWebchat());
    }

    // 获取用户资料
    private void requestGetInfo() {

        String msg = TFMessageFactory.getUserInfoMsg(mUserInfo.getUserId(), mUserInfo.getToken());

        // Sent both on start and as the last step of a save; what onGetInfo does with the reply
        // depends on isFirst.
        postMessage(TFConstant.REQUEST_GET_USERINFO, TFAppConfig.SERVER_URL + "user/get?", "GET", "0", msg);
    }

    // 上传头像
    private synchronized void requestUploadPic() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            Map<String, File> fileMap = new HashMap<String, File>();
            // Only the first pending path is sent, as the multipart part named file1, with an
            // empty text map; the reply is handled by onUploadPicInfo.
            File file1 = new File(TFBimp.drr.get(0));
            fileMap.put("file1", file1);
            uploadFileAndText(TFConstant.REQUEST_UPLOAD_PIC, TFAppConfig.SERVER_URL + "upload?", map, fileMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传头像
    private void requestUploadHeadIcon(String path) {

        // path is the location returned by the upload reply, not the local file path.
        String msg = TFMessageFactory.uploadHeadIconMsg(mUserInfo.getUserId(), path, mUserInfo.getToken());

        postMessage(TFConstant.REQUEST_HEAD_ICON, TFAppConfig.SERVER_URL + "user/update/headpic?", "GET", "0", msg);
    }

    // 更新用户资料
    private void requestUpdateInfo() {
        // Shows the dialog again because this method is also entered from the head-picture reply;
        // the form's current text is sent, not the values loaded from the server.
        showLoadingDialog(TFStrings.get(mContext, "tip_processing"));

        String userId = mUserInfo.getUserId();
        String nickName = mEdtNickName.getText().toString();
        String qq = mEdtQQ.getText().toString();
        String email = mEdtEmail.getText().toString();
        String notice = mEdtNote.getText().toString();
        String webchat = mEdtWebchat.getText().toString();

        String msg = TFMessageFactory.updateUserInfoMsg(userId, nickName, qq, email, notice, webchat, mUserInfo.getToken());

        postMessage(TFConstant.REQUEST_UPDATE_USERINFO, TFAppConfig.SERVER_URL + "user/update?", "GET", "0", msg);
    }

    private void onGetInfo(String result) throws JSONException {

        // The reply replaces the whole local profile, so initData and setUserInfo both see the
        // server's values.
        mUserInfo = new TFUserInfo().initFromUserInfoJson(result);
        if (isFirst) {
            showContentView();
            initData();
        } else {
            // After a save the fresh profile is written back to the data engine before the screen
            // closes.
            mDataEngine.setUserInfo(mUserInfo);
            hideDialog();
            showToast(TFStrings.get(mContext, "toast_save_success"));
            finish();
            backWithAnim();
        }
    }

    private void onUploadPicInfo(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optString does not throw when the info field is missing, so the chain moves on to the
        // head-picture request either way.
        String path = json.optString("info");
        requestUploadHeadIcon(path);
    }

    private void onUploadHeadIcon(String result) throws JSONException {
        // The head-picture reply carries nothing that is used; it only moves the save on to the
        // text fields.
        requestUpdateInfo();
    }

    private void onUpdateInfo(String result) throws JSONException {
        // Cleared before the fetch so the coming profile reply is handled as the end of a save.
        isFirst = false;
        requestGetInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or album screen leaves the form and picture state unchanged and skips
        // the super call.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE:
                        // The camera writes to mPhotoPath, so that path is added as the pick
                        // unless one is already pending.
                        if (TFBimp.drr.size() < 1) {
                            TFBimp.drr.add(mPhotoPath);
                        }
                        refreshHeadIcon();
                        break;
                    case TFConstant.ACTIVITY_REQUEST_SEL_PICTURE:
                        // data is not read here; refreshHeadIcon works from the first path in
                        // TFBimp.drr.
                        refreshHeadIcon();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshHeadIcon() {
        try {
            // An empty path list leaves the head image unchanged.
            if (TFBimp.drr.size() != 0) {
                String path = TFBimp.drr.get(0);
                TFLog.d(path);

                // The scaled bitmap is saved under the same file name in PHOTO_PICKER_IMG_FOLDER.
                // For a camera shot the path "<folder>1234.jpg" gives fileName "1234.jpg", so the
                // captured file is overwritten by the scaled one before upload.
                Bitmap bit = TFBimp.revitionImageSize(path);
                TFBimp.bmp.add(bit);
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                TFFileUtils.saveBitmap(TFAppConfig.PHOTO_PICKER_IMG_FOLDER + fileName, bit);

                // The bitmap is shown through mHandler rather than set directly; message 1 is the
                // only case the handler acts on.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // bmp was cleared when the popup opened, so index 0 is the bitmap just
                        // scaled; a failure here is only logged.
                        mImgHeadIcon.setImageBitmap(TFBimp.bmp.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener popItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_popupwindows_camera:
                    // In both picking cases the popup is dismissed right after the next screen is
                    // started.
                    onPhotoAction();
                    onPopupDismiss();
                    break;
                case R.id.item_popupwindows_Photo:
                    Intent intent = new Intent(mContext, BBActivityAlbumBucket.class);
                    startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_SEL_PICTURE);
                    onPopupDismiss();
                    break;
                case R.id.item_popupwindows_cancel:
                    onPopupDismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void onPhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // mPhotoPath is static and set once when the class loads, so every camera shot in the
        // process is written to the same file, which onActivityResult then adds as the pick.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
        startActivityForResult(intent, TFConstant.ACTIVITY_REQUEST_TAKE_PICTURE);
    }

    /**
     * Builds and shows itself in the constructor, full-screen and focusable, anchored at the
     * bottom of the given view; the outer onPopupDismiss closes it.
     */
    private class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.view_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_in));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(null);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            TFTextView bt1 = (TFTextView) view.findViewById(R.id.item_popupwindows_camera);
            TFTextView bt2 = (TFTextView) view.findViewById(R.id.item_popupwindows_Photo);
            TFTextView bt3 = (TFTextView) view.findViewById(R.id.item_popupwindows_cancel);
            // All three items share popItemClickListener, which tells them apart by view id.
            bt1.setOnClickListener(popItemClickListener);
            bt2.setOnClickListener(popItemClickListener);
            bt3.setOnClickListener(popItemClickListener);
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFail() {
        // A failed URL load falls back to the default head drawable.
        mImgHeadIcon.setImageResource(R.drawable.ic_head);
    }

    @Override
    public void onLoadSuccess() {
    }

    private void onPopupDismiss() {
        // Null until the head image is first tapped.
        if (mPopupWindows != null)
            mPopupWindows.dismiss();
    }
}

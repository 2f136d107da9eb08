/*
 * Shows the logged-in user's avatar, nickname and signature, and opens a different screen for each
 * of six menu rows. The layout is inflated in onCreateView, its views are looked up in
 * onActivityCreated, and only then is user data written into them. That data is read from
 * IMCommon.getLoginResult each time the fragment resumes, so the header shows whatever the stored
 * login result holds at that moment. mContext is taken from the host activity in onCreate and is
 * used for every intent and image request.
 */
package com.quavonex.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavonex.im.EditProfileActivity;
import com.quavonex.im.Entity.Login;
import com.quavonex.im.FeedBackActivity;
import com.quavonex.im.MyAlbumActivity;
import com.quavonex.im.MyFavoriteActivity;
import com.quavonex.im.R;
import com.quavonex.im.SettingTab;
import com.quavonex.im.WalletActivity;
import com.quavonex.im.global.IMCommon;
import com.quavonex.im.global.ImageLoader;

/**
 * @类描述：我的主Fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private View mView;

    private Context mContext;

    private LinearLayout mProfileLayout;// 进入编辑个人资料界面
    private LinearLayout mWalletLayout;// 进入我的钱包界面
    private LinearLayout mPhotoLayout;// 进入我的相册
    private LinearLayout mCollectionLayout;// 进入我的收藏
    private LinearLayout mFeedbackLayout;// 反馈与帮助
    private LinearLayout mSettingLayout;// 进入设置界面
    private ImageView mUserIcon;// 用户头像
    private TextView mUserName;// 用户名
    private TextView mUserSign;// 用户签名

    private ImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here and reused for every intent and image load, so it refers to the host
        // activity for the fragment's lifetime.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. mView is kept so that initView can look up child views later.
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setUserInfo, because setUserInfo writes into mUserIcon,
        // mUserName and mUserSign, which are null until initView runs.
        initView();
        setUserInfo();
    }

    /**
     * This fragment is the single click listener for all six rows, and onClick tells them apart by
     * view id. The icon and the two text views get no listener and are display only.
     */
    private void initView() {
        mProfileLayout = mView.findViewById(R.id.my_profile);
        mProfileLayout.setOnClickListener(this);
        mWalletLayout = mView.findViewById(R.id.my_wallet);
        mWalletLayout.setOnClickListener(this);
        mPhotoLayout = mView.findViewById(R.id.my_photo);
        mPhotoLayout.setOnClickListener(this);
        mCollectionLayout = mView
                .findViewById(R.id.my_collection);
        mCollectionLayout.setOnClickListener(this);
        mFeedbackLayout = mView.findViewById(R.id.my_feedback);
        mFeedbackLayout.setOnClickListener(this);
        mSettingLayout = mView.findViewById(R.id.my_setting);
        mSettingLayout.setOnClickListener(this);
        mUserIcon = mView.findViewById(R.id.user_icon);
        mUserName = mView.findViewById(R.id.user_name);
        mUserSign = mView.findViewById(R.id.user_sign);

    }

    /**
     * 设置界面显示的数据
     */
    private void setUserInfo() {
        // A fresh loader is created on every call, which means on first display and again on every
        // resume.
        mImageLoader = new ImageLoader();
        Login login = IMCommon.getLoginResult(mContext);
        // The avatar is requested only when a login exists and headsmall is neither null nor
        // empty. Otherwise the icon keeps whatever it already shows.
        if (login != null &&null!= login.headsmall && !login.headsmall.equals("")) {
            mImageLoader.getBitmap(mContext, mUserIcon, null,
                    login.headsmall, 0, false, true);
        }
        // With no stored login, the name and signature views keep their previous text.
        if (login != null) {
            mUserName.setText(login.nickname);
            mUserSign.setText(login.sign);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case starts one activity. The profile and wallet cases call Fragment.startActivity,
        // while the other cases call startActivity on the host activity held in mContext.
        switch (view.getId()) {
            case R.id.my_profile:
                Intent intent = new Intent(mContext, EditProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.my_photo: {// 进入我的相册
                Intent albumIntent = new Intent();
                albumIntent.setClass(mContext, MyAlbumActivity.class);
                mContext.startActivity(albumIntent);
            }
            break;

            case R.id.my_collection: {// 进入我的收藏
                Intent collectionIntent = new Intent();
                collectionIntent.setClass(mContext, MyFavoriteActivity.class);
                mContext.startActivity(collectionIntent);
            }
            break;
            case R.id.my_setting: {// 进入设置
                Intent settingIntent = new Intent();
                settingIntent.setClass(mContext, SettingTab.class);
                mContext.startActivity(settingIntent);
            }
            break;
            case R.id.my_feedback: {// 反馈帮助
                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(mContext, FeedBackActivity.class);
                mContext.startActivity(feedbackIntent);
            }
            break;
            case R.id.my_wallet:
                Intent walletIntent=new Intent(mContext, WalletActivity.class);
                startActivity(walletIntent);
                break;
            // Clicks from views with any other id are ignored.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after the call in onActivityCreated, so the header is
        // filled twice.
        setUserInfo();
    }

}

/*
 * Lets a user reset either the trade password or the login password through phone verification.
 * onCreate picks the endpoint from the "key" extra, the code button asks the server for an SMS on
 * a background thread, and the OK button checks the form before posting it. The worker threads
 * never touch views: they report through mHandler, which runs the 60-second button countdown and
 * the result toasts, or through mBaseHandler for network failures. checkMsg must build mParams
 * before modifyPwd posts it to url.
 */
package com.quavonex.im;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavonex.im.global.IMCommon;
import com.quavonex.im.map.BMapApiApp;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ModifyPayPwdActivity extends BaseActivity{
	private String mPhone_number;
	private String mValid_code;
	private EditText mPhone_numberEdit;
	private EditText mValid_codeEdit;
	private Button mValid_codeBtn;
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;
	private Button mOkBtn;
	/**
	 * Seconds left on the resend countdown; only mHandler changes it.
	 */
	private int mTotalTime = 60;
	private String mInputConfirmPwd,mInputNewPwd;
	/**
	 * Phone number of the logged-in account, left null when no user id is stored; checkMsg
	 * compares the typed number against it.
	 */
	private String mMyPhone_number;
	/**
	 * Full address that modifyPwd posts to; onCreate copies it from mBaseUrl.
	 */
	private String url;
	// Endpoint without query parameters; the form body is rebuilt on each submit
	private String mBaseUrl;
	/**
	 * URL-encoded form body that checkMsg builds just before modifyPwd reads it from the worker
	 * thread.
	 */
	private String mParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pay_pwd);
		mContext = this;
		initCompent();
		if (!TextUtils.isEmpty(IMCommon.getUserId(BMapApiApp.getInstance()))) {
			mMyPhone_number = IMCommon.getLoginResult(mContext).phone;
		}
		// A "key" extra equal to "1" selects the trade password endpoint and caps both password
		// fields at 6 characters; any other value, including a missing extra, selects the login
		// password endpoint.
		if ("1".equals(getIntent().getStringExtra("key"))) {
			mBaseUrl = "http://im-server.example/User/Api/setTradePwdToIos?";
			mNewPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			mConfirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		} else {
			mBaseUrl = "http://im-server.example/User/Api/setLoginPwdToIos?";
		}
		url = mBaseUrl;
		Log.e("url -- - - -- ", url);
	}
	
	private void initCompent() {
		setTitleContent(R.drawable.back_btn, 0, R.string.modify_pwd);
		mLeftBtn.setOnClickListener(this);
		mOkBtn = findViewById(R.id.ok);
		mOkBtn.setOnClickListener(this);
		mValid_codeBtn = findViewById(R.id.get_valid_code_btn);
		mValid_codeBtn.setOnClickListener(this);
		mNewPwdEdit = findViewById(R.id.new_pwd);
		mConfirmPwdEdit = findViewById(R.id.confirm_pwd);
		mPhone_numberEdit = findViewById(R.id.phone_number);
		mValid_codeEdit = findViewById(R.id.valid_code);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.get_valid_code_btn:
		getVeriCode();
			break;
		case R.id.ok:
			checkMsg();
			break;
		default:
			break;
		}
	}

	private void getVeriCode() {
		mPhone_number = mPhone_numberEdit.getText().toString();
		// The offline check comes first, so no thread is started; message 11114 goes to the base
		// handler instead.
		if (!IMCommon.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11114);
		} else if ( mPhone_number!= null && !mPhone_number.equals("")) {
			if (!IMCommon.isMobileNum(mPhone_number)) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.check_phone_number_hint), Toast.LENGTH_LONG).show();
			} else {
				// The request runs off the main thread, and success comes back as message 11121 so
				// the countdown starts on the UI thread.
				new Thread(){
					public void run() {
						try {
							
							// checkMsg later overwrites this field with the code the user typed.
							mValid_code = radomInt()+"";
							Log.e("code ---", mValid_code);
							
							String url = "http://im-server.example/user/Api/sendSMS?phone="+mPhone_number;
							
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url);
							HttpResponse httpResponse = httpClient.execute(httpGet);
							// Only an HTTP 200 starts the countdown; any thrown exception sends
							// 69907 to the base handler.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
								Log.e("response ---", response);
								Message hintMsg = new Message();
								hintMsg.what = 11121;
								mHandler.sendMessage(hintMsg);
								
							}
							httpClient.getConnectionManager().shutdown();
						} catch (Exception e) {
							e.printStackTrace();
							mBaseHandler.sendEmptyMessage(69907);
						}
					};
				}.start();
				
			
			}
		
		} else {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.please_input_phone_number), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The checks run in order, and each failure shows one toast and stops: both passwords present,
	 * passwords equal, phone present, phone matching the logged-in number (only when a user id is
	 * stored), then code present.
	 */
	private void checkMsg() {
		mInputNewPwd = mNewPwdEdit.getText().toString();
		mInputConfirmPwd = mConfirmPwdEdit.getText().toString();
		mPhone_number = mPhone_numberEdit.getText().toString();
		mValid_code = mValid_codeEdit.getText().toString();
		if (mInputNewPwd == null || mInputNewPwd.equals("") || mInputConfirmPwd == null || mInputConfirmPwd.equals("")) {
			Toast.makeText(mContext, "密码不能为空！", Toast.LENGTH_LONG).show();
		} else {
			if (!mInputNewPwd.equals(mInputConfirmPwd)) {
				Toast.makeText(mContext, R.string.check_pwd_hint, Toast.LENGTH_LONG).show();
			} else {
				if (mPhone_number == null || "".equals(mPhone_number)) {
					Toast.makeText(mContext, "手机号码不能为空！", Toast.LENGTH_LONG).show();
				} else {
					if (!TextUtils.isEmpty(IMCommon.getUserId(BMapApiApp.getInstance())) && !mPhone_number.equals(mMyPhone_number)) {
						Toast.makeText(mContext, "手机号码与注册时号码不一致！", Toast.LENGTH_LONG).show();
						mValid_code = "";
					}else if (mValid_code == null || "".equals(mValid_code) ) {
						Toast.makeText(mContext, "请先获取验证码！", Toast.LENGTH_LONG).show();
					} else {
						// Uri.encode escapes each value, so an & or = inside a password such as
						// a&b=1 cannot split the body into extra fields.
						mParams = "phone="+Uri.encode(mPhone_number)+"&password="+Uri.encode(mInputNewPwd)+"&code="+Uri.encode(mValid_code);
						modifyPwd();
					}
				}
			}
		}
	
	}
	
	/**
	 * Built without a looper argument while the activity is constructed, so it handles messages on
	 * the main thread and may update views on behalf of the worker threads.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// verification code sent: disable the button and start the countdown
			case 11121:
				// Set to 60 on every send, so each countdown starts fresh whatever value the
				// previous run left in mTotalTime.
				mTotalTime = 60;
				mValid_codeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.gray_btn));
				mValid_codeBtn.setEnabled(false);
				mValid_codeBtn.setText(mContext.getResources().getString(R.string.Countdown)+mTotalTime+")");
				Message msgs = mHandler.obtainMessage(40);
				mHandler.sendMessageDelayed(msgs, 1000);
		
				break;
			// countdown tick, once per second
			case 40:
				// Each tick shows the new value and schedules the next one a second later. After
				// the first second 60 becomes 59, and at 0 the button is restored, about 60
				// seconds after the send.
				mTotalTime --;
				mValid_codeBtn.setText(mContext.getResources().getString(R.string.Countdown)+mTotalTime+")");
				if (mTotalTime > 0) {
					Message backMessage = mHandler.obtainMessage(40);
					mHandler.sendMessageDelayed(backMessage, 1000);
				} else {
					mTotalTime = 90;
					mValid_codeBtn.setText(mContext.getResources().getString(R.string.get_valid_code));
					mValid_codeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.login_btn));
					mValid_codeBtn.setEnabled(true);
				}
				
				
				break;
			// Shows the text carried in msg.obj; modifyPwd uses this both for success and for
			// server error messages.
			case 1:
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			
			}
		};
		
	};
	
	/**
	 * Posts mParams to url on a worker thread; the reply must hold a state object with msg and
	 * code fields.
	 */
	private void modifyPwd() {
		if (!IMCommon.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11114);
		} else {
			new Thread(new Runnable() {
				

				@Override
				public void run() {
					try {
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
						
						httpPost.setEntity(new StringEntity(mParams, ContentType.APPLICATION_FORM_URLENCODED));
						HttpResponse httpRes = httpClient.execute(httpPost);
						if (httpRes.getStatusLine().getStatusCode() == 200) {
							String res = EntityUtils.toString(httpRes.getEntity(),"utf-8");
							Log.e("response", res);
							JSONObject obj = new JSONObject(res);
							String msg = obj.getJSONObject("state").getString("msg");
							int code = obj.getJSONObject("state").getInt("code");
							// Code 0 means success and shows a fixed text; any other code shows
							// the server's own msg.
							if (code == 0) {
								Message message = new Message();
								message.what = 1;
								message.obj = "修改成功";
								mHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = 1;
								message.obj = msg;
								mHandler.sendMessage(message);
							}
						} else {
							// A non-200 status and the IO or JSON failures below all report 69907
							// to the base handler.
							mBaseHandler.sendEmptyMessage(69907);
						}
						httpClient.getConnectionManager().shutdown();
						
					} catch (IOException e) {
						e.printStackTrace();
						mBaseHandler.sendEmptyMessage(69907);
					} catch (JSONException e) {
						e.printStackTrace();
						mBaseHandler.sendEmptyMessage(69907);
					}
					}
			}).start();
		}
	}

	/**
	 * nextInt(899999) returns 0 to 899998, so the result lies between 100000 and 999998 and always
	 * has six digits.
	 */
	private int radomInt() {
		Random random = new Random();
		return random.nextInt(899999)+100000;
	}
	
}

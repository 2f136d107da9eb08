/*
 * Runs a cash-withdrawal screen: one set of payout account details is kept in this activity's
 * private preferences and shown in fields, past withdrawals are fetched from the server into a
 * list, and a new withdrawal is sent once a payment password is typed. Network work runs on plain
 * background threads and reports only through messages: to mHandler (list loaded, server error
 * text, submit accepted) or to the inherited mBaseHandler (offline, HTTP or JSON failure). Because
 * of this, views are only touched on the main thread. The submit reads the displayed fields, which
 * readMsg fills from preferences, so the account dialog must save and reread before a send can
 * pass validation.
 */
package com.quavonex.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huahua.su.paykeyboaradedittext.SecurityEditCompileListener;
import com.huahua.su.paykeyboaradedittext.SecurityPasswordEditText;
import com.quavonex.im.Entity.PutForwardBean;
import com.quavonex.im.global.IMCommon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 提现
 */
public class PutForwardActivity extends BaseActivity {

    /**
     * Block showing the saved account details; readMsg hides it whenever no name is stored.
     */
    private LinearLayout mPutforward_msg_layout;
    private Button add_btn, send_btn;
    private TextView name_tv, bank_tv, account_number_tv, telephone_tv, tips_tv;
    private SharedPreferences preferences;
    /**
     * Latest password dialog from showPayDialog; only a successful list load (handler case 0)
     * dismisses it.
     */
    private AlertDialog mDialog;
    private String name, account_number, telephone;
    private EditText money_et;    //输入的提现金额
    private ListView mListView;
    /**
     * Replaced as a whole on the main thread by handler case 0; MyAdapter reads this field
     * directly, so every replacement must be followed by notifyDataSetChanged.
     */
    private List<PutForwardBean> mList;
    private MyAdapter myAdapter;
    private Handler mHandler;
    /**
     * Set by the password listener and read by sendPutForwardMsg when it builds the request.
     */
    private String mPwd;    //支付密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_forward);
        mContext = this;
        preferences = getPreferences(Context.MODE_PRIVATE);//创建SharedPreferences对象
        // Built on the main thread in onCreate, so its callback runs there; what 0 carries a
        // fetched list, 1 a server message to show, 2 a success message after a submit.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The unchecked cast holds because getbeanList is the only sender of what
                        // 0 and always posts a List of PutForwardBean.
                        mList = (List<PutForwardBean>) msg.obj;
                        myAdapter.notifyDataSetChanged();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // This runs on every list load, including the one from onResume, so any
                        // typed amount is cleared whenever the list reloads.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        clearMsg();
                        break;
                    case 1:
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
                                .show();
                        // Only an exact match of the server text opens ModifyPayPwdActivity with
                        // key "1"; any other message just shows the toast, and the password dialog
                        // stays open.
                        if (((String) msg.obj).equals("\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801")) {
                            Intent payPwdIntent = new Intent(mContext, ModifyPayPwdActivity.class);
                            payPwdIntent.putExtra("key", "1");
                            startActivity(payPwdIntent);
                        }
                        break;
                    case 2:
                        // Reloading the list after a successful submit is what later closes the
                        // password dialog and clears the amount, through case 0.
                        getbeanList();
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                // Returning false lets Handler.handleMessage run as well; the plain Handler
                // created here does nothing there.
                return false;
            }
        });
        initView();
    }

    private void clearMsg() {
        money_et.setText("");
    }

    /**
     * 初始化UI
     */
    private void initView() {
        setTitleContent(R.drawable.back_btn, 0, R.string.put_forward);
        mLeftBtn.setOnClickListener(this);
        // Must be non-null before the adapter is attached, since getCount calls size on it right
        // away.
        mList = new ArrayList<>();
        mPutforward_msg_layout = findViewById(R.id.putforward_msg);
        name_tv = findViewById(R.id.name_tv);
        bank_tv = findViewById(R.id.bank_tv);
        account_number_tv = findViewById(R.id.account_number_tv);
        account_number_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
        telephone_tv = findViewById(R.id.telephone_tv);
        telephone_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
        money_et = findViewById(R.id.money_et);
        money_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        tips_tv = findViewById(R.id.tips_tv);
        add_btn = findViewById(R.id.putforward_add_btn);
        add_btn.setOnClickListener(this);
        send_btn = findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);
        mListView = findViewById(R.id.put_forward_detailed);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Called last because it toggles views that are looked up above.
        readMsg();
    }

    /**
     * 读取SharedPreferences中的数据信息
     */
    private void readMsg() {
        // The saved name decides which state is shown: an empty name hides the details, shows the
        // tip and gives add_btn its first label; any non-empty name fills all four fields even if
        // the others are empty, and such gaps are caught later by the submit checks.
        if (preferences == null) {    //当preferences为空时
            mPutforward_msg_layout.setVisibility(View.GONE);
        } else {    //当preferences不为空时
            String name = preferences.getString("name", "");
            if (name == null || "".equals(name)) {
                mPutforward_msg_layout.setVisibility(View.GONE);
                tips_tv.setVisibility(View.VISIBLE);
                add_btn.setText("\u6dfb\u52a0");
                add_btn.setVisibility(View.VISIBLE);
            } else {
                name_tv.setText(preferences.getString("name", ""));
                bank_tv.setText(preferences.getString("bank", ""));
                account_number_tv.setText(preferences.getString("account_number", ""));
                telephone_tv.setText(preferences.getString("telephone", ""));
                mPutforward_msg_layout.setVisibility(View.VISIBLE);
                add_btn.setText("\u4fee\u6539");
                tips_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.putforward_add_btn:    //添加按钮
                createAlertDialog();
                break;
            case R.id.send_btn:    //发送按钮
                showPayDialog();
                break;
            case R.id.left_btn:    //返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Fetches on every resume, including the first one after onCreate, so the list is
        // refreshed each time the screen comes back.
        getbeanList();
        super.onResume();
    }

    /**
     * Builds a new dialog on each tap and overwrites mDialog; the previous dialog is not dismissed
     * here.
     */
    public void showPayDialog() {
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        // An AlertDialog without an input view gets FLAG_ALT_FOCUSABLE_IM by default, so these
        // flags are cleared to let the keyboard reach the custom password view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Content is set after show(), replacing the default alert layout with the password
        // layout.
        window.setContentView(R.layout.activity_input_password_dialog);
        SecurityPasswordEditText editSecurityCode = window.findViewById(R.id.security_linear);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Fires once the password entry is complete; the submit starts at once with no confirm
        // step, and on a validation or server error the dialog stays open.
        editSecurityCode.setSecurityEditCompileListener(new SecurityEditCompileListener() {
            @Override
            public void onNumCompleted(String num) {
                mPwd = num;
                sendPutForwardMsg();
            }
        });
    }


    /**
     * 获取提现列表
     */
    private void getbeanList() {
        // When offline it sends 11114 to mBaseHandler and makes no request.
        if (!IMCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11114);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userId = IMCommon.getUserId(mContext);
                    try {
                        // The user id is appended to the query without encoding.
                        String url = "http://api.example/"
                                + "Withdrawal/Api/withdrawalList?userId=" + userId;
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(url);
                        HttpResponse httpResponse = httpClient.execute(httpGet);
                        // Any status other than 200, and any IO or JSON error below, ends in 69907
                        // to mBaseHandler instead of a mHandler message.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            HttpEntity entity = httpResponse.getEntity();
                            String response = EntityUtils.toString(entity, "utf-8");
                            Log.e("response", response);
                            JSONObject object = new JSONObject(response);
                            // The message is read before the code check so both branches can use
                            // it; a reply missing state or msg throws JSONException and takes the
                            // 69907 path.
                            String msg = object.getJSONObject("state").getString("msg");
                            if (object.getJSONObject("state").getInt("code") == 0) {
                                // Each element of data becomes one PutForwardBean; an empty array
                                // yields an empty list, which clears the displayed rows.
                                JSONArray data = object.getJSONArray("data");
                                List<PutForwardBean> list = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    PutForwardBean bean = new PutForwardBean(obj);
                                    list.add(bean);
                                }
                                Message message = new Message();
                                message.what = 0;
                                message.obj = list;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = msg;
                                mHandler.sendMessage(message);
                            }
                        } else {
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
     * 发送提现申请
     */
    private void sendPutForwardMsg() {
        // Values come from the on-screen fields, not from preferences, and are checked in order:
        // name, bank, account number, amount, password; the first empty one shows its toast and
        // stops the send.
        final String name = name_tv.getText().toString();
        final String account_number = account_number_tv.getText().toString();
        final String money = money_et.getText().toString();
        final String pwd = mPwd;
        // Telephone is shown and saved but is never read here, so it is not sent.
        final String bank = bank_tv.getText().toString();
        if (name == null || "".equals(name)) {    //姓名为空
            Toast.makeText(mContext, "\u60a8\u8f93\u5165\u7684\u59d3\u540d\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
        } else {
            if (bank == null || "".equals(bank)) {    //开户行为空
                Toast.makeText(mContext, "\u60a8\u8f93\u5165\u7684\u5f00\u6237\u884c\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
            } else {
                if (account_number == null || "".equals(account_number)) {    //账号为空
                    Toast.makeText(mContext, "\u60a8\u8f93\u5165\u7684\u94f6\u884c\u8d26\u53f7\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
                } else {
                    if (money == null || "".equals(money)) {    //提现金额为空
                        Toast.makeText(mContext, "\u60a8\u8f93\u5165\u7684\u63d0\u73b0\u91d1\u989d\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
                    } else {
                        if (pwd == null || "".equals(pwd)) {
                            Toast.makeText(mContext, "\u60a8\u8f93\u5165\u7684\u652f\u4ed8\u5bc6\u7801\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
                        } else {
                            // The network check runs only after every field is filled.
                            if (!IMCommon.getNetWorkState()) {
                                mBaseHandler.sendEmptyMessage(11114);
                            } else {
                                // Everything the thread needs was copied into final locals above,
                                // so the background thread reads no views.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String userId = IMCommon.getUserId(mContext);
                                        try {
                                            String url = "http://api.example/"
                                                    + "Withdrawal/Api/withdrawalAdd?userId=" + userId;
                                            // Each value is URL-encoded into a form body; for
                                            // example a name "A B" with amount "100" becomes
                                            // "...&amount=100&...&realName=A+B", since URLEncoder
                                            // turns spaces into "+".
                                            String params = "tradePwd=" + URLEncoder.encode(pwd, "utf-8")
                                                    + "&amount=" + URLEncoder.encode(money, "utf-8")
                                                    + "&bankName=" + URLEncoder.encode(bank, "utf-8")
                                                    + "&bankCard=" + URLEncoder.encode(account_number, "utf-8")
                                                    + "&realName=" + URLEncoder.encode(name, "utf-8");
                                            HttpClient httpClient = new DefaultHttpClient();
                                            HttpPost httpPost = new HttpPost(url);
                                            httpPost.setEntity(new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
                                            HttpResponse httpResponse = httpClient.execute(httpPost);
                                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                                HttpEntity entity = httpResponse.getEntity();
                                                String response = EntityUtils.toString(entity, "utf-8");
                                                Log.e("response", response);
                                                JSONObject object = new JSONObject(response);
                                                String msg = object.getJSONObject("state").getString("msg");
                                                // Code 0 posts what 2, which refreshes the list; any
                                                // other code posts the server text as what 1.
                                                if (object.getJSONObject("state").getInt("code") == 0) {
                                                    Message message = new Message();
                                                    message.what = 2;
                                                    message.obj = msg;
                                                    mHandler.sendMessage(message);
                                                } else {
                                                    Message message = new Message();
                                                    message.what = 1;
                                                    message.obj = msg;
                                                    mHandler.sendMessage(message);
                                                }
                                            } else {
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
                    }
                }
            }
        }
    }

    /**
     * 弹出AlertDialog对话框，进行信息的设置
     */
    private void createAlertDialog() {
        // Not cancelable, so only its two buttons close it; the fields start from the stored
        // preferences, so it serves both for adding and for editing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialog);    //创建AlertDialog
        builder.setTitle("\u8bbe\u7f6e\u8d26\u53f7\u4fe1\u606f:");
        builder.setCancelable(false);
        View view = View.inflate(mContext, R.layout.put_forward_dialog, null);
        final EditText name = view.findViewById(R.id.name);
        final EditText bank = view.findViewById(R.id.bank);
        final EditText account_number = view.findViewById(R.id.account_number);
        account_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText telephone = view.findViewById(R.id.telephone);
        telephone.setInputType(InputType.TYPE_CLASS_NUMBER);
        name.setText(preferences.getString("name", ""));
        bank.setText(preferences.getString("bank", ""));
        account_number.setText(preferences.getString("account_number", ""));
        telephone.setText(preferences.getString("telephone", ""));
        // The positive-slot button only dismisses and saves nothing; saving is on the
        // negative-slot button below.
        builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {    //设置两个按钮的事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("\u4fdd\u5b58", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = preferences.edit();//为了将数据放入SharedPreferences中
                // Values are trimmed, so a name of only spaces is stored as empty and readMsg then
                // shows the no-details state.
                edit.putString("name", name.getText().toString().trim());
                edit.putString("bank", bank.getText().toString().trim());
                edit.putString("account_number", account_number.getText().toString().trim());
                edit.putString("telephone", telephone.getText().toString().trim());
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the readMsg call right after already sees the new values.
                edit.apply();
                readMsg();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();    //创建dialog
        // The form view is attached to the created dialog before show() so it is part of the first
        // layout.
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Reads mList on each call instead of keeping its own copy, which is why the handler only
     * needs to swap the field and notify.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if its holder was built for this same position; for
            // example, row 0's view offered for position 10 fails the mTag check and a new row is
            // inflated, so reuse happens only when the same position is drawn again.
            if (view != null && ((ViewHolder) view.getTag()).mTag == position) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(mContext, R.layout.putforward_list_item,
                        null);
                holder = new ViewHolder();
                holder.wid = view.findViewById(R.id.wid);
                holder.bankCard = view.findViewById(R.id.bankCard);
                holder.amount = view.findViewById(R.id.amount);
                holder.status_tv = view.findViewById(R.id.status);
                holder.time = view.findViewById(R.id.time);
                holder.mTag = position;
                view.setTag(holder);
            }

            // Bean fields are set as text as they are, with no formatting of amount, status or
            // time.
            PutForwardBean bean = mList.get(position);
            holder.wid.setText(bean.wid);
            holder.bankCard.setText(bean.bankCard);
            holder.amount.setText(bean.amount);
            holder.status_tv.setText(bean.status);
            holder.time.setText(bean.create_time);
            return view;
        }

        public class ViewHolder {
            TextView wid;
            TextView bankCard;
            TextView amount;
            TextView status_tv;
            TextView time;
            int mTag; // 该视图对应的列表位置
        }
    }
}

/*
 * Signs a user in from a username and password form. A click checks both fields, starts loginRun
 * on a background thread, opens a wait dialog and stores the username. loginRun posts the server
 * reply to loginHandler, which runs on the main thread and parses it. On success the handler saves
 * the user to the static Client.client and the "userInfo" preferences, then opens NewFrameActiviy.
 * The click, the worker thread and the handler share the isConnect flag and the uname and pwd
 * fields.
 */
package com.minelio.vinuxcow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.minelio.vinuxcow.mall.entity.Client;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.newframe.NewFrameActiviy;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText username,password;
	/**
	 * Copied from the text fields on each click and read by loginRun on the worker thread.
	 */
	private String uname,pwd;
	private Button login;
	/**
	 * Set by loginRun before it posts its message and cleared at the end of each handleMessage, so
	 * every attempt checks the network again.
	 */
	private boolean isConnect = false;
	/**
	 * Created by showWaitDialog on each click and dismissed on every branch of loginHandler.
	 */
	private LoadingDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.login);
		initView();
		// Needs the fields found by initView, so it must follow it.
		getContact();
		initListener();
	}
	/**
	 * 获取偏好文件中保存的用户名和密码（密码已不保存，只会读到旧版本留下的，下次登录时删除）
	 */
	private void getContact(){
		SharedPreferences uName = getSharedPreferences("user",
		Context.MODE_PRIVATE);
		username.setText(uName.getString("username", ""));
		password.setText(uName.getString("password", ""));
	}
	
	/**
	 * 把用户名保存在偏好文件中；密码不以明文保存，删掉旧版本留下的
	 */
	private void saveContact(String username,String password){
		SharedPreferences uName = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = uName.edit();
		edit.putString("username",username);
		edit.remove("password");
		edit.commit();
	}

	private void initListener() {
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uname = username.getText().toString();
				pwd = password.getText().toString();
				// The body runs once; each break only leaves the checks early after the first one
				// that fails.
				for(int i = 0;i < 1;i++){
					if("".equals(uname)){
						ToastUtil.showToast(LoginActivity.this, "请输入用户名");
						break;
					}else if("".equals(pwd)){
						ToastUtil.showToast(LoginActivity.this, "请输入密码");
						break;
					}else if(!"".equals(uname) && uname != null && !"".equals(pwd) && pwd != null){
						// loginHandler runs on the main thread and cannot handle the reply until
						// this click returns, so showWaitDialog has already set loadDialog by the
						// time the handler dismisses it.
						new Thread(loginRun).start();
						showWaitDialog();
						// The username is saved as soon as the request starts, whether or not the
						// login later succeeds.
						saveContact(uname, pwd);
						break;
					}
				}
				

			}
		});
	}

	Runnable loginRun = new Runnable() {
		public void run() {

			// Read on the worker thread; the handler reports a connection failure whenever this is
			// false, even if a reply came back.
			isConnect = WebUtil.isNetworkConnected(LoginActivity.this);
			// Blocks this thread until the call returns; the handler reports a null resbody as a
			// failed connection.
			String resbody = MallUtil.logIn2(
					getString(R.string.dologin2), uname, pwd, "m");
			Message msg = new Message();
			msg.obj = resbody;
			loginHandler.sendMessage(msg);

		}
	};
	/**
	 * Created during construction with no Looper argument, so it is bound to the main thread and
	 * may update views.
	 */
	Handler loginHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (isConnect) {
				String resbody = (String) msg.obj;
				if (resbody != null) {	
					String sd = null;
					try {
						sd = URLDecoder.decode(resbody, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					
					// Unwraps the userInfo value, which arrives as a quoted JSON string, so that
					// its fields sit at top level. For example,
					// {"is_success":true,"userInfo":"{"userId":5,"a":"b"}"} first loses
					// "userInfo":"{, then its tail "}"} becomes "}}, then "}, giving
					// {"is_success":true,"userId":5,"a":"b"}.
					String resbodys=sd.replace("\"userInfo\":\"{", "")
							.replace("\"}\"", "\"}").replace("\"}}", "\"}");
					// 返回内容含有sessionId，只记录长度
					Log.v("test", "登录返回 "+resbodys.length());
					JSONObject obj = null;
					int status = 0;
					String message = null;
					try {
						obj = new JSONObject(resbodys);
						status = obj.optInt("status");
						message = obj.optString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog closes before the success check, so it is gone on both outcomes
					// of a decoded reply.
					loadDialog.dismiss();
					Log.v("test", "登录状态："+message);
					JSONObject results;
					boolean success = false;
					String msgs = null;
					String sessionId = null;
					long userId = 0;
					String userName = null;
					String mediaId = null;
					String certificationMobile = null;
					String loginName = null;
	                String nickname = null;
	                String roleType = null;
	                String imgUrl = null;
					// getBoolean and getString throw when a key is missing, which leaves the
					// remaining values at their defaults above; optString for careFirstOrderMedia
					// returns an empty string instead.
					try {
						results = new JSONObject(resbodys);
						success = results.getBoolean("is_success");
						if (success) {
							sessionId = results.getString("sessionId");
							 userId = results.getLong("userId");
							userName = results.getString("userName");
							mediaId = results.optString("careFirstOrderMedia");
							certificationMobile = results.getString("certificationMobile");
							loginName = results.getString("loginName");
							 nickname = results.getString("nickname");
							 roleType = results.getString("roleType");
	                         imgUrl = results.getString("avatar");

						} else {
							msgs = results.getString("msg");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (success) {
						// An empty mediaId stops the login with the message to place an order from
						// the PC first.
						if(mediaId!= null && !"".equals(mediaId))
						{
							ToastUtil.showToast(LoginActivity.this, "登录成功");
							Client client = new Client();
							client.setSessionId(sessionId);
							client.setUserId(userId);
							client.setUserName(userName);
							client.setLoginName(loginName);
							client.setCertificationMobile(certificationMobile);
							client.setMediaId(mediaId);
							// Kept in a static field so it outlives this activity.
							Client.client = client;

							// 储存用户信息
							SharedPreferences spf = getSharedPreferences("userInfo",
									MODE_PRIVATE);
							SharedPreferences.Editor edit = spf.edit();
							edit.putString("userId", userId + "");
							edit.putString("userName", userName);
							edit.putString("loginName", loginName);
							edit.putString("certificationMobile",certificationMobile);
							edit.putString("mediaId", mediaId);
							// OriMediaId starts out equal to mediaId.
							edit.putString("OriMediaId", mediaId);
							edit.putString("roleType", roleType);
							edit.putString("nickname", nickname);
                            edit.putString("imgUrl", imgUrl);

							edit.commit();

							Intent intent = new Intent(LoginActivity.this,
									NewFrameActiviy.class);
							intent.putExtra("userId", userId);
							intent.putExtra("userName", userName);
							intent.putExtra("mediaId", mediaId);
							startActivity(intent);
							// Removes the login screen, so Back from the next screen does not
							// return to it.
							finish();
						}else
						{
							ToastUtil.showToast(LoginActivity.this, "对不起，请您先去PC端下单激活账号");
						}
					} else {
						ToastUtil.showToast(LoginActivity.this, msgs);
					}
				} else {
					ToastUtil.showToast(LoginActivity.this, "连接未成功，请您检查网络设置。");
					loadDialog.dismiss();
				}
			} else {
				ToastUtil.showToast(LoginActivity.this, "连接未成功，请您检查网络设置。");
				loadDialog.dismiss();
			}
			isConnect = false;
		}

	};
	/**
	 * 初始化控件
	 */
	private void initView() {
		// 找控件
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		login = (Button) findViewById(R.id.ib_login);
	}

	/**
	 *显示等待Dialog
	 */
	private void showWaitDialog() {
		// Each attempt builds a new dialog and replaces the earlier one in the field.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

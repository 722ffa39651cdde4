/*
 * Two fields feed one request: the submit click checks them, then LoginTask sends them off the
 * main thread and, only when the reply's code is 200, stores the profile and finishes; any other
 * outcome shows a toast and leaves the screen open for another try.
 */
package com.fenmevik.baseproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fenmevik.baseproject.swipeback.SwipeBackActivity;
import com.fenmevik.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录：用户名和密码登录，成功后写入 "user" 偏好（uid、logined、user_name、user_avatar），
 * 以结果码 104 和 "username" 返回。
 */
public class UserLoginActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Result code the caller gets through setResult on success; a plain back press leaves the
	 * default cancelled result instead.
	 */
	public static final int LOGIN_SUCCESS = 104;

	private EditText mUsername;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		mUsername = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_back) {
			onBackPressed();
		} else if (v.getId() == R.id.login_submit) {
			// Only the name is trimmed; the password is sent exactly as typed, so leading or
			// trailing spaces count.
			String name = mUsername.getText().toString().trim();
			String password = mPassword.getText().toString();
			// A blank or all-space name, or an empty password, stops here with a toast and no
			// request; a password of spaces only still passes.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, String> head = new HashMap<String, String>();
				head.put("username", name);
				head.put("password", password);
				new LoginTask(head).execute("https://i.newsapp.example/user/login?");
			}
		}
	}

	// 登录
	private class LoginTask extends AsyncTask<String, Void, JSONObject> {

		private HashMap<String, String> mHead;

		LoginTask(HashMap<String, String> head) {
			mHead = head;
		}

		@Override
		protected JSONObject doInBackground(String... paths) {
			// An empty or null reply skips parsing and gives null, as do malformed JSON, a code
			// other than 200, and a missing code or data key, which throw JSONException.
			String result = HttpUtils.sendByPost(paths[0], mHead, new HashMap<String, String>());
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject base = new JSONObject(result);
					if (base.getInt("code") == 200) {
						return base.getJSONObject("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject user) {
			// Null stands for every failure from doInBackground, so the same toast shows for all
			// of them.
			if (user == null) {
				Toast.makeText(UserLoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
				return;
			}
			// optString gives "" for a missing key, so a partial profile still logs in with an
			// empty name, uid or avatar.
			String name = user.optString("username");
			SharedPreferences.Editor edt = getSharedPreferences("user", MODE_PRIVATE).edit();
			edt.putString("uid", user.optString("uid"));
			edt.putBoolean("logined", true);
			edt.putString("user_name", name);
			edt.putString("user_avatar", user.optString("avatar"));
			// commit writes synchronously, so the preferences are stored before the caller gets
			// the result.
			edt.commit();
			Toast.makeText(UserLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
			setResult(LOGIN_SUCCESS, new Intent().putExtra("username", name));
			finish();
		}
	}
}

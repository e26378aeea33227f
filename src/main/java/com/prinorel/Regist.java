/*
 * Registration screen. The register button checks that the user name, password and email are
 * filled in and the agreement box is ticked, then posts them. The server's JSON reply comes back
 * to handler as message 1 and is parsed into a RegistResponse. Status 0 toasts success and closes
 * the screen with the same slide as the back button; any other status toasts the server's message.
 * The show-password box switches the password field between masked and plain text.
 */
package com.prinorel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.RegistResponse;

public class Regist extends Activity {
	Button backButton, registButton;
	EditText editTextUserName, editTextPassword, editTextEmail;
	CheckBox checkBoxShowPassword, checkBoxAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		backButton = (Button) findViewById(R.id.button1);
		backButton.setOnClickListener(onClickBackListener);
		registButton = (Button) findViewById(R.id.button2);
		registButton.setOnClickListener(onClickRegistListener);
		editTextUserName = (EditText) findViewById(R.id.editText1);
		editTextPassword = (EditText) findViewById(R.id.editText2);
		editTextEmail = (EditText) findViewById(R.id.editText3);
		checkBoxShowPassword = (CheckBox) findViewById(R.id.checkBox1);
		checkBoxShowPassword.setOnCheckedChangeListener(onShowPasswordListener);
		checkBoxAgree = (CheckBox) findViewById(R.id.checkBox2);
	}

	// 显示密码
	CompoundButton.OnCheckedChangeListener onShowPasswordListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// HideReturnsTransformationMethod shows the password as plain text; the Password
				// method below masks it again.
				editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	};

	// 注册
	View.OnClickListener onClickRegistListener = new View.OnClickListener() {
		public void onClick(View v) {
			String strUserName = editTextUserName.getText().toString();
			String strPassword = editTextPassword.getText().toString();
			String strEmail = editTextEmail.getText().toString();
			// The checks run in order and only the first failing one shows a toast. There is no
			// trim, so input made only of spaces passes.
			if (strUserName.equals("")) {
				Toast.makeText(Regist.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			} else if (strPassword.equals("")) {
				Toast.makeText(Regist.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			} else if (strEmail.equals("")) {
				Toast.makeText(Regist.this, "请输入邮箱！", Toast.LENGTH_SHORT).show();
			} else if (!checkBoxAgree.isChecked()) {
				Toast.makeText(Regist.this, "请先同意用户协议！", Toast.LENGTH_SHORT).show();
			} else {
				// The user name and email go into the URL, while the password goes into the POST
				// body under the "passwd=" prefix. The what value 1 must match the check in
				// handler.
				GlobalUtils.GetJSONDatePostData(handler, 1,
						GlobalParams.getRegistURL(strUserName, strEmail), "passwd=", strPassword);
			}
		}
	};

	// 返回登录界面
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The transition is overridden right after finish so that it applies to this screen's
			// exit.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other what value are ignored.
			if (msg.what == 1) {
				RegistResponse registResponse = new RegistResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(registResponse, string);
				// A status of 0 means success; any other value keeps the screen open so the user
				// can retry.
				if (registResponse.status == 0) {
					Toast.makeText(Regist.this, "注册成功！", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					Toast.makeText(Regist.this, registResponse.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called in pairs in onResume and onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}

/*
 * Edits a free-text order message. Any message passed in the starting intent is preloaded into the
 * text field. The commit control returns the current text under the "message" extra with result
 * code 0 and closes, while the back control closes without setting a result.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.util.ToastUtil;

public class CommitOrderMessage extends Activity implements View.OnClickListener{
	
	private EditText message_et;
	/**
	 * The message extra as received, kept only to preload the field.
	 */
	private String message;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.chicken_commit_message);
        initView();
    }

    private void initView() {
        LinearLayout back = (LinearLayout) findViewById(R.id.chicken_orderdetail_back);
        back.setOnClickListener(this);
        
        LinearLayout commit = (LinearLayout) findViewById(R.id.chicken_orderdetail_commit);
        commit.setOnClickListener(this);
        
        message_et = (EditText) findViewById(R.id.chicken_commit_messages);
        message = getIntent().getStringExtra("message");
        // An absent or empty extra leaves the field at its layout default.
        if(message != null && message.length()>0){
        	message_et.setText(message);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chicken_orderdetail_back:
            finish();
            break;
        case R.id.chicken_orderdetail_commit:
        	String msg = message_et.getText().toString();
        	if(msg != null ){
        		// The text is returned exactly as typed, including an empty string.
        		Intent intent = new Intent();
        		intent.putExtra("message", msg);
        		setResult(0, intent);
        		finish();
        	} else {
        		ToastUtil.showToast(this, "请您输入留言");
        	}
            break;
        default:
            break;
        }
    }
}

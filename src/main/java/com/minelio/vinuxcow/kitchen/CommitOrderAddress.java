/*
 * Lets the user confirm a contact name, phone number and delivery address, then hands them back to
 * the calling screen as a result. Values from the starting intent fill the fields first. The last
 * saved address for the login id is then fetched in the background, with a loading dialog shown
 * until the getAddress handler gets the reply. The handler fills only the fields the intent left
 * missing and reapplies any cook address from the intent afterwards. The commit button returns the
 * three values with result code 1, but only when none of them is blank after trimming.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderAddress extends Activity implements View.OnClickListener{
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    /**
     * These hold the raw intent extras; the handler reads them to decide which fields the server
     * reply may fill.
     */
    private String name,phone,address,cookerAddr;
    private String loginId,mediaId,sendType;
    private LoadingDialog loadDialog;
    /**
     * Runs with the reply of the last-address request and treats msg.obj as the response body; a
     * null body goes to the JSONException branch, so the dialog is still dismissed and nothing is
     * filled.
     */
    Handler getAddress = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resbody = (String) msg.obj;
            Log.v("minelio", "查询地址 "+resbody);
            loadDialog.dismiss();
            try {
                if (resbody == null) throw new JSONException("no answer");
                JSONObject json = new JSONObject(resbody);
                int status = json.getInt("status");
                String message = json.optString("message");
                // Only status 200 with a result object fills fields; any other status shows the
                // server message in a toast.
                if(200 == status){
                    JSONObject obj = json.optJSONObject("result");
                    if(obj != null){
                        
                        Log.v("test", name+" "+phone+" "+address);
                        // A field is filled from the server only when its extra was absent or the
                        // literal string "null"; an empty-string extra counts as given, so that
                        // field stays empty. getString throws on a missing key, which skips the
                        // remaining fields and the cook address step.
                        if(name == null || "null".equals(name)){
                            et_name.setText(obj.getString("linkman"));
                        }
                        if(phone == null || "null".equals(phone)){
                            et_phone.setText(obj.getString("mobile"));
                        }
                        if(address == null || "null".equals(address)){
                            et_address.setText(obj.getString("address"));
                        }
                    }
                } else {
                    ToastUtil.showToast(CommitOrderAddress.this, "对不起,"+message);
                }
                // Applied after the fetched values so that a cook address passed in replaces
                // whatever address the server returned, whether or not the status was 200.
                if(cookerAddr != null && !"null".equals(cookerAddr)){
                    et_address.setText(cookerAddr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.chicken_commit_address);
        initView();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.chicken_commit_address_name);
        
        et_phone = (EditText) findViewById(R.id.chicken_commit_address_phone);

        et_address = (EditText) findViewById(R.id.chicken_commit_address_addres);
        
        LinearLayout back = (LinearLayout) findViewById(R.id.chicken_orderdetail_back);
        back.setOnClickListener(this);
        
        Button commit = (Button) findViewById(R.id.chicken_commit_address_commit);
        commit.setOnClickListener(this);
        
        // The name, phone and address extras are shown only when non-empty; cookerAddr is set
        // after address, so when present it overwrites it.
        name = getIntent().getStringExtra("name");
        if(name != null && !"".equals(name)){
            et_name.setText(name);
        }
        phone = getIntent().getStringExtra("phone");
        if(phone != null && !"".equals(phone)){
            et_phone.setText(phone);
        }
        address = getIntent().getStringExtra("address");
        if(address != null && !"".equals(address)){
            et_address.setText(address);
        }
        cookerAddr = getIntent().getStringExtra("cookerAddr");
        if(cookerAddr != null && !"null".equals(cookerAddr)){
            et_address.setText(cookerAddr);
        }
        // loginId and mediaId stay null when absent; loginId is the only parameter sent with the
        // address request.
        if(getIntent()!=null && getIntent().hasExtra("loginId"))
            loginId = getIntent().getStringExtra("loginId");
        
        if(getIntent()!=null && getIntent().hasExtra("mediaId"))
            mediaId = getIntent().getStringExtra("mediaId");
        
        TextView addrTitle = (TextView) findViewById(R.id.chicken_commit_address_title);
        sendType = getIntent().getStringExtra("sendType");
        // Values "1" and "2" lock the address field and grey its text, differing only in the
        // title; any other value leaves it editable.
        if("1".equals(sendType)){              //自取
            addrTitle.setText("取餐地址");
            et_address.setEnabled(false);
            et_address.setTextColor(Color.parseColor("#999999"));
        } else if("2".equals(sendType)){
            addrTitle.setText("樱桃屋地址");
            et_address.setEnabled(false);
            et_address.setTextColor(Color.parseColor("#999999"));
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginId", loginId);
        // The dialog must exist before the task starts, because the handler calls
        // loadDialog.dismiss() when the reply arrives.
        showWaitDialog();
        AsyncTastHttp task = new AsyncTastHttp(getAddress, getString(R.string.getLastAddress));
        task.execute(map);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chicken_orderdetail_back:
            finish();
            break;
        case R.id.chicken_commit_address_commit:
            String name = et_name.getText().toString();
            String phone = et_phone.getText().toString();
            String addres = et_address.getText().toString();
            
            // Blankness is tested on trimmed text, but the untrimmed text is returned, so " a "
            // passes and is sent with its spaces.
            if("".equals(name.trim()) || "".equals(phone.trim()) || "".equals(addres.trim())){
                ToastUtil.showToast(this, "请您输入完整信息");
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.putExtra("address", addres);
                setResult(1, intent);
                finish();
            }
            
            break;
        default:
            break;
        }
    }
    
    /**
     * Creates a new dialog on each call; touches outside it do not cancel it, so the screen waits
     * for the reply.
     */
    private void showWaitDialog(){
        loadDialog = new LoadingDialog(this);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
    }
}

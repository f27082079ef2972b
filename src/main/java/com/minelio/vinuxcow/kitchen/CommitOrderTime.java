/*
 * Lets the user pick a noon or evening delivery slot, labelled from the comma-separated
 * deliveryTime extra, and returns the choice to the caller. The two checkboxes act as a radio pair
 * driven by onClick: a tap checks one box and clears the other, then checkTime compares the
 * current hour with that slot's cutoff. If the cutoff hour has already been reached, the choice is
 * refused and the boxes go back to the earlier pick. Otherwise the key "noon" or "even" and the
 * slot's label are returned with result code 2, and the screen closes.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

import java.util.Calendar;

public class CommitOrderTime extends Activity implements View.OnClickListener{
    private CheckBox noon,even;
    /**
     * time holds "noon", "even" or null, the caller's earlier pick; it presets the boxes and
     * restores them after a refused tap.
     */
    private String time,deliveryTime;
    private String[] times;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.chicken_commit_time);
        
        initView();
    }
    
    private void initView() {
        LinearLayout back = (LinearLayout) findViewById(R.id.chicken_orderdetail_back);
        back.setOnClickListener(this);
        
        noon = (CheckBox) findViewById(R.id.cbox_chicken_noon);
        noon.setOnClickListener(this);
        even = (CheckBox) findViewById(R.id.cbox_chicken_even);
        even.setOnClickListener(this);
        time = getIntent().getStringExtra("time");
        // Any other value leaves both boxes at their layout default.
        if(time != null && time.length()>0){
            if(time.equals("noon")){
                noon.setChecked(true);
                even.setChecked(false);
            } else if(time.equals("even")){
                noon.setChecked(false);
                even.setChecked(true);
            }
        }
        RelativeLayout evenRl = (RelativeLayout) findViewById(R.id.rl_chicken_even);
        deliveryTime = getIntent().getStringExtra("deliveryTime");
        // The first part labels the noon slot and the second the evening slot. With no comma the
        // array has one element and the evening row is hidden, so its checkbox cannot be tapped
        // and times[1] is never read.
        times = deliveryTime.split(",");
        if(times.length==1){
            evenRl.setVisibility(View.INVISIBLE);
            TextView noon = (TextView) findViewById(R.id.tv_chicken_noon);
            noon.setText(times[0]);
        } else {
            TextView noon = (TextView) findViewById(R.id.tv_chicken_noon);
            noon.setText(times[0]);
            TextView even = (TextView) findViewById(R.id.tv_chicken_even);
            even.setText(times[1]);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chicken_orderdetail_back:
            finish();
            break;
        case R.id.cbox_chicken_noon:
            noon.setChecked(true);
            even.setChecked(false);
            // With cutoff 12, the noon slot is accepted up to 11:59 by the device clock.
            if (!checkTime(12)) {
                // a slot already past is not taken; the boxes show the earlier pick again
                noon.setChecked("noon".equals(time));
                even.setChecked("even".equals(time));
                break;
            }
            time = "noon";
            Intent intent = new Intent();
            intent.putExtra("time", time);
            intent.putExtra("selectTime", times[0]);
            setResult(2, intent);
            finish();
            break;
        case R.id.cbox_chicken_even:
            noon.setChecked(false);
            even.setChecked(true);
            // With cutoff 19, a tap at 18:59 gives hour 18 and is accepted, while one at 19:00
            // gives 19 and is refused.
            if (!checkTime(19)) {
                noon.setChecked("noon".equals(time));
                even.setChecked("even".equals(time));
                break;
            }
            time = "even";
            Intent intent2 = new Intent();
            intent2.putExtra("time", time);
            intent2.putExtra("selectTime", times[1]);
            setResult(2, intent2);
            finish();
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Uses only the 0-23 hour in the device's default time zone and ignores minutes, so 11:59
     * yields 11 and passes for hour 12, while 12:00 yields 12 and fails.
     */
    private boolean checkTime(int hour){
        Calendar c = Calendar.getInstance();
        int nowTime = c.get(Calendar.HOUR_OF_DAY);
        Log.v("test", "nowTime "+nowTime);
        if(nowTime < hour)
            return true;
        else
            return false;
        
    }
}

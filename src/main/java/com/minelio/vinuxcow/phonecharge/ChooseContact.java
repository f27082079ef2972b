/*
 * Lists the device's phone numbers by contact name and returns the tapped one to the caller.
 * onCreate queries the contacts provider once and copies each row into a name/number map in
 * contacts. A SimpleAdapter shows that same list, so a tapped position indexes straight into
 * contacts.
 */
package com.minelio.vinuxcow.phonecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.minelio.vinuxcow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人：列出通讯录中有手机号的联系人，选中后把号码作为"phoneNum"返回（结果码0）
 */
public class ChooseContact extends Activity {

	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.phonecharge_choose_contact);
		ImageButton back = (ImageButton) findViewById(R.id.choose_contact_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 读取通讯录中的电话号码
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME);
		// A null cursor leaves contacts empty, and the list then shows its empty view.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(0));
				// 去掉号码中的空格和横线
				map.put("number", cursor.getString(1).replaceAll("[\\s-]", ""));
				// One entry per phone row, so a contact with two numbers appears twice.
				contacts.add(map);
			}
			// Closed after all rows are copied, because the adapter reads the maps and not the
			// cursor.
			cursor.close();
		}
		ListView listview = (ListView) findViewById(R.id.choose_contact_list);
		listview.setEmptyView(findViewById(R.id.choose_contact_empty));
		listview.setAdapter(new SimpleAdapter(this, contacts,
				R.layout.phonecharge_choose_contact_item, new String[] { "name",
						"number" }, new int[] { R.id.contact_name,
						R.id.contact_number }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 充值界面只接收结果码0
				Intent intent = new Intent();
				intent.putExtra("phoneNum", contacts.get(position).get("number"));
				// 0 is the value of Activity.RESULT_CANCELED, the same code that the back button
				// gives, so the caller tells a pick apart by the phoneNum extra in the data.
				setResult(0, intent);
				finish();
			}
		});
	}
}

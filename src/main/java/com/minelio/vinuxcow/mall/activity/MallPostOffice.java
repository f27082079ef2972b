/*
 * Lets the user pick a post office by narrowing province, city and district spinners filled from
 * the network, optionally with a keyword, and returns the chosen office to the caller. Each fetch
 * runs a Runnable on a new worker thread that hands the raw response body to a matching Handler,
 * and the Handler parses the JSON and rebuilds the spinner or list adapter on the main thread.
 * Choosing a province starts the city fetch, choosing a city starts the district fetch, and
 * choosing a district starts the post office search. The id fields carry the current query between
 * the UI and the worker threads. The isCheckMap is shared with the list adapter and holds the
 * single selected row that the commit button reads.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.ProvAndCity;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 选择邮局页面
 */
public class MallPostOffice extends Activity implements OnClickListener {

	private Spinner province;
	private Spinner city;
	private Spinner district;
	/**
	 * Display strings for the spinners; index 0 is always a prompt row, so row n matches index n-1
	 * of the parallel list_prov, list_city or list_dist list.
	 */
	private List<String> arr_province;
	private List<String> arr_city;
	private List<String> arr_district;
	/**
	 * Post offices from the last successful search; a Commodity is reused with cartId holding the
	 * community id and detail holding the address.
	 */
	private List<Commodity> list;
	private ArrayAdapter<String> adap_province;
	private ArrayAdapter<String> adap_city;
	private ArrayAdapter<String> adap_district;
	private VerySimpleAdapter adapter;
	private List<ProvAndCity> list_prov;
	private List<ProvAndCity> list_city;
	private List<ProvAndCity> list_dist;
	private EditText keyWord;
	private ListView pullView;
	/**
	 * Row position to checked flag; written by the adapter and getCheckValue, read by getView and
	 * the commit button.
	 */
	private Map<Integer, Boolean> isCheckMap;
	/**
	 * Query ids read by the worker Runnables at run time; an empty string marks a level as
	 * cleared, while id_prov stays null until a province is first chosen.
	 */
	private String id_prov;
	private String id_city;
	private String id_country;
	private String keyword;
	/**
	 * Started from onCreate; the body, possibly null, goes to handleProv, since views may only be
	 * touched on the main thread.
	 */
	Runnable getProvince = new Runnable() {
		@Override
		public void run() {
			String resbody = MallUtil
					.getProvince(getString(R.string.getPostProvince));
			Message msg = new Message();
			msg.obj = resbody;
			handleProv.sendMessage(msg);
		}
	};
	Runnable getCity = new Runnable() {
		@Override
		public void run() {
			String resbody = MallUtil.getCity(
					getString(R.string.getPostCity), id_prov);
			Message msg = new Message();
			msg.obj = resbody;
			handleCity.sendMessage(msg);
		}
	};
	Runnable getDist = new Runnable() {
		@Override
		public void run() {
			String resbody = MallUtil.getDist(
					getString(R.string.getPostDist), id_city);
			Message msg = new Message();
			msg.obj = resbody;
			handleDist.sendMessage(msg);
		}
	};
	/**
	 * Reads the query fields when the thread runs, so values assigned just before start() are the
	 * ones sent.
	 */
	Runnable getPost = new Runnable() {
		@Override
		public void run() {
			String resbody = MallUtil.getPost(getString(R.string.serchPostoffice),
			             id_prov, id_city,  id_country, keyword);
			Message msg = new Message();
			msg.obj = resbody;
			handlePost.sendMessage(msg);
		}
	};
	/**
	 * Created with the activity and so bound to the main looper. If the body fails to parse,
	 * status stays 0 and only a log line results; a null body is ignored without a toast.
	 */
	Handler handlePost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			if(resbody != null) {
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200==status) {
					Log.v("test", "邮局列表："+message);
					// Replaces the list reference; if parsing stops partway, the entries read so
					// far are still shown.
					list = new ArrayList<Commodity>();
					JSONArray result;
					try {
						result = (new JSONObject(resbody)).getJSONArray("result");
						int len = result.length();
						for(int i = 0; i < len; i++) {
							JSONObject objs = result.getJSONObject(i);
							Commodity com1 =new Commodity();
							com1.setCartId(objs.getString("communityId"));
							com1.setName(objs.getString("postofficeName"));
							com1.setDetail(objs.getString("address"));
							// optString gives an empty string for a missing field, whereas the
							// getString calls above would throw and end the loop early.
							com1.setDelvery(objs.optString("delvery"));
							list.add(com1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A new adapter resets isCheckMap so that the first row is checked again.
					initListAdapter();
					for (int i = 0; i < list.size(); i++) {
						Log.v("test", "addrs"+list.get(i).getName());
					}
				}else if(300==status) {
					ToastUtil.showToast(MallPostOffice.this, "对不起，没有查到邮局信息！");
				} else {
					Log.v("test", "邮局列表："+message);
				}
			}
		}
	};
	/**
	 * On success, failure or a null body it ends in initProvinceAdapter; on failure arr_province
	 * keeps its previous contents, the prompt-only list from initData on first load.
	 */
	Handler handleProv = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			if(resbody != null) {
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200==status) {
					Log.v("test", "省列表状态："+message);
					arr_province = new ArrayList<String>();
					arr_province.add("选择省/市");
					list_prov = new ArrayList<ProvAndCity>();
					JSONArray result;
					try {
						result = (new JSONObject(resbody)).getJSONArray("result");
						int len = result.length();
						for(int i = 0; i < len; i++) {
							JSONObject objs = result.getJSONObject(i);
							ProvAndCity pc = new ProvAndCity();
							pc.setName(objs.getString("provniceName"));
							pc.setId(objs.getString("provniceId"));
							list_prov.add(pc);
							arr_province.add(objs.getString("provniceName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallPostOffice.this, "获取省列表信息失败");
					Log.v("test", "省列表状态："+message);
				}
			} else {
				ToastUtil.showToast(MallPostOffice.this, "网络连接有误，请检查网络设置");
			}
			// Rebinding replaces both the adapter and the selection listener on every response.
			initProvinceAdapter();
		}
	};
	/**
	 * Same pattern as handleProv, one level down: it rebuilds arr_city and list_city and then
	 * rebinds the city spinner.
	 */
	Handler handleCity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			if(resbody != null) {
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200==status) {
					Log.v("test", "市列表状态："+message);
					list_city = new ArrayList<ProvAndCity>();
					arr_city = new ArrayList<String>();
					arr_city.add("选择区/县");
					JSONArray result;
					try {
						result = (new JSONObject(resbody)).getJSONArray("result");
						int len = result.length();
						for(int i = 0; i < len; i++){
							JSONObject objs = result.getJSONObject(i);
							ProvAndCity pc = new ProvAndCity();
							pc.setName(objs.getString("cityName"));
							pc.setId(objs.getString("cityId"));
							arr_city.add(objs.getString("cityName"));
							list_city.add(pc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.showToast(MallPostOffice.this, "获取市列表信息失败");
					Log.v("test", "市列表状态："+message);
				}
			} else {
				ToastUtil.showToast(MallPostOffice.this, "网络连接有误，请检查网络设置");
			}
			initCityAdapter();
		}
	};
	/**
	 * Same pattern again for districts; after it, a district choice can start a search.
	 */
	Handler handleDist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			if(resbody != null) {
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200==status) {
					Log.v("test", "区县列表状态："+message);
					list_dist = new ArrayList<ProvAndCity>();
					arr_district = new ArrayList<String>();
					arr_district.add("选择街道/乡");
					JSONArray result;
					try {
						result = (new JSONObject(resbody)).getJSONArray("result");
						int len = result.length();
						for(int i = 0; i < len; i++) {
							JSONObject objs = result.getJSONObject(i);
							ProvAndCity pc = new ProvAndCity();
							pc.setName(objs.getString("countyName"));
							pc.setId(objs.getString("countyId"));
							arr_district.add(objs.getString("countyName"));
							list_dist.add(pc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.showToast(MallPostOffice.this, "获取区县列表信息失败");
					Log.v("test", "区县列表状态："+message);
				}
			} else {
				ToastUtil.showToast(MallPostOffice.this, "网络连接有误，请检查网络设置");
			}
			initDistAdapter();
		}
	};
	
	/**
	 * initView must run first because the later steps use the spinner fields; initData fills the
	 * prompt lists before initAdapter binds them, and the province fetch starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_postoffice);
		initView();
		initData();
		initAdapter();
		new Thread(getProvince).start();
	}

	/**
	 * Builds a fresh adapter over the current arr_province and attaches the listener that drives
	 * the city fetch.
	 */
	private void initProvinceAdapter() {
		adap_province = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_province);
		adap_province
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(adap_province);
		province.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The prompt row only resets the city spinner and clears id_city; id_prov keeps
				// its last value.
				if(position == 0) {
					city.setSelection(0, true);
					id_city = "";
				}
				// Each new province drops the city and district ids of the previous one and starts a
				// city fetch. Its Handler replaces the city adapter and listener.
				if(position != 0) {
					// Row minus one indexes list_prov because row 0 is the prompt; for example,
					// row 3 reads list_prov.get(2).
					ToastUtil.showToast(MallPostOffice.this, list_prov.get(position-1).getName());
					id_prov = list_prov.get(position-1).getId();
					id_city = "";
					id_country = "";
					new Thread(getCity).start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initCityAdapter() {
		adap_city = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_city);
		adap_city
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(adap_city);
		city.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The prompt row resets the district spinner and clears the district id.
				if(position == 0) {
					district.setSelection(0, true);
					id_country = "";
				}
				if(position != 0) {
					ToastUtil.showToast(MallPostOffice.this, list_city.get(position-1).getName());
					// Row n selects list_city entry n-1, whose id the district fetch then uses.
					id_city = list_city.get(position-1).getId();
					new Thread(getDist).start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initDistAdapter() {
		adap_district = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_district);
		adap_district
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		district.setAdapter(adap_district);
		district.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a real district searches at once with whatever keyword is typed at that
				// moment.
				if(position != 0) {
					ToastUtil.showToast(MallPostOffice.this, list_dist.get(position-1).getName());
					id_country = list_dist.get(position-1).getId();
					keyword = keyWord.getText().toString().trim();
					new Thread(getPost).start();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Binds prompt-only adapters with no listeners, so the spinners show prompts before any data
	 * arrives; the listeners come only from the init*Adapter methods run by the handlers.
	 */
	private void initAdapter() {
		adap_province = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_province);
		adap_province
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(adap_province);
		adap_city = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_city);
		adap_city
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(adap_city);
		adap_district = new ArrayAdapter<String>(MallPostOffice.this,
				android.R.layout.simple_spinner_item, arr_district);
		adap_district
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		district.setAdapter(adap_district);
	}
	
	/**
	 * Runs after each successful search; the item click makes the tapped row the only checked one.
	 */
	private void initListAdapter() {
		adapter = new VerySimpleAdapter(this, list, false);
		pullView.setAdapter(adapter);
		pullView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The hint is hidden once results exist; nothing here shows it again.
		if (list.size() > 0) {
			TextView hint = (TextView) findViewById(R.id.mall_post_hint);
			hint.setVisibility(View.INVISIBLE);
		}
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getCheckValue(true, position);
			}
		});
	}

	private void initData() {
		arr_province = new ArrayList<String>();
		arr_province.add("选择省/市");
		arr_city = new ArrayList<String>();
		arr_city.add("选择区/县");
		arr_district = new ArrayList<String>();
		arr_district.add("选择街道/乡");
	}

	/**
	 * Creates isCheckMap and an empty list before anything reads them; the commit button's empty
	 * check relies on this list.
	 */
	private void initView() {
		province = (Spinner) findViewById(R.id.mall_postoffice_province);
		city = (Spinner) findViewById(R.id.mall_postoffice_city);
		district = (Spinner) findViewById(R.id.mall_postoffice_district);
		keyWord = (EditText) findViewById(R.id.mall_postOffice_keyWord);
		pullView = (ListView) findViewById(R.id.lv_postlist);
		isCheckMap = new HashMap<Integer, Boolean>();
		list = new ArrayList<Commodity>();
		ImageButton back = (ImageButton) findViewById(R.id.mall_postoffice_back);
		back.setOnClickListener(this);
		Button commit = (Button) findViewById(R.id.mall_postoffice_commit);
		commit.setOnClickListener(this);
		Button search = (Button) findViewById(R.id.mall_postOffice_search);
		search.setOnClickListener(this);
	}

	// 更新checkbox的状态：选中时其余全部置为【false】，只保留当前项
	private void getCheckValue(Boolean b, int position) {
		// With b true every row is cleared first; for example, three rows and position 2 give
		// {0=false, 1=false, 2=true}.
		if (b) {
			for (int i = 0; i < list.size(); i++) {
				isCheckMap.put(i, false);
			}
			isCheckMap.put(position, true);
		} else {
			// Unticking a box still stores true, so after the refresh below that box shows as
			// checked again.
			isCheckMap.put(position, true);
		}
		adapter.notifyDataSetChanged();
		Log.v("test", "" + isCheckMap.toString());
	}

	/**
	 * @Description: listview适配器
	 */
	public class VerySimpleAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		/**
		 * The same list object the activity held when the adapter was built.
		 */
		private List<Commodity> list;

		public VerySimpleAdapter(Context context,
				List<Commodity> list, boolean addmore) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
			initCheck();
		}

		// 创建checkbox的状态，默认选中第一个
		private void initCheck() {
			// Row 0 is marked true even when the list is empty; the commit button never reads the
			// map in that case.
			isCheckMap.put(0, true);
			for (int i = 1; i < list.size(); i++) {
				isCheckMap.put(i, false);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so the checked state comes from isCheckMap on every bind instead of
		 * from the view.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View localView = convertView;
			if (convertView == null) {
				localView = inflater.inflate(R.layout.mall_post_list_item, null);
			}
			TextView name = (TextView) localView
					.findViewById(R.id.mall_post_list_name);
			TextView detail = (TextView) localView
					.findViewById(R.id.mall_post_list_detail);
			CheckBox check = (CheckBox) localView
					.findViewById(R.id.mall_post_list_check);
			name.setText(list.get(position).getName());
			detail.setText(list.get(position).getDetail());
			// Replaces any listener left on a recycled view with an empty one, so the setChecked
			// below sets off no logic.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				}
			});
			// A click listener fires only on user taps, not on setChecked, so rebinding does not
			// feed back into getCheckValue.
			check.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox box = (CheckBox) v;// 获取点中的“check”
					boolean checked = box.isChecked();
					getCheckValue(checked, position);// 获得所有的check的最终状态
				}
			});
			// 获取相应的checkbox的状态，短标相应位置
			check.setChecked(isCheckMap.get(position));
			return localView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_postoffice_back:// 返回
			finish();
			break;
		case R.id.mall_postoffice_commit:// 提交选择的邮局信息
			// An empty list means no search has returned results yet.
			if (list.size() == 0) {
				ToastUtil.showToast(MallPostOffice.this, "请先选择地址信息");
			} else {
				int choose = 0;
				// Keeps the last index marked true; for example, {0=false, 1=true, 2=false} gives
				// 1, and if none is true choose stays 0.
				for (int i = 0; i < list.size(); i++) {
					Boolean b = isCheckMap.get(i);
					if(b) {
						choose = i;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("address", list.get(choose).getDetail());
				intent.putExtra("expressName", list.get(choose).getName());
				intent.putExtra("communityId", list.get(choose).getCartId());
				intent.putExtra("delvery", list.get(choose).getDelvery());
				// The result code is RESULT_CANCELED, so the caller has to read the
				// extras instead of testing for RESULT_OK.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			break;
		case R.id.mall_postOffice_search:// 查询相应的邮局信息
			// Reads the keyword fresh, so text typed after the last district choice is used.
			keyword = keyWord.getText().toString().trim();
			// Position 0 is the prompt: no province is chosen, or none were loaded. The search then
			// needs a keyword.
			if (province.getSelectedItemPosition() == 0 && "".equals(keyword)) {
				ToastUtil.showToast(MallPostOffice.this, "请先选择省市或输入关键字");
			} else {
				new Thread(getPost).start();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * @Description: 保存和恢复查询条件
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the query fields are saved; spinner contents and results are not, so a recreated
		// activity refetches provinces from onCreate.
		outState.putString("id_prov", id_prov);
		outState.putString("id_city", id_city);
		outState.putString("id_country", id_country);
		outState.putString("keyword", keyword);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The restored values overwrite the fields after onCreate has already started the province
		// fetch.
		if (savedInstanceState != null) {
			id_city = savedInstanceState.getString("id_city");
			id_country = savedInstanceState.getString("id_country");
			id_prov = savedInstanceState.getString("id_prov");
			keyword = savedInstanceState.getString("keyword");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}

/*
 * Shows the user's shopping cart as one flat list in which each seller contributes a header row
 * followed by its items, and lets the user check, delete and submit items. Loading runs
 * getCartInfo on a worker thread and hands the raw response to handleCartInfo on the main thread.
 * That handler fills list, records header positions in title, builds the adapter and then the
 * per-group maps in mapList. Check state lives in isCheckMap, keyed by flat position and shared by
 * the activity and MallTrolleyAdapter; checkbox events go through getItemValue, which updates the
 * group maps and copies them into isCheckMap through setApart, which also syncs the select-all
 * box. Deleting runs showAlert, the deleteItem runnable and handleDelete, after which
 * deleteItem(int) rebuilds list, title, isCheckMap, mapList and the adapter, while submitting
 * joins the cartIds of checked items and opens MallTrolleyCommit.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车详情
 */
public class MallTrolley extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ListView pullView;
    /**
     * Flat rows: each seller's header Commodity followed by its items; the index here is the
     * position used as key in every check map.
     */
    private List<Commodity> list;
    private MallTrolleyAdapter adapter;
    /**
     * Ascending positions of header rows in list; a group runs from one entry up to the next
     * entry, or to the end of list for the last one.
     */
    private List<Integer> title;
    /**
     * Every row checkbox the adapter has bound, each added at most once.
     */
    private List<CheckBox> checkList;
    /**
     * Checked state keyed by position in list, headers included; getItemPrice and getView expect
     * keys 0 to list.size()-1 with no gaps.
     */
    private Map<Integer, Boolean> isCheckMap;
    /**
     * One map per group, in title order, keyed by the positions of that group's header and items;
     * the smallest key in each map is the header.
     */
    private List<Map<Integer, Boolean>> mapList;
    private boolean addmore;
    private long userId;
    private String userName;
    private LoadingDialog loadDialog;
    /**
     * Row chosen in the delete dialog, read by the deleteItem runnable on its worker thread and
     * again by handleDelete once the reply arrives.
     */
    private int PositionDelete;
    private TextView txtSum;
    private String mediaId;
    private ImageButton commit;
    private ImageButton home;
    private LinearLayout layout_empty;
    private RelativeLayout layout_buttom;
    private Button goShoping;
    /**
     * Comma-joined cartIds of the selected items, rebuilt from empty by each getSelectItem call.
     */
    private String cartIds;
    private CheckBox check_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mall_trolley);

        // initView creates isCheckMap and the empty lists that the adapter constructor and the
        // handlers write into later.
        initView();

        // 获取参数
        userId = getIntent().getLongExtra("userId", 0);
        // When the caller put userId as a String, getLongExtra finds no long and returns its
        // default 0, so the string form is parsed instead; empty text and the literal "null" leave
        // 0.
        String userIds = getIntent().getStringExtra("userId");
        if (userId == 0) {
            if (userIds != null && !"".equals(userIds) && !"null".equals(userIds)) {
                // parseInt accepts only a value in int range written as plain digits and throws on
                // anything else.
                userId = Integer.parseInt(getIntent().getStringExtra("userId"));
            }
        }
        userName = getIntent().getStringExtra("userName");
        mediaId = getIntent().getStringExtra("mediaId");

        // 获取购物车信息
        new Thread(getCartInfo).start();
        // handleCartInfo can only run after onCreate returns, so loadDialog is assigned here
        // before that handler dismisses it.
        showWaitDialog();

        ActivityUtil.getInstance().addActivity(this);
        ActivityUtil.getInstanceTrolley().addActivityTrolley(this);
    }


    /**
     * 长期保存用户信息：onResume下重新读取userInfo
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and after onRestoreInstanceState, so values read here
        // replace those from the intent or the saved state. Without a stored userId string the
        // userId from the intent or the saved state stays.
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userIds = userInfo.getString("userId", "");
        if (!"".equals(userIds)) {
            // The stored id goes through parseInt, so it must fit an int.
            userId = Integer.parseInt(userIds);
        }
        // userName and mediaId are replaced even when absent, becoming empty strings, whereas
        // userId keeps its earlier value when no id is stored.
        userName = userInfo.getString("userName", "");
        mediaId = userInfo.getString("mediaId", "");
    }

    /**
     * 设置列表点击事件
     */
    private void initPullList() {
        // Item rows open the product detail page; clicks on header rows do nothing.
        pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isDetail = true;

                // A position equal to any entry in title is a header row, which ends the scan with
                // isDetail false.
                for (int i = 0; i < title.size(); i++) {
                    if (position == title.get(i)) {
                        isDetail = false;
                        break;
                    } else {
                        isDetail = true;
                    }
                }

                if (isDetail) {
                    ToastUtil.showToast(MallTrolley.this, (list.get(position)).getName());
                    /** 跳转详情 */
                    String[] infos = (list.get(position)).getGoodInfo().split("&");
                    if (infos.length >= 3) {
                        Log.v("test", "itenLenth" + "  " + infos.length);
                        String productId = infos[1].substring(10, infos[1].length());
                        String productPk = infos[2].substring(10, infos[2].length());
                        Log.v("test", "toDeatil" + " " + productId + " " + productPk);

                        Intent intent = new Intent(MallTrolley.this, MallDetailActivity.class);
                        intent.putExtra("mediaId", mediaId);
                        intent.putExtra("productId", productId);
                        intent.putExtra("productPk", productPk);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);

                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_trolley_back:
                finish();
                break;
            case R.id.mall_trolley_goshop:
                finish();
                break;
            case R.id.mall_trolley_select_all:
                // onClick runs after the CheckBox has already toggled itself, so isChecked is the
                // new state; setAllagain writes that state into every group and isCheckMap, and
                // notifyDataSetChanged redraws the rows from it.
                Boolean isChecked = check_all.isChecked();
                // 全选框状态：true 全选，false 全不选
                if (isChecked) {
                    ToastUtil.showToast(this, "全选");
                    // 全选 true
                    adapter.setAllagain(true);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(this, "全不选");
                    // 全不选 false
                    adapter.setAllagain(false);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.mall_trolley_commit:
                // Relies on mapList, which initCheckList builds only after the cart has been
                // loaded.
                getSelectItem();
                break;
        }
    }

    /* ----------------------------------------------------------------------------------------- *
     * 功能名称: getSelectItem()
     * 方法说明: 购物车提交
     * 参数说明: void
     * 返回类型: void
     * 函数功能简要说明: 购物车提交
     * ----------------------------------------------------------------------------------------- */
    private void getSelectItem() {
        // 记录选中的Item
        List<Integer> position = new ArrayList<Integer>();

        // A group whose entries are all true, header included, adds every key and then drops its
        // smallest key, the header; a partly checked group adds only its true keys.
        for (int i = 0; i < mapList.size(); i++) {
            Map<Integer, Boolean> smap = mapList.get(i);
            Iterator<Map.Entry<Integer, Boolean>> iter = smap.entrySet().iterator();
            List<Integer> index = new ArrayList<Integer>();

            int size = smap.size();
            int count = 0; // 选中计数
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer key = entry.getKey();
                Boolean value = entry.getValue();
                index.add(key);

                if (value) {
                    ++count;
                    position.add(key);
                }
            }

            // 全组选中时去掉最小位，即组标题
            if (size == count) {
                // Example: title [0,3], five rows, rows 0, 1, 2 and 4 checked: group {0,1,2} gives
                // 1 and 2 after dropping 0, group {3,4} gives 4, so position ends as [1,2,4].
                int indx = Collections.min(index);
                position.remove((Integer) indx);
            }
        }

        // Each selected row appends its cartId and a comma; within a group the order follows the
        // HashMap's iteration order.
        cartIds = "";
        // 拼接选中商品的cartId
        for (int k = 0; k < position.size(); k++) {
            int w = position.get(k);
            cartIds = cartIds + list.get(w).getCartId() + ",";
        }

        // An empty string means nothing was selected; otherwise the trailing comma is cut, e.g.
        // "7,9," becomes "7,9".
        if (cartIds.length() > 0) {
            cartIds = cartIds.substring(0, cartIds.length() - 1);
            Log.v("test", "选中" + " " + cartIds);
            Intent intent = new Intent(MallTrolley.this, MallTrolleyCommit.class);
            intent.putExtra("userName", userName);
            intent.putExtra("mediaId", mediaId);
            intent.putExtra("cartIds", cartIds);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else {
            ToastUtil.showToast(MallTrolley.this, "对不起,您未选中任何商品");
        }
    }

    /* ----------------------------------------------------------------------------------------- *
     * 功能名称: initView()
     * 方法说明: 初始化界面
     * 函数功能简要说明: 将控件初始化
     * ----------------------------------------------------------------------------------------- */
    private void initView() {
        // 购物车列表
        pullView = (ListView) findViewById(R.id.lv_cartlist);
        // 设置数据
        list = new ArrayList<Commodity>();
        // 设置组标题
        title = new ArrayList<Integer>();
        checkList = new ArrayList<CheckBox>();
        // 复选框状态
        isCheckMap = new HashMap<Integer, Boolean>();
        // Select-all listens for clicks only, so the setChecked calls made by checkAll do not feed
        // back into onClick.
        check_all = (CheckBox) findViewById(R.id.mall_trolley_select_all);
        // 全选按钮
        check_all.setOnClickListener(this);

        // 底部布局
        layout_buttom = (RelativeLayout) findViewById(R.id.mall_cart_buttom);

        // 空白布局
        layout_empty = (LinearLayout) findViewById(R.id.ll_mall_trolley_empty);
        // 前往商城按钮
        goShoping = (Button) findViewById(R.id.mall_trolley_goshop);
        goShoping.setOnClickListener(this);

        commit = (ImageButton) findViewById(R.id.mall_trolley_commit);
        commit.setOnClickListener(this);

        home = (ImageButton) findViewById(R.id.mall_trolley_home);
        home.setOnClickListener(this);

        // Shows the total of the checked rows, written by getItemPrice.
        txtSum = (TextView) findViewById(R.id.mall_detail_number);
        ImageButton user = (ImageButton) findViewById(R.id.mall_trolley_user);
        user.setOnClickListener(this);

        ImageButton back = (ImageButton) findViewById(R.id.mall_trolley_back);
        back.setOnClickListener(this);
    }

    /* ----------------------------------------------------------------------------------------- *
     * 功能名称: initAdapter()
     * 方法说明: 初始化Adapter
     * 函数功能简要说明:
     * 将初始化购物车适配器进行实例化，并绑定到购物车列表中，如果购物车中无商品，则设置相关控件为INVISIBLE
     * ----------------------------------------------------------------------------------------- */
    private void initAdapter(int position) {
        // 绑定Adapter
        adapter = new MallTrolleyAdapter(this, addmore, list, title);
        // 绑定数据适配器
        pullView.setAdapter(adapter);

        // A new adapter is built on every call because initTitle may have replaced the title list
        // the old one held; its constructor marks every position true in isCheckMap, so earlier
        // check states are reset. A position of -1 skips scrolling.
        if (position != -1) {
            // 移动到指定位置Item
            pullView.setSelection(position);
        }

        // 没有商品时
        if (list.size() == 0) {
            // 隐藏底部布局、列表布局
            layout_buttom.setVisibility(View.INVISIBLE);
            // With no rows, the list and bottom bar are hidden and the empty layout shown in their
            // place.
            pullView.setVisibility(View.INVISIBLE);

            // 显示空白布局
            layout_empty.setVisibility(View.VISIBLE);
        }
    }

    /* ----------------------------------------------------------------------------------------- *
     * 功能名称: initCheckList()
     * 方法说明: 初始化列表中的复选框List
     * 函数功能简要说明:
     * 将mapList置空，然后重新生成一份
     * 它主要的作用是:
     * 1、记录当前所有复选框的状态
     * 2、当产生局部变化时，记录最新变化值
     * 3、当局部变化时，用于控制全选框的显示
     * ----------------------------------------------------------------------------------------- */
    private void initCheckList() {
        if (mapList != null) {
            mapList = null;
            mapList = new ArrayList<Map<Integer, Boolean>>();
        }

        mapList = new ArrayList<Map<Integer, Boolean>>();
        int sizes = 0;

        // Group i spans from title[i] up to title[i+1], or up to the end of list; e.g. title [0,3]
        // with five rows gives {0,1,2} and {3,4}, every entry true. An empty title leaves mapList
        // empty.
        for (int i = 0; i < title.size(); i++) {
            Map<Integer, Boolean> smap = new HashMap<Integer, Boolean>();
            int size;
            if ((i + 1) < title.size()) {
                size = title.get(i + 1) - title.get(i);
            } else {
                size = list.size() - title.get(i);
            }

            // 初始化，默认全部选中
            for (int j = 0; j < size; j++) {
                // sizes is the running start of the current group, so keys equal list positions
                // because a non-empty title always starts at 0.
                smap.put((j + sizes), true);
            }

            // 加上前一个组的个数
            sizes = sizes + size;

            // 保存Map
            mapList.add(smap);
        }

        for (int i = 0; i < mapList.size(); i++) {
            Map<Integer, Boolean> map = mapList.get(i);
        }

    }

    /* ----------------------------------------------------------------------------------------- *
    * 功能名称: getItemValue()
    * 方法说明: 设置各个选择框的选中状态
    * 参数说明:
    * position:当前被用户选择的复选框位置
    * isChecked:当前被用户选择的复选框状态
    * 函数功能简要说明:
    * 这个是控制选择框的最终入口，如果想要确定某一个选择框是否需要改变直接到此方法中确定即可
    * ----------------------------------------------------------------------------------------- */
    private void getItemValue(int position, boolean isChecked) {
        // For each header that is not the clicked position, every group is rescanned: the clicked
        // key takes isChecked, true entries are counted, and the header flips when exactly one
        // entry is not true. For example, group {3,4,5} all true and 4 unchecked counts 2 with
        // header true, so 3 becomes false; rechecking 4 counts 2 with header false, so 3 becomes
        // true. After one pass a map no longer matches the flip test, so repeated passes change
        // nothing more.
        for (int i = 0; i < title.size(); i++) {
            // 组内商品选中项改变，则更新所在组的组标题状态
            if (position != title.get(i)) {
                for (int j = 0; j < mapList.size(); j++) {
                    Map<Integer, Boolean> map = mapList.get(j);
                    int count = 0;
                    Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();
                    List<Integer> index = new ArrayList<Integer>();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        int key = entry.getKey();
                        index.add(key);
                        // Putting an existing key while iterating only replaces its value, so the
                        // iterator stays valid and entry.getValue() below already sees the new
                        // value.
                        if (position == key) {
                            map.put(key, isChecked);
                        }

                        Boolean value = entry.getValue();
                        if (value) {
                            ++count;
                        }
                    }

                    // The smallest key of a group map is its header position.
                    int indx = Collections.min(index);
                    boolean top = map.get(indx);
                    if ((count == (map.size() - 1)) && (!top)) {
                        map.put(indx, true);
                    } else if ((count == (map.size() - 1)) && (top)) {
                        map.put(indx, false);
                    }
                    // setApart copies this group into isCheckMap and recomputes the select-all
                    // box.
                    adapter.setApart(map);
                }
                adapter.notifyDataSetChanged();
                // 小组选中项改变
            } else {
                // The clicked position is this header, and mapList follows title order, so
                // mapList.get(i) is its own group; every entry, header included, takes isChecked.
                Map<Integer, Boolean> map = mapList.get(i);
                Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();

                // 全部选择
                if (isChecked) {
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        map.put(entry.getKey(), true);
                    }
                    // 全部取消选择
                } else {
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        map.put(entry.getKey(), false);
                    }
                }
                adapter.setApart(map);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 计算总价
     */
    private void getItemPrice() {
        // Walks keys 0 to isCheckMap.size()-1, relying on isCheckMap having no gaps; a row adds 0
        // when its price or number is null. Example: checked rows "12.5" x "2" and "3" x "1" sum
        // to 28.0.
        double sum = 0;
        for (int i = 0; i < isCheckMap.size(); i++) {
            Boolean check = isCheckMap.get(i);
            if (check) {
                double doub = 0;
                Commodity com = list.get(i);
                String s = com.getPrice();
                if (s != null && com.getNumber() != null) {
                    int num = Integer.parseInt(com.getNumber());
                    doub = Double.parseDouble(com.getPrice()) * num;
                }
                sum = sum + doub;
            }
        }

        // 数字格式化
        DecimalFormat df = new DecimalFormat("###########0.00");
        // The pattern keeps two decimals and at least one integer digit, so 28.0 shows as "28.00"
        // and 0.5 as "0.50".
        txtSum.setText("￥" + df.format(sum));
    }

    /**
     * ----------------------------------------------------------------------------------------- *
     * 功能名称: deleteItem()
     * 方法说明: 删除指定的Item
     * 参数说明: position:删除位置
     * 返回类型: void
     * 函数功能简要说明: 删除指定Item并重建组标题和复选框状态
     * ----------------------------------------------------------------------------------------- */
    private void deleteItem(int position) {
        // Called only from handleDelete after the server replied 200; finds the group holding
        // position in mapList and removes the row locally.
        boolean find = false;
        for (int j = 0; j < mapList.size(); j++) {
            Map<Integer, Boolean> map = mapList.get(j);
            Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                int key = entry.getKey();

                Log.v("test", "key:" + key);
                // A group of size 2 holds only its header and this item, so both rows go; a larger
                // group loses only the item.
                if (position == key) {
                    // 组内只有组标题和当前商品
                    if (map.size() == 2) {
                        // 删除商品和组标题
                        isCheckMap.remove(position);
                        // The header of a one-item group sits just before that item, at position -
                        // 1.
                        isCheckMap.remove(position - 1);

                        // 重建isCheckMap
                        initCheckmap();

                        // Removing position before position - 1 keeps the second index pointing at
                        // the header; initCheckmap ran first while list still had its old size.
                        list.remove(position);
                        list.remove(position - 1);

                        // 重建title
                        initTitle();

                        // 重建mapList
                        initCheckList();

                    } else if (map.size() > 2) { // 删除后组内还有其他商品
                        // 删除当前项
                        isCheckMap.remove(position);
                        Log.v("test", "删除位置: " + position);
                        Log.v("test", "删除前序列：" + isCheckMap.toString());

                        // 重建isCheckMap
                        initCheckmap();
                        Log.v("test", "删除后序列：" + isCheckMap.toString());

                        // list shrinks only after initCheckmap, whose loop is bounded by
                        // list.size() and must still reach the old last key.
                        list.remove(position);

                        // 删除title的key(因为各个元素在改变)
                        initTitle();
                        Log.v("test", "删除后title：" + title.toString());
                        Log.v("test", "map.size: " + map.size());

                        // 重建mapList(因为各个元素在改变)
                        initCheckList();

                        find = true;
                    }
                }
            }
            if (find) {
                break;
            }
        }

        // Scrolls back toward the deleted spot: 4 rows when position is at least 4, otherwise 2,
        // so position 1 gives -1, which initAdapter treats as no scroll, and position 3 gives 1.
        if (position >= 4) {
            initAdapter(position - 4);
        } else {
            initAdapter(position - 2);
        }
    }

    /**
     * ----------------------------------------------------------------------------------------- *
     * 功能名称: initCheckmap()
     * 方法说明: 初始化复选框Map
     * 函数功能简要说明: 将修改完成的复选框状态更新
     * ----------------------------------------------------------------------------------------- */
    private void initCheckmap() {
        // Compacts the surviving keys into 0, 1, 2, ... in ascending order; e.g. keys {0,1,3,4}
        // after removing 2 become {0,1,2,3}, with old 3's value at 2 and old 4's at 3.
        Map<Integer, Boolean> oldCheckMap = isCheckMap;

        if (isCheckMap != null) {
            isCheckMap = null;
        }
        isCheckMap = new HashMap<Integer, Boolean>();

        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            Boolean b = oldCheckMap.get(i);
            if (b != null) {
                isCheckMap.put(count, b);
                ++count;
            }
        }

    }

    /**
     * ----------------------------------------------------------------------------------------- *
     * 功能名称: initTitle()
     * 方法说明: 初始化标题
     * 函数功能简要说明: 将商品列表中各组标题的位置添加到Title中
     * ----------------------------------------------------------------------------------------- */
    private void initTitle() {
        // title is replaced by a new list, so anything holding the old list, such as the current
        // adapter, no longer sees changes; initAdapter builds a new adapter afterwards for this
        // reason.
        if (title != null) {
            title = null;
            title = new ArrayList<Integer>();
        }

        if (list.size() > 0) {
            // count always equals i when it is used, so each change of company records that row's
            // index; e.g. companies A0, A0, A0, B1, B1 give [0,3]. An empty list leaves title
            // empty.
            int count = 1;
            String company = list.get(0).getCompany();
            title.add(0);
            for (int i = 1; i < list.size(); i++) {
                String nextCompany = list.get(i).getCompany();
                if (company.equals(nextCompany)) {
                    ++count;
                } else {
                    company = nextCompany;
                    title.add(count);
                    ++count;
                }
            }
        }

    }

    /**
     * ----------------------------------------------------------------------------------------- *
     * 功能名称: showAlert()
     * 方法说明: 显示对话框
     * 参数说明: position 删除位置
     * 函数功能简要说明: 对准备删除的对象做出确认
     * ----------------------------------------------------------------------------------------- */
    private void showAlert(final int position) {
        // 构造对话框
        final AlertDialog ald = new AlertDialog.Builder(this).create();
        ald.setCanceledOnTouchOutside(false);
        // 显示对话框
        ald.show();

        // The custom layout goes into the window after show(), so it replaces the content the
        // dialog installed while showing.
        Window window = ald.getWindow();
        // 设置对话框布局
        window.setContentView(R.layout.mall_trolley_delete_alert);

        // 设置确定按钮
        Button ok = (Button) window
                .findViewById(R.id.mall_trollley_delete_commit);
        // 设置取消按钮
        Button cancel = (Button) window
                .findViewById(R.id.mall_trollley_delete_cancel);

        // 确定按钮事件
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // PositionDelete carries the row to the worker thread and later to handleDelete.
                PositionDelete = position;
                new Thread(deleteItem).start();
                // handleDelete dismisses this loading dialog in every branch.
                showWaitDialog();

                ald.dismiss();
            }
        });
        // 取消按钮事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ald.dismiss(); // 关闭对话框
            }
        });
    }

    private void showWaitDialog() {
        // Each call creates a new dialog and overwrites loadDialog, so the handlers dismiss only
        // the latest one.
        loadDialog = new LoadingDialog(this);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
    }


    /**
     * 功能名称: getCartInfo
     * 参数说明: userId,userName
     * 函数功能简要说明: 获取购物车信息
     */
    Runnable getCartInfo = new Runnable() {
        @Override
        public void run() {
            Log.v("test", "购物车UserId" + userId);
            // The request runs off the main thread; the response text, or null, travels to the
            // handler in msg.obj.
            String resbody = MallUtil.getCartInfo(getString(R.string.getCartInfo), userId, userName);
            Message msg = new Message();
            msg.obj = resbody;
            handleCartInfo.sendMessage(msg);
        }
    };

    /**
     * Created with the activity on the main thread, so handleMessage runs on the main looper and
     * may update views.
     */
    Handler handleCartInfo = new Handler() {
        public void handleMessage(Message msg) {
            String resbody = (String) msg.obj;
            if (resbody != null) {
                // If the body is not valid JSON, status stays 0 and the failure branch runs.
                int status = 0;
                String message = null;
                try {
                    JSONObject obj = new JSONObject(resbody);
                    status = obj.getInt("status");
                    message = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                List<Commodity> list_com = new ArrayList<Commodity>();
                List<Integer> title_com = new ArrayList<Integer>();

                if (200 == status) {
                    loadDialog.dismiss();
                    Log.v("test", "查询购物车状态：" + message);
                    try {
                        JSONObject obj = new JSONObject(resbody);
                        JSONArray result = obj.getJSONArray("result");
                        int len = result.length();
                        // title_com starts with 0, and each seller then adds count, the position
                        // where the next seller's header would go.
                        title_com.add(0);
                        int count = 1;
                        for (int i = 0; i < len; i++) {
                            JSONObject job = result.getJSONObject(i);
                            String saleName = job.getString("saleName");

                            Commodity com = new Commodity();
                            com.setName(saleName);
                            // company is saleName plus the seller index and is shared by the
                            // header and its items, so initTitle can regroup rows by it and two
                            // sellers with the same name stay separate.
                            com.setCompany(saleName + i);
                            list_com.add(com);

                            JSONArray ordersItemList = job.getJSONArray("ordersItemBoList");
                            int len_list = ordersItemList.length();

                            for (int j = 0; j < len_list; j++) {
                                JSONObject jnos = ordersItemList.getJSONObject(j);
                                Commodity coms = new Commodity();
                                coms.setName(jnos.getString("title"));
                                coms.setCompany(saleName + i);
                                // Price and number are stored as text; getView and getItemPrice
                                // parse them back.
                                coms.setPrice("" + jnos.getDouble("nowPrice"));
                                coms.setNumber("" + jnos.getInt("number"));
                                coms.setPicturePath(jnos.getString("imageUrl"));
                                coms.setCartId(jnos.getString("cartId"));
                                coms.setGoodInfo(jnos.getString("goodsUrl"));

                                // goodsInfo is itself JSON text; each key becomes a line "key:
                                // value" in the item's detail, e.g. two keys give "a: 1\nb: 2"
                                // once the last newline is cut, in the key order JSONObject
                                // yields.
                                JSONObject attrList = new JSONObject(jnos.getString("goodsInfo"));
                                Log.v("test", "K_V:" + jnos.getString("goodsInfo"));
                                String param = "";
                                Iterator<?> keys = attrList.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String val = attrList.getString(key);
                                    param = param + (key + ": " + val + "\n");

                                    boolean isObject = attrList.get(key) instanceof JSONObject;
                                }

                                String para = "";
                                if (param.length() > 0) {
                                    para = param.substring(0, param.length() - 1);
                                }

                                coms.setDetail(para);
                                list_com.add(coms);
                            }
                            // Example with sellers of 2 and 1 items: rows are H0, a, b, H1, c;
                            // count becomes 3, then 4 + 1 = 5, so title_com is [0,3,5].
                            if (i == 0) {
                                count = count + len_list;
                                title_com.add(count);
                            } else {
                                ++count;
                                count = count + len_list;
                                title_com.add(count);
                            }
                        }
                        // The last entry points past the end of the rows and is removed; an empty
                        // result leaves title_com empty.
                        title_com.remove(title_com.size() - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the exception are still installed below.
                        ToastUtil.showToast(MallTrolley.this, "获取购物车信息失败");
                    }
                    // 设置数据
                    list = list_com;
                    for (int i = 0; i < list.size(); i++) {
                        Commodity coms = list.get(i);
                        Log.v("test", "goodsInfo" + coms.getDetail());
                    }
                    // 设置组标题
                    title = title_com;

                } else {
                    loadDialog.dismiss();
                    ToastUtil.showToast(MallTrolley.this, "获取购物车信息失败");
                    Log.v("test", "查询购物车状态：" + message);
                }
            } else {
                loadDialog.dismiss();
                ToastUtil.showToast(MallTrolley.this, "获取购物车信息失败,请检查网络设置");
            }
            // Runs for every outcome, so a failed load ends in the empty layout. initCheckList
            // follows setAdapter, but rows are drawn only after this handler returns, so mapList
            // already exists when getView's listeners call getItemValue.
            initAdapter(-1);
            // 设置监听事件
            initPullList();
            // 初始列表复选框
            initCheckList();
        }
    };


    /**
     * 功能名称: deleteItem
     * 参数说明: userId,userName,cartId
     * 函数功能简要说明: 删除购物车
     */
    Runnable deleteItem = new Runnable() {
        @Override
        public void run() {
            // Only the server request runs here; the local removal waits for handleDelete on the
            // main thread.
            String CartId = (list.get(PositionDelete)).getCartId();
            String resbody = MallUtil.deleteItem(getString(R.string.appDelCart), userId, userName, CartId);
            Message msg = new Message();
            msg.obj = resbody;
            handleDelete.sendMessage(msg);
        }
    };

    Handler handleDelete = new Handler() {
        public void handleMessage(Message msg) {
            String resbody = (String) msg.obj;
            if (resbody != null) {
                // Unparsable JSON leaves status 0, which shows the retry message.
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(resbody);
                    status = obj.getInt("status");
                    String message = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (200 == status) {
                    ToastUtil.showToast(MallTrolley.this, "删除成功");
                    // Local rows are removed only after a 200 reply; deleteItem also rebuilds the
                    // adapter.
                    deleteItem(PositionDelete);
                    loadDialog.dismiss();
                } else {
                    ToastUtil.showToast(MallTrolley.this, "删除失败，请稍后重试");
                    loadDialog.dismiss();
                }
            } else {
                ToastUtil.showToast(MallTrolley.this, "删除失败，请检查网络设置");
                loadDialog.dismiss();
            }
        }
    };

    /**
     * ----------------------------------------------------------------------------------------- *
     * 方法说明: MallTrolleyAdapter
     * 函数功能简要说明: 购物车适配器(支持分组)
     * ----------------------------------------------------------------------------------------- */
    public class MallTrolleyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The same list object the activity held when this adapter was built; the activity later
         * replaces its list and title fields, which is why a new adapter is made each time.
         */
        private List<Commodity> list;
        private List<Integer> title;
        private Context context;
        /**
         * View types must lie within 0 and getViewTypeCount() - 1; type_1 marks a header row,
         * type_2 an item row.
         */
        final int type_1 = 0;
        final int type_2 = 1;
        /**
         * Created lazily on the first item row and reused for all later rows.
         */
        private ImageDownloader mDownloader;

        public MallTrolleyAdapter(Context context, boolean addmore,
                                  List<Commodity> list, List<Integer> title) {

            // The constructor ends by marking every row checked in the shared isCheckMap, each
            // time an adapter is built.
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.title = title;
            this.context = context;

            // 直接设置全选
            setAll(true);
        }

        /**
         * 功能名称: setAllagain
         * 参数说明:
         * b:当前是全选还是全不选
         * 返回类型: void
         * 函数功能简要说明: 全不选则重置为false,否则为true
         */
        public void setAllagain(boolean b) {
            // 将组内集合中每一个值都设置为b
            for (int i = 0; i < title.size(); i++) {
                // Walks the activity's mapList for as many groups as title holds, writes b into
                // every entry, and copies each group into isCheckMap through the activity's
                // current adapter.
                Map<Integer, Boolean> map = mapList.get(i);
                Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();
                // 全部选择
                if (b) {
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        map.put(entry.getKey(), true);
                    }
                    // 全部取消选择
                } else {
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        map.put(entry.getKey(), false);
                    }
                }
                adapter.setApart(map);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 功能名称: setApart
         * 方法说明: map关联isCheckMap
         * 参数说明: Map<Integer, Boolean>
         * 返回类型: void
         * 函数功能简要说明: map关联isCheckMap并且判断是否要全选
         */
        public void setApart(Map<Integer, Boolean> map) {
            // putAll overwrites only this group's positions; checkAll then recomputes the
            // select-all box from the whole map.
            isCheckMap.putAll(map);
            checkAll();
        }

        /**
         * 功能名称: setAll
         * 参数说明:
         * b:当前是全选还是全不选
         * 返回类型: void
         * 函数功能简要说明: 全不选则重置为false,否则为true
         */
        public void setAll(boolean b) {
            // Writes keys 0 to list.size()-1, giving isCheckMap the gap-free keys that
            // getItemPrice and getView read; it does not touch the select-all box.
            for (int i = 0; i < list.size(); i++) {
                isCheckMap.put(i, b);
            }
        }

        /**
         * 功能名称: checkAll
         * 返回类型: void
         * 函数功能简要说明:
         * 遍历复选框状态集合，当有一个是false就将全选框显示为否
         */
        public void checkAll() {
            // Stops at the first false and unchecks select-all; select-all is checked only when
            // every value is true. An empty map leaves the box unchanged.
            Iterator<Map.Entry<Integer, Boolean>> iter = isCheckMap.entrySet().iterator();
            int count = 0;
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Boolean value = entry.getValue();
                if (!value) {
                    check_all.setChecked(false);
                    break;
                } else {
                    ++count;
                    if (isCheckMap.size() == count) {
                        check_all.setChecked(true);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // 列表存在，则返回size，不存在则0
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // 组标题和商品两种类型
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A position is a header row exactly when title contains it.
            boolean exist = false;
            for (int i = 0; i < title.size(); i++) {
                if (position == title.get(i)) {
                    exist = true;
                }
            }

            if (exist) {
                return type_1;
            } else {
                return type_2;
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;

            int type = getItemViewType(position);

            // A recycled view always comes from the same view type, so its tag holds the matching
            // holder.
            if (view == null) {
                switch (type) {

                    case type_1:
                        // 将布局引入视图
                        view = inflater.inflate(R.layout.mall_trolley_list_title, parent, false);
                        holder1 = new ViewHolder1();
                        // 初始化holder1组件
                        holder1.checkGroup = (CheckBox) view
                                .findViewById(R.id.cb_mall_trolley_title);
                        holder1.titleName = (TextView) view
                                .findViewById(R.id.mall_trolle_list_title_name);
                        view.setTag(holder1);
                        break;

                    case type_2:
                        // 将布局引入视图
                        view = inflater.inflate(R.layout.mall_trolley_list_item, parent, false);
                        holder2 = new ViewHolder2();
                        // 初始化holder2组件
                        holder2.picture = (ImageView) view
                                .findViewById(R.id.mall_trolley_list_image);
                        holder2.checkOne = (CheckBox) view
                                .findViewById(R.id.mall_trolley_list_check);
                        holder2.name = (TextView) view
                                .findViewById(R.id.mall_trolley_list_name);
                        holder2.price = (TextView) view
                                .findViewById(R.id.mall_trolley_list_price);
                        holder2.number = (TextView) view
                                .findViewById(R.id.mall_trolley_list_number);
                        holder2.delete = (ImageButton) view
                                .findViewById(R.id.mall_trolley_list_delete);
                        holder2.param = (TextView) view
                                .findViewById(R.id.mall_trolley_list_param);
                        holder2.sum = (TextView) view
                                .findViewById(R.id.mall_trolley_list_sum);

                        view.setTag(holder2);
                        break;
                }
            } else {
                switch (type) {
                    case type_1:
                        holder1 = (ViewHolder1) view.getTag();
                        break;
                    case type_2:
                        holder2 = (ViewHolder2) view.getTag();
                        break;
                }
            }

            switch (type) {

                // 设置分组
                case type_1:
                    holder1.titleName.setText(list.get(position).getName());
                    holder1.checkGroup.setVisibility(View.VISIBLE);
                    if (!checkList.contains(holder1.checkGroup)) {
                        checkList.add(holder1.checkGroup);
                    }
                    // The group box reacts only to clicks; its checked-change listener does
                    // nothing, so the setChecked call below only redraws it.
                    holder1.checkGroup
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                }
                            });

                    // 组的复选框单击事件
                    holder1.checkGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            Boolean check = box.isChecked();
                            // getItemValue updates the group maps first; the header position is
                            // then written again so isCheckMap matches the box.
                            getItemValue(position, check);
                            isCheckMap.put(position, check);
                        }
                    });
                    // isCheckMap must hold this position, since unboxing a missing value throws;
                    // the adapter constructor fills every position.
                    holder1.checkGroup.setChecked(isCheckMap.get(position));
                    break;

                // 设置组内的数据
                case type_2:
                    String imgPath = list.get(position).getPicturePath();
                    // The url tag lets the download callback find this ImageView; the bitmap goes
                    // only to a view that still carries that url, so a row recycled for another
                    // image keeps its own picture.
                    holder2.picture.setTag(imgPath);

                    if (mDownloader == null) {
                        mDownloader = new ImageDownloader();
                    }
                    // The placeholder shows until the download callback sets the bitmap.
                    holder2.picture.setImageResource(R.drawable.default_bg);
                    if (mDownloader != null) {
                        mDownloader.imageDownload(imgPath, holder2.picture, "/minelio", MallTrolley.this, new OnImageDownload() {
                            @Override
                            public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
                                ImageView imageView = (ImageView) pullView.findViewWithTag(c_url);
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                    // The tag is cleared after use, so a later callback for the
                                    // same url no longer finds this view.
                                    imageView.setTag("");
                                }
                            }
                        });
                    }

                    holder2.name.setText(list.get(position).getName());
                    // 数字格式化
                    DecimalFormat df = new DecimalFormat("######0.00");

                    // Prices above 100000 use a smaller text size to fit the cell; others the
                    // layout's 14.
                    if (Double.parseDouble(list.get(position).getPrice()) > 100000) {
                        holder2.price.setTextSize(10);
                    } else {
                        holder2.price.setTextSize(14);
                    }

                    holder2.price.setText("￥"
                            + df.format(Double.parseDouble(list.get(position)
                            .getPrice())));
                    holder2.number.setText("x"
                            + list.get(position).getNumber());
                    holder2.param.setText(list.get(position).getDetail());
                    // The subtotal is price times quantity, e.g. "12.5" and "2" show 25.00.
                    holder2.sum.setText("小计：￥"
                            + df.format(Double.parseDouble(list.get(
                            position).getPrice()) * Integer.parseInt(list.get(position).getNumber())));

                    if (!checkList.contains(holder2.checkOne)) {
                        checkList.add(holder2.checkOne);
                    }
                    // Item boxes react to every checked change, including one caused by the
                    // setChecked below when a recycled box changes state; each change stores the
                    // value, updates the group header and recomputes the total.
                    holder2.checkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // 组内单击事件
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // 将复选框的当前状态放进集合
                            isCheckMap.put(position, isChecked);
                            getItemValue(position, isChecked);
                            getItemPrice();
                        }
                    });
                    holder2.checkOne.setChecked(isCheckMap.get(position));
                    holder2.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is replaced on each bind, so the dialog gets the
                            // position this view was last bound to.
                            showAlert(position);

                        }
                    });
                    break;
            }
            return view;

        }

        /**
         * Cached views of a header row, kept in the row's tag.
         */
        public class ViewHolder1 {
            CheckBox checkGroup;
            TextView titleName;

        }

        /**
         * Cached views of an item row, kept in the row's tag.
         */
        public class ViewHolder2 {
            ImageView picture;
            CheckBox checkOne;
            TextView name;
            TextView price;
            TextView number;
            ImageButton delete;
            TextView param;
            TextView sum;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // onRestoreInstanceState puts these back after onCreate has read the intent, and onResume
        // may still replace them from SharedPreferences.
        outState.putLong("userId", userId);
        outState.putString("userName", userName);
        outState.putString("mediaId", mediaId);
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getLong returns 0 when the key is missing.
            userId = savedInstanceState.getLong("userId");
            userName = savedInstanceState.getString("userName");
            mediaId = savedInstanceState.getString("mediaId");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}

/*
 * Shows a bottom popup where the user picks one value per product attribute and sees the chosen
 * variant's title, price and fund percentage. On commit it hands the resulting product key to a
 * listener. setJsonString parses a first detail reply and builds one row of buttons per attribute.
 * Each button's id encodes its row and position, which getItem decodes to rebuild productPk from
 * the checked value ids and start a worker thread that fetches the new detail. The handler applies
 * a reply only while it still matches productPk, and the reply's status sets canAdd, which gates
 * the commit button.
 */
package com.minelio.vinuxcow.mall.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.GoodsParam;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: onClick handles the cancel and commit buttons, and onDismiss reports
 * closing to the caller's onItemclickListen.
 */
public class MallMainPopWindow implements OnDismissListener, OnClickListener {
    private View view;
    private PopupWindow popupWindow;
    private Context context;
    /**
     * One list of value entries per attribute row, in the same order as attrParam; getItem indexes
     * both with the row number decoded from a button id.
     */
    private List<List> paramLists;
    /**
     * One entry per attribute holding its id, its name and the id of the value currently checked,
     * which getItem updates on each pick.
     */
    private List<GoodsParam> attrParam;
    private onItemclickListen listener;
    private String productId;
    private String mediaId;
    private String productPk;
    /**
     * Set from the last detail status: true on 200, false on 500 and unchanged on any other
     * status; the commit button forwards productPk only while it is true.
     */
    private boolean canAdd = true;
    /**
     * Base view id for the row being built: the k-th attribute row, counted from zero, gets ids
     * (k+1)*1000 plus the value index, so row 1, value 3 is 2003.
     */
    private int btnId = 1000;

    Runnable searchsAgain = new Runnable() {
        @Override
        public void run() {
            // Reads the key when the thread runs and sends it with the reply, so the handler can
            // tell whether a newer pick has replaced it.
            String pk = productPk;
            // Runs on the worker thread; the handler treats a null result as a failed lookup and
            // shows the network toast.
            String resbody = MallUtil.getDetail(context.getString(R.string.getDetail), mediaId, productId, pk);
            Message msg = new Message();
            msg.obj = resbody;
            msg.getData().putString("productPk", pk);
            handleSearchAgain.sendMessage(msg);
        }
    };
    /**
     * Created with the looper of the thread that builds this object, so replies from the worker
     * are handled on that thread, where the texts are updated.
     */
    Handler handleSearchAgain = new Handler() {
        public void handleMessage(
                Message msg) {
            String resbody = (String) msg.obj;
            // A reply for an earlier choice is dropped; the one for the current productPk follows.
            if (!productPk.equals(msg.getData().getString("productPk"))) {
                return;
            }
            if (resbody != null) {
                int status = 0;
                String message = null;
                // If the body is not JSON or lacks status or message, status stays 0 and the
                // generic failure branch runs.
                try {
                    JSONObject obj = new JSONObject(resbody);
                    status = obj.getInt("status");
                    message = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TextView name = (TextView) view.findViewById(R.id.mall_main_attr_choice_name);
                TextView price = (TextView) view.findViewById(R.id.mall_main_attr_choice_price);
                TextView funds = (TextView) view.findViewById(R.id.mall_main_attr_choice_fund);
                // Same status handling as setJsonString, but no rows are rebuilt: only the title,
                // price and fund texts change.
                if (200 == status) {
                    canAdd = true;
                    Log.v("test", "获取详情状态：" + message);
                    try {
                        JSONObject obj = new JSONObject(resbody);
                        JSONObject results = obj.getJSONObject("result");
                        String title = results.getString("title");
                        JSONObject proPriceList = results.getJSONObject("proPriceList");
                        double salePrice = proPriceList.getDouble("salePrice");
                        double fund = results.getDouble("fund");
                        name.setText("商品名称：" + title);
                        // Always shows two decimals, e.g. 12.5 shows as 12.50.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        price.setText("￥" + df.format(salePrice));
                        // fund is printed as a raw double, so 5 shows as 5.0%.
                        funds.setText(fund + "%");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (500 == status) {
                    Log.v("test", "获取详情状态：" + message);
                    ToastUtil.showToast(context, message);
                    canAdd = false;
                } else {
                    // Any other status, including 0 from a parse failure, leaves canAdd as it was.
                    Log.v("test", "获取详情状态：" + message);
                    ToastUtil.showToast(context, "获取详情信息失败");
                }
            } else {
                ToastUtil.showToast(context, "检索信息失败,请检查网络设置");
            }


        }
    };

    public MallMainPopWindow(Context context) {
        this.context = context;
        // Inflated with no parent; the PopupWindow below supplies the full-width, content-height
        // size.
        view = LayoutInflater.from(context).inflate(R.layout.mall_main_attr_choise, null);
        Button commit = (Button) view.findViewById(R.id.mall_main_attr_choice_commit);
        commit.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.mall_main_attr_choice_cancel);
        cancel.setOnClickListener(this);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        // A non-null background lets outside touches dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this);

    }

    public void setonItemclickListen(onItemclickListen listener) {
        this.listener = listener;
    }

    /**
     * Pins the window to the bottom of the window holding parent. Focus and outside touch are set
     * after showing, so update() is needed to apply them.
     */
    public void showAsDropDown(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }


    /**
     * Stores the ids that getItem and the detail fetch rely on, clears the old rows and resets
     * btnId so the new button ids start at 1000 again.
     */
    public void setJsonString(String Json, String mediaId, String productId, String producePk) {
        LinearLayout param_select = (LinearLayout) view.findViewById(R.id.mall_main_attr_choise_ll);
        param_select.removeAllViews();
        btnId = 1000;
        this.mediaId = mediaId;
        this.productId = productId;
        this.productPk = producePk;

        int status = 0;
        String message = null;
        try {
            JSONObject obj = new JSONObject(Json);
            status = obj.getInt("status");
            message = obj.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView name = (TextView) view.findViewById(R.id.mall_main_attr_choice_name);
        TextView price = (TextView) view.findViewById(R.id.mall_main_attr_choice_price);
        TextView funds = (TextView) view.findViewById(R.id.mall_main_attr_choice_fund);
        if (200 == status) {
            Log.v("test", "获取详情状态：" + message);
            canAdd = true;
            try {
                JSONObject obj = new JSONObject(Json);
                JSONObject results = obj.getJSONObject("result");
                String title = results.getString("title");
                JSONObject proPriceList = results.getJSONObject("proPriceList");
                double salePrice = proPriceList.getDouble("salePrice");
                double fund = results.getDouble("fund");
                name.setText("商品名称：" + title);
                DecimalFormat df = new DecimalFormat("######0.00");
                price.setText("￥" + df.format(salePrice));
                funds.setText(fund + "%");

                // Rebuilt only on status 200; on other statuses the old lists stay, but the rows
                // were cleared above, so no button refers to them.
                attrParam = new ArrayList<GoodsParam>();
                paramLists = new ArrayList<List>();
                JSONArray array = results.getJSONArray("attrInfo");
                int len = array.length();
                // If a JSONException stops this loop midway, the rows already added stay on screen
                // and the lists stay filled up to that point.
                for (int i = 0; i < len; i++) {
                    JSONObject jos = array.getJSONObject(i);

                    int attrId = jos.getInt("attrId");
                    int checked = jos.getInt("checked");
                    String attrName = jos.getString("attrName");
                    GoodsParam attrParm = new GoodsParam();
                    attrParm.setId(attrId);
                    attrParm.setName(attrName);
                    attrParm.setChecked(checked);
                    attrParam.add(attrParm);

                    List<GoodsParam> paramList = new ArrayList<GoodsParam>();
                    JSONArray param = jos.getJSONArray("attrValueInfo");
                    int len_param = param.length();
                    for (int j = 0; j < len_param; j++) {
                        GoodsParam gParam = new GoodsParam();
                        JSONObject josParam = param.getJSONObject(j);
                        int idParam = josParam.getInt("id");
                        String nameParam = josParam.getString("name");

                        gParam.setId(idParam);
                        gParam.setName(nameParam);
                        paramList.add(gParam);
                    }
                    // The row's buttons take the current btnId, so the increment must come after
                    // this call and before the next attribute.
                    initLinearlayout(attrName, paramList, checked);
                    btnId += 1000;
                    paramLists.add(paramList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (500 == status) {
            Log.v("test", "获取详情状态：" + message);
            ToastUtil.showToast(context, message);
            canAdd = false;
        } else {
            Log.v("test", "获取详情状态：" + message);
            ToastUtil.showToast(context, "获取详情信息失败");
        }
    }


    /**
     * Builds one row: a label with a minimum width of 105 px, then a horizontally scrolling strip
     * of value buttons 70 px high, added to the shared container in attribute order.
     */
    private void initLinearlayout(String attrName, List<GoodsParam> attrParam, int checked) {
        LinearLayout line1 = new LinearLayout(context);
        LayoutParams line_param1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        line_param1.setMargins(5, 5, 5, 10);
        line1.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(context);
        LayoutParams txtParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tv.setGravity(Gravity.CENTER);
        tv.setMinWidth(105);

        tv.setLayoutParams(txtParam);
        tv.setText(attrName + " ");
        tv.setTextSize(14);
        line1.addView(tv, txtParam);


        HorizontalScrollView hsv = new HorizontalScrollView(context);
        hsv.setHorizontalScrollBarEnabled(false);
        ViewGroup.LayoutParams hsv_lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        LinearLayout line2 = new LinearLayout(context);
        LayoutParams line_param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        line2.setOrientation(LinearLayout.HORIZONTAL);

        List<View> btnlist = new ArrayList<View>();
        for (int i = 0; i < attrParam.size(); i++) {
            Button btnd = new Button(context);

            LayoutParams btnParam = new LayoutParams(LayoutParams.WRAP_CONTENT, 70);
            btnParam.setMargins(5, 0, 5, 0);
            btnd.setText(" " + attrParam.get(i).getName() + " ");
            btnd.setGravity(Gravity.CENTER);
            btnd.setTextSize(12);
            // Ids stay distinct across rows only while a row has fewer than 1000 values; getItem
            // relies on id % 1000 being the value index.
            btnd.setId(btnId + i);
            // The value whose id equals the attribute's checked id starts highlighted.
            if (checked == attrParam.get(i).getId()) {
                btnd.setBackgroundResource(R.drawable.mall_detail_select);
            } else {
                btnd.setBackgroundResource(R.drawable.mall_detail_select2);
            }
            btnlist.add(btnd);
            line2.addView(btnd, btnParam);
        }
        hsv.addView(line2, line_param2);
        line1.addView(hsv, hsv_lp);

        LinearLayout param_select = (LinearLayout) view.findViewById(R.id.mall_main_attr_choise_ll);
        param_select.addView(line1, line_param1);

        changeBack(btnlist, checked);
    }

    /**
     * Gives each button of one row a click listener; a click only changes buttons of the same row,
     * because btnlist holds just that row.
     */
    private void changeBack(final List<View> btnlist, final int checked) {
        for (int i = 0; i < btnlist.size(); i++) {
            Button btn = (Button) btnlist.get(i);
            btn.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears every highlight in the row, then re-highlights the clicked
                            // button and passes its id to getItem, so one value per row appears
                            // selected.
                            for (int i = 0; i < btnlist.size(); i++) {
                                btnlist.get(i).setBackgroundResource(R.drawable.mall_detail_select2);
                                if (v.getId() == btnlist.get(i).getId()) {
                                    btnlist.get(i).setBackgroundResource(R.drawable.mall_detail_select);
                                    getItem(v.getId(), checked);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Example: attributes are checked at 12 and 7, and the user clicks the second value (id 9) of
     * row 1, whose button id is 2001. That gives first=1 and last=1, so paramId becomes [12, 9].
     * Sorted descending, it joins to 12_9, and productPk a_b_c_d_12_7 becomes a_b_c_d_12_9.
     */
    private void getItem(int id, int checked) {
        int first = id / 1000 - 1;
        int last = id % 1000;
        String name = attrParam.get(first).getName();
        List<Integer> paramId = new ArrayList<Integer>();
        // Collects the checked value ids of every other attribute; the picked row's old value is
        // left out, and its new one is added below.
        for (int i = 0; i < attrParam.size(); i++) {
            int checkId = attrParam.get(i).getChecked();
            if (first != i) {
                paramId.add(checkId);
            }
        }

        List<GoodsParam> slist = paramLists.get(first);
        String value = slist.get(last).getName();
        int idParam = slist.get(last).getId();

        attrParam.get(first).setChecked(idParam);
        paramId.add(idParam);
        // Descending order makes the key independent of which attribute was picked last.
        Collections.sort(paramId, Collections.reverseOrder());

        String joined = "";
        for (int j = 0; j < paramId.size(); j++) {
            joined += (paramId.get(j) + "_");
        }
        // Drops the trailing underscore; paramId is never empty here, since it always holds at
        // least the picked value.
        String attrKey = joined.substring(0, joined.length() - 1);
        Log.v("test", "拼接属性id " + attrKey);

        // productPk needs at least four underscore-separated parts before the attribute ids; only
        // those four are kept, and everything after them is replaced.
        String[] pkParts = productPk.split("_");
        String newPk = pkParts[0] + "_" + pkParts[1] + "_" + pkParts[2] + "_" + pkParts[3] + "_" + attrKey;
        productPk = newPk;
        Log.v("test", newPk);
        // Starts a new thread per pick. Replies may arrive in any order, and the handler's key
        // check drops those for earlier picks.
        new Thread(searchsAgain).start();
        Log.v("test", "定位属性：" + name + "  " + value);
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    /**
     * Runs for every way the window closes, including outside touches, so the listener must be set
     * by then.
     */
    @Override
    public void onDismiss() {
        listener.showDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_main_attr_choice_cancel:
                // dissmiss also fires onDismiss, so showDismiss reaches the listener a second
                // time.
                listener.showDismiss();
                dissmiss();
                break;
            case R.id.mall_main_attr_choice_commit:
                // canAdd reflects the last reply handled, so a commit made before the newest
                // pick's reply arrives uses the previous status with the new productPk.
                if (canAdd) {
                    listener.showDismiss();
                    dissmiss();
                    listener.onClickOk(productPk);
                } else {
                    ToastUtil.showToast(context, "暂无该种属性的商品，请修改属性后再试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the caller: onClickOk receives the chosen key, and showDismiss is called when
     * the popup closes or is cancelled.
     */
    public interface onItemclickListen {
        public void onClickOk(String productPk);

        public void showDismiss();
    }


}

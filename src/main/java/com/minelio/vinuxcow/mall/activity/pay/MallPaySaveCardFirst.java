/*
 * Debit-card variant of MallPayCardFirst. The two extra fields are read as holder name and ID
 * number, and are sent to getSaveCardFirst with the fixed value "01" after the card number.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallPayBiz;

/**
 * 储蓄卡首次支付：填写卡号、持卡人、身份证和手机号，先校验卡号再支付
 */
public class MallPaySaveCardFirst extends MallPayCardFirst {

	@Override
	int layout() {
		return R.layout.mall_pay_save_card_first;
	}

	@Override
	String pay(MallPayBiz biz, String card, String owner, String idcard, String phone) {
		return biz.getSaveCartFirstResult(getString(R.string.getSaveCardFirst), dealId, cherryId, card, "01", idcard,
				owner, phone, gatewayId);
	}
}

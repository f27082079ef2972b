/*
 * Credit-card variant of MallPayCardFirst. The two extra fields are read as validity date and
 * CVV2, and are passed to getCreditCardFirst with cvv2 and phone placed before validthru.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallPayBiz;

/**
 * 信用卡首次支付：填写卡号、有效期、卡背面后三位和手机号，先校验卡号再支付
 */
public class MallPayCreditCardFirst extends MallPayCardFirst {

	@Override
	int layout() {
		return R.layout.mall_pay_credit_card_first;
	}

	@Override
	String pay(MallPayBiz biz, String card, String validthru, String cvv2, String phone) {
		return biz.getCreditCardFirst(getString(R.string.getCreditCardFirst), dealId, cherryId, card, cvv2, phone,
				validthru, gatewayId);
	}
}

/*
 * Shows the first page of a fund review's details. It inflates fundcountrycheckdetailfragmentone
 * without attaching it, leaving attachment to the fragment machinery.
 */
package com.minelio.vinuxcow.fund.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelio.vinuxcow.R;

/**
 * 基金审核详情的第一页
 */
public class FundCountryCheckDetailFragmentOne extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fundcountrycheckdetailfragmentone, container, false);
	}
}

/*
 * Shows a country check detail screen. It hides the title bar, makes the back image close the
 * activity, and puts a new FundCountryCheckDetailFragmentOne into its container on each create.
 */
package com.minelio.vinuxcow.fund;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.customView.VerticalPager;
import com.minelio.vinuxcow.fund.fragment.FundCountryCheckDetailFragmentOne;

public class FundCountryCheckDetailActivity extends FragmentActivity
{
	private ImageView imageback;
	private VerticalPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate and setContentView, because window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundcountrycheckdetialactivitylayout);
		imageback = (ImageView)findViewById(R.id.country_check_detail_back_image);
		pager = (VerticalPager)findViewById(R.id.country_check_detail_verticalPager);
		imageback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}});
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace first removes any fragment already in that container, including one restored
		// after recreation.
		transaction.replace(R.id.country_check_detail_fragment_one, new FundCountryCheckDetailFragmentOne());
		transaction.commit();
	}

}

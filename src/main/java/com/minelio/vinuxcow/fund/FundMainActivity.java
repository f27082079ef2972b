/*
 * Fund home screen with three bottom tabs in a RadioGroup. onCreate shows FundCountryFragment in
 * the R.id.fragment container. Each change of the checked tab greys all three labels, colours the
 * chosen one and swaps in a new instance of that tab's fragment.
 */
package com.minelio.vinuxcow.fund;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.fragment.FundCountryFragment;
import com.minelio.vinuxcow.fund.fragment.FundMyFragment;
import com.minelio.vinuxcow.fund.fragment.FundRankFragment;

public class FundMainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener
{
	private RadioGroup radioGroup;
	private RadioButton countrybutton,rankbutton,mybutton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundmainactivitylayout);
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		// Registered before the button fields are assigned; it only runs on a later check change,
		// by which time they are set.
		radioGroup.setOnCheckedChangeListener(this);
		countrybutton = (RadioButton)findViewById(R.id.country_button);
		rankbutton = (RadioButton)findViewById(R.id.rank_button);
		mybutton = (RadioButton)findViewById(R.id.my_button);
		// Shows the country tab first without a check change, so all three label colours stay as
		// the layout sets them.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment, new FundCountryFragment());
		transaction.commit();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// All labels reset to 0xFF363636 (opaque ARGB) before the chosen one gets 0xFFFC4B4E, so
		// only the selected label is highlighted; an unknown id leaves all three grey and the
		// fragment unchanged.
		countrybutton.setTextColor(0xFF363636);
		rankbutton.setTextColor(0xFF363636);
		mybutton.setTextColor(0xFF363636);
		switch (checkedId)
		{
		case R.id.country_button:
			countrybutton.setTextColor(0xFFFC4B4E);
			// Each selection builds a new fragment and replace drops the previous one without a
			// back stack entry, so a tab's state is not kept between switches.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment, new FundCountryFragment());
			transaction.commit();
			break;
		case R.id.rank_button:
			rankbutton.setTextColor(0xFFFC4B4E);
			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			transaction2.replace(R.id.fragment, new FundRankFragment());
			transaction2.commit();
			break;
		case R.id.my_button:
			mybutton.setTextColor(0xFFFC4B4E);
			FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
			transaction3.replace(R.id.fragment, new FundMyFragment());
			transaction3.commit();
			break;
		}
	}

}

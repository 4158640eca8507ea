/*
 * Personal menu whose four buttons each open one screen (coupons, account info, shop and notices),
 * with the layout chosen by the stored language.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.kr.draveno.cmon.util.ResourceManager;

public class MyActivity extends ActionbarActivity implements View.OnClickListener
{
	ImageView btnMyInfo, btnMyCoupon, btnMyShop, btnNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Language 0 uses the default layout and other values the Lao one; both must contain the
		// four button IDs looked up below.
		if (ResourceManager.getLanguage(this) == 0)
		{
			setContentView(R.layout.activity_my);
		}
		else
		{
			setContentView(R.layout.activity_my_lao);
		}
		
		btnMyShop = (ImageView) findViewById(R.id.btnMyShop);
		btnMyCoupon = (ImageView) findViewById(R.id.btnMyCoupon);
		btnMyInfo = (ImageView) findViewById(R.id.btnMyInfo);
		btnNotice = (ImageView) findViewById(R.id.btnMyNotice);

		btnMyCoupon.setOnClickListener(this);
		btnMyInfo.setOnClickListener(this);
		btnMyShop.setOnClickListener(this);
		btnNotice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Views are compared by identity against the fields set in onCreate; a click from any
		// other view does nothing.
		if (v == btnMyCoupon)
		{
			Intent i = new Intent(this, MyCouponActivity.class);
			startActivity(i);
		}
		else if (v == btnMyInfo)
		{
			Intent i = new Intent(this, MyinfoActivity.class);
			startActivity(i);
		}
		else if (v == btnMyShop)
		{
			Intent i = new Intent(this, MyShopActivity.class);
			startActivity(i);
		}
		else if (v == btnNotice)
		{
			Intent i = new Intent(this, NoticeActivity.class);
			startActivity(i);
		}
	}

}

/*
 * Shows one server image, named by the "image" extra, in a zoomable GestureImageView. AQuery loads
 * it with memory and file caching, a target width of 500 and a fallback drawable.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;

import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.polites.android.GestureImageView;

public class ImageActivity extends ActionbarActivity{
	AQuery aq;
	GestureImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		aq = new AQuery(this);
		
		imageView = (GestureImageView) findViewById(R.id.imgImage);
		String img = getIntent().getStringExtra("image");
		
		aq.id(imageView).image(ServerInfo.getAddress("/GetImage?id=" + img), true, true, 500, R.drawable.ic_main_ad_big);
	}
}

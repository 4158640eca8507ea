/*
 * Shows a fixed notice text under a title, choosing the default or _lao string resources by the
 * stored language setting, where 0 picks the default ones.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class NoticeActivity extends ActionbarActivity {

  TextView txtNotice;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice);

    txtNotice = (TextView) findViewById(R.id.txtNotice);

    if(ResourceManager.getLanguage(this) == 0){
      setTitle(getString(R.string.title_notice));
      txtNotice.setText(R.string.notice);
    }else{
      setTitle(getString(R.string.title_notice_lao));
      txtNotice.setText(R.string.notice_lao);
    }

  }

}

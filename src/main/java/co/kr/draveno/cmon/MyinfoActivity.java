/*
 * Loads the user's profile into an edit form and posts changes back. On resume, refreshEntity
 * fetches the Profile address, stores its "result" object as a ProfileEntity, and refreshContents
 * copies it into the fields. The submit button calls sendProfile, which posts the field values to
 * the same address and refetches when a reply arrives. The profile field is written only by the
 * fetch callback and read only by refreshContents.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ProfileEntity;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyinfoActivity extends ActionbarActivity implements View.OnClickListener {

  EditText editName;
  EditText editContact;
  EditText editIntro;
  Spinner spinSex;
  Button btnSubmit;
  ArrayAdapter<CharSequence> adapter;

  AQuery aq;
  LoadProgressDialog pd;

  ProfileEntity profile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A language setting of 0 selects the default layout and title, and any other value selects
    // the _lao ones. The _lao layout must define the same view ids used below, or findViewById
    // returns null and setOnClickListener throws.
    if(ResourceManager.getLanguage(this) == 0){
      setContentView(R.layout.activity_myinfo);
      setTitle(getString(R.string.title_myinfo));
    }else{
      setContentView(R.layout.activity_myinfo_lao);
      setTitle(getString(R.string.title_myinfo_lao));
    }
    editName = (EditText) findViewById(R.id.editName);
    spinSex = (Spinner) findViewById(R.id.spinSex);
    editContact = (EditText) findViewById(R.id.editContactNumber);
    editIntro = (EditText) findViewById(R.id.editIntro);
    btnSubmit = (Button) findViewById(R.id.btnSubmit);
    btnSubmit.setOnClickListener(this);

    // The spinner's entries come from the sex or sex_l array under the same setting. The selected
    // position is both the value sent and the value restored, so both arrays must list their
    // entries in the same order.
    if(ResourceManager.getLanguage(this) == 0)
      adapter = ArrayAdapter.createFromResource(this, R.array.sex, android.R.layout.simple_spinner_item);
    else
      adapter = ArrayAdapter.createFromResource(this, R.array.sex_l, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinSex.setAdapter(adapter);
    // The first entry is shown until the fetched profile sets the real value.
    spinSex.setSelection(0);

    pd = new LoadProgressDialog(this);
    aq = new AQuery(this);
  }

  @Override
  public void onClick(View v) {
    // Only the submit button is registered with this listener, so other views never reach here.
    if (v == btnSubmit) {
      sendProfile();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    refreshEntity();
  }

  private void refreshEntity() {
    pd.show();
    String url = ServerInfo.getAddress("Profile");
    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
      public void callback(String url, JSONObject object, AjaxStatus status) {
        super.callback(url, object, status);

        if (object != null) {
          Log.d("meh", object.toString());
          // optJSONObject gives null when "result" is missing or is not an object. If the entity
          // that comes back is null, refreshContents leaves the form unchanged.
          profile = ProfileEntity.fromJSONObject(object.optJSONObject("result"));
          refreshContents();
        } else if (status.getCode() == 401) {
          finish();
          Intent i = new Intent(MyinfoActivity.this, SigninActivity.class);
          startActivity(i);
          Toast.makeText(MyinfoActivity.this, "need login", Toast.LENGTH_SHORT).show();
        } else {
          // Any other failure closes the screen without a message, as does a transport failure
          // below.
          finish();
        }

        pd.dismiss();
      }

      @Override
      public void failure(int code, String message) {
        super.failure(code, message);
        pd.dismiss();
        Toast.makeText(MyinfoActivity.this, message, Toast.LENGTH_SHORT).show();
        finish();
      }
    };
    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, JSONObject.class, cb);
  }

  private void refreshContents() {
    if (profile != null) {
      // getSex is used directly as a spinner position, so it must be a valid index into the loaded
      // array.
      spinSex.setSelection(profile.getSex());
      editName.setText(profile.getName());
      editContact.setText(profile.getTel());
      editIntro.setText(profile.getIntro());
    }
  }

  @SuppressWarnings("unchecked")
  private void sendProfile() {
    pd.show();
    String url = ServerInfo.getAddress("Profile");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("name", editName.getText().toString());

    params.put("tel", editContact.getText().toString());
    params.put("intro", editIntro.getText().toString());
    // The position is sent as an int, not the label, so the stored value matches the index that
    // refreshContents restores.
    params.put("sex", spinSex.getSelectedItemPosition());

    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
      public void callback(String url, JSONObject object, AjaxStatus status) {
        super.callback(url, object, status);
        pd.dismiss();

        if (object == null) {
          if (status.getCode() == 401) {

            finish();
            Intent i = new Intent(MyinfoActivity.this, SigninActivity.class);
            startActivity(i);
            Toast.makeText(MyinfoActivity.this, "need login", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(MyinfoActivity.this, status.getError(), Toast.LENGTH_LONG).show();
          }
        } else {
          // Any reply object triggers a refetch so the form shows what the server saved; the
          // reply's contents are not checked.
          refreshEntity();
        }
      }

      @Override
      public void failure(int code, String message) {
        super.failure(code, message);
        pd.dismiss();
        Toast.makeText(MyinfoActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    };
    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, params, JSONObject.class, cb);
  }

}

/*
 * Shows the signed-in customer's coupons in a list and lets each one be redeemed or deleted on the
 * server. Each time the screen resumes, refreshList fetches the coupon array and rebuilds the
 * adapter. When a coupon's button is pressed, the adapter calls back into onCouponAction, which
 * shows a confirmation dialog whose OK button calls redeemCoupon. Both requests carry the session
 * cookie, and a 401 reply to either one closes this screen and opens SigninActivity. The shared
 * progress dialog is shown when a request starts and dismissed in its callbacks.
 */
package co.kr.draveno.cmon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.CustomerCouponEntity;
import co.kr.draveno.cmon.util.CouponAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends ActionbarActivity implements CouponAdapter.CouponButtonHandelr {

  CouponAdapter adapter;
  ListView listItem;
  AQuery aq;
  LoadProgressDialog pd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);
    // A language setting of 0 selects the default strings; any other value selects the _lao
    // variants. The same test picks the dialog texts in onCouponAction.
    if (ResourceManager.getLanguage(this) == 0)
      setTitle(getString(R.string.title_mycoupon));
    else
      setTitle(getString(R.string.title_mycoupon_lao));
    
    // This activity fills both constructor arguments, because it is the Context and also
    // implements CouponButtonHandelr, so button presses in the rows come back to onCouponAction.
    adapter = new CouponAdapter(this, this);
    listItem = (ListView) findViewById(R.id.listItem);
    listItem.setAdapter(adapter);

    aq = new AQuery(this);
    pd = new LoadProgressDialog(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The list is reloaded every time the activity returns to the foreground, not only when it is
    // created, so changes made elsewhere show up.
    refreshList();
  }

  /**
   * The callback replaces the adapter contents only when a JSON array arrives, so a failed request
   * leaves the rows already on screen.
   */
  private void refreshList() {
    pd.show();

    String url = ServerInfo.getAddress("ListMyCoupon");
    AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
      public void callback(String url, JSONArray object, AjaxStatus status) {
        super.callback(url, object, status);

        // A null array means no usable array came back, and the HTTP status then chooses between
        // the sign-in redirect and a generic error toast.
        if (object != null) {
          adapter.clear();
          // An entry that throws JSONException, or for which fromJSONObject returns null, is
          // skipped and the loop goes on. For example, 5 elements with one malformed element give
          // 4 rows.
          for (int i = 0; i < object.length(); i++) {
            try {
              JSONObject jobj = object.getJSONObject(i);
              CustomerCouponEntity entity = CustomerCouponEntity.fromJSONObject(jobj);
              if (entity != null)
                adapter.addItem(entity);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // The adapter is notified once after the loop, so the ListView redraws once for the
          // whole batch.
          adapter.notifyDataSetChanged();
        } else if (status.getCode() == 401) {
          // finish runs before SigninActivity starts, so this screen leaves the back stack and the
          // user cannot return to a list that needs a session.
          finish();
          Intent i = new Intent(MyCouponActivity.this, SigninActivity.class);
          startActivity(i);
          Toast.makeText(MyCouponActivity.this, "need login", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(MyCouponActivity.this, "network error", Toast.LENGTH_SHORT).show();
        }
        pd.dismiss();
      }

      @Override
      public void failure(int code, String message) {
        Toast.makeText(MyCouponActivity.this, message, Toast.LENGTH_SHORT).show();
        pd.dismiss();
      }
    };

    // The session ID held by ServerInfo goes out as the JSESSIONID cookie, which ties the request
    // to the current sign-in.
    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, JSONArray.class, cb);
  }

  @Override
  public void onCouponAction(final CustomerCouponEntity entity) {
    if (entity.isUsed()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if(ResourceManager.getLanguage(this) == 0){
        builder.setTitle(R.string.coupon_delete_title)
          .setMessage(getString(R.string.coupon_delete_message)).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              redeemCoupon(entity, true);
            }
          }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.cancel();
            }
          });
      }else{
        builder.setTitle(R.string.coupon_delete_title_lao)
          .setMessage(getString(R.string.coupon_delete_message_lao)).setPositiveButton(R.string.common_ok_lao, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              redeemCoupon(entity, true);
            }
          }).setNegativeButton(R.string.common_cancel_lao, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.cancel();
            }
          });
      }
      builder.create().show();
    } else if (entity.isExpired()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if(ResourceManager.getLanguage(this) == 0){
        builder.setTitle("Delete Expired Coupon").setMessage(getString(R.string.coupon_delete_message)).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            redeemCoupon(entity, true);
          }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          }
        });
      }else{
        builder.setTitle("Delete Expired Coupon").setMessage(getString(R.string.coupon_delete_message_lao)).setPositiveButton(R.string.common_ok_lao, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            redeemCoupon(entity, true);
          }
        }).setNegativeButton(R.string.common_cancel_lao, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          }
        });
      }
      builder.create().show();
    } else {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if(ResourceManager.getLanguage(this) == 0){
        builder.setTitle(getString(R.string.coupon_redeem_title))
          .setMessage(getString(R.string.coupon_redeem_message)).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              redeemCoupon(entity, false);
            }
          }).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.cancel();
            }
          });
      }else{
        builder.setTitle(getString(R.string.coupon_redeem_title_lao))
        .setMessage(getString(R.string.coupon_redeem_message_lao)).setPositiveButton(getString(R.string.common_ok_lao), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            redeemCoupon(entity, false);
          }
        }).setNegativeButton(getString(R.string.common_cancel_lao), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          }
        });
      }

      builder.create().show();
    }
    // The list reloads as soon as the dialog is shown, before the user chooses. The reload after a
    // confirmed action comes from redeemCoupon's callback.
    refreshList();
  }

  @SuppressWarnings("unchecked")
  private void redeemCoupon(final CustomerCouponEntity entity, final boolean delete) {
    pd.show();

    String url = ServerInfo.getAddress("GetCoupon");
    Map<String, Object> params = new HashMap<String, Object>();
    // The id is turned into a string by concatenating it with "", so an id of 42 is sent as "42".
    params.put("id", "" + entity.getId());
    params.put("delete", delete ? "1" : "0");
    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
      public void callback(String url, JSONObject object, AjaxStatus status) {
        super.callback(url, object, status);

        // The dialog is dismissed before branching. Each branch then either finishes, toasts, or
        // calls refreshList, which shows the dialog again.
        pd.dismiss();
        if (object != null && object.optInt("error", -1) == 0) {
          refreshList();
        } else if (status.getCode() == 401) {
          finish();
          Intent i = new Intent(MyCouponActivity.this, SigninActivity.class);
          startActivity(i);
          Toast.makeText(MyCouponActivity.this, "need login", Toast.LENGTH_SHORT).show();
        } else {
          // If a reply object arrives without success, its "reason" text becomes the toast. With
          // no object, or no reason field, the toast says "network error". The list reloads either
          // way so it matches the server.
          String msg = "network error";
          if (object != null)
            msg = object.optString("reason", "network error");
          refreshList();
          Toast.makeText(MyCouponActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void failure(int code, String message) {
        super.failure(code, message);
        pd.dismiss();
        Toast.makeText(MyCouponActivity.this, message, Toast.LENGTH_SHORT).show();
        // Unlike a failed list request, a failed redeem request closes the screen after the toast.
        finish();
      }
    };
    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, params, JSONObject.class, cb);
  }
}

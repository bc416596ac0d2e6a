/*
 * Lets the user pick an ad-view package and opens checkout with a payment type, adding a yearly
 * fee when the membership year is not current. Choosing a radio option writes price and quantity
 * into the shared static fields of Commons. topay reads those fields and the user's yearly-paid
 * timestamp to pick "advertisement", "yearly" or "hybrid". At the same time the user's earlier ad
 * purchases are fetched; if any exist, a dialog lists them and its OK button copies the first one
 * into Commons and opens the deal upload screen. onDestroy resets the shared price and quantity to
 * zero.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.AdPaid;
import com.selvirex.selvirex.models.Plan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipActivity extends BaseActivity {

    RadioButton first;
    RadioButton second;
    RadioButton third;
    RadioButton forth;
    RadioButton radioButton;
    RadioGroup radioGroup;
    /**
     * Turns true on the first check of any option; topay uses it to tell whether an ad package was
     * chosen.
     */
    boolean isOptionSelected=false;
    /**
     * Filled by parseResponse from the server reply; the dialog's OK button reads only its first
     * entry.
     */
    ArrayList<AdPaid> adPaids=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Plan plan=new Plan();
        Typeface titleFont= Typeface.createFromAsset(getApplicationContext().getAssets(),"Quicksand-Bold.otf");
        TextView title=findViewById(R.id.title); title.setTypeface(titleFont);
        RadioButton ad_price_10=findViewById(R.id.ad_10);
        // The listener below matches on these label prefixes, so changing the text here changes
        // which price is picked.
        ad_price_10.setText("$10          ---        2000 "+ getString(R.string.views));
        RadioButton ad_price_20=findViewById(R.id.ad_20);
        ad_price_20.setText("$20          ---        5000"+ getString(R.string.views));
        RadioButton ad_price_30=findViewById(R.id.ad_30);
        ad_price_30.setText("$30          ---        10000"+ getString(R.string.views));
        RadioButton ad_price_100=findViewById(R.id.ad_100);
        ad_price_100.setText("$100        ---        100000"+ getString(R.string.views));

        radioGroup=findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                radioButton=findViewById(radioGroup.getCheckedRadioButtonId());
                // The trailing space keeps "$100 ..." out of this branch: its fourth character is
                // "0", not a space, so it falls through to the "$100" test.
                if(radioButton.getText().toString().startsWith("$10 ")){
                    Commons.selectedPrice=10;
                    Commons.selectedQuantity=2000;
                }
                else if(radioButton.getText().toString().startsWith("$20")){
                    Commons.selectedPrice=20;
                    Commons.selectedQuantity=5000;
                }
                else if(radioButton.getText().toString().startsWith("$30")){
                    Commons.selectedPrice=30;
                    Commons.selectedQuantity=10000;
                }
                else if(radioButton.getText().toString().startsWith("$100")){
                    Commons.selectedPrice=100;
                    Commons.selectedQuantity=100000;
                }

                // Set even if no prefix matched, in which case Commons keeps its previous price
                // and quantity.
                isOptionSelected=true;
            }
        });
        getMyAdPaids();

    }
    // 31536000000L is one year in milliseconds
    public void topay(View v){
        Intent intent=new Intent(getApplicationContext(),CheckoutActivity.class);
        // Membership counts as current when the stored timestamp is non-empty and less than a year
        // old; Long.parseLong throws NumberFormatException if that value is not numeric.
        if (Commons.thisUser.get_yearly_paid().length() != 0 && (new Date()).getTime() - Long.parseLong(Commons.thisUser.get_yearly_paid()) < 31536000000L && isOptionSelected == false) {
            showToast(getString(R.string.please_select_payment_option));
            return;
        }
        else if(Commons.thisUser.get_yearly_paid().length() != 0 && (new Date()).getTime() - Long.parseLong(Commons.thisUser.get_yearly_paid()) < 31536000000L && isOptionSelected == true)
        {
            // Current membership plus a chosen package: only the package is paid, and
            // selectedPrice stays the package price.
            intent.putExtra("type", "advertisement");

        }
        else
        {
            // Reached when the yearly timestamp is empty or more than a year old, so the yearly
            // fee must be paid.
            if(isOptionSelected == false){
                // With no package chosen, only the fee is charged: the price becomes 4.99.
                Commons.selectedPrice = 4.99;
                intent.putExtra("type", "yearly");
            }
            else{
                // The fee is added to the package price, e.g. the $20 option gives 20 + 4.99 =
                // 24.99.
                Commons.selectedPrice += 4.99;
                intent.putExtra("type", "hybrid");
            }
        }
        // The intent carries only the "type" extra; price and quantity are left in the Commons
        // fields.
        startActivity(intent);
    }

    private void getMyAdPaids(){
        String url = ReqConst.SERVER_URL + "getMyAdPaid";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>",response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so no dialog appears and the screen works as if there
                // were no earlier purchases.
                Log.d("debug", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                // The current user's idx is sent as the form field "me_id".
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };

        // Zero retries means the POST is sent once and fails after the Constants.VOLLEY_TIME_OUT
        // timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is tagged with its URL in the app-wide queue.
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseResponse(String response){
        try{
            JSONObject jObject = new JSONObject(response);
            String resultCode = jObject.getString("result_code");
            Log.d("Rcode=====> :", resultCode);
            // Only "0" is handled; any other result code is ignored silently.
            if(resultCode.equals("0")){
                // Cleared first so a repeated response does not duplicate entries.
                adPaids.clear();
                String paidDetails = "";
                JSONArray adPaidArray = jObject.getJSONArray("data");
                for (int i = 0; i < adPaidArray.length(); i++) {
                    // A missing or mistyped field throws JSONException, caught below. The list
                    // then keeps the entries parsed so far, and no dialog is shown.
                    JSONObject object = (JSONObject) adPaidArray.get(i);
                    AdPaid adPaid = new AdPaid();
                    adPaid.setIdx(object.getInt("id"));
                    adPaid.setUserId(object.getInt("member_id"));
                    adPaid.setPaidAmount(object.getDouble("paid_amount"));
                    adPaid.setQuantity(object.getInt("quantity"));
                    adPaid.setPaidTime(object.getString("paid_time"));
                    adPaids.add(adPaid);
                    // paid_amount is treated as cents, e.g. 2000 with quantity 5000 becomes "$20.0
                    // --- 5000 views".
                    paidDetails += "$" + String.valueOf(adPaid.getPaidAmount()/100.0) + " --- " + String.valueOf(adPaid.getQuantity()) + " " + getString(R.string.views) + "\n";
                }
                // The dialog appears only when at least one purchase was returned.
                if(adPaids.size() > 0){
                    showAlertDialogForAdPaid("HINT", getString(R.string.already_purchased_for_ads) + paidDetails + getString(R.string.please_post_for_ads));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void showAlertDialogForAdPaid(String title, String mTxt){

        final AlertDialog.Builder adBuilder = new AlertDialog.Builder(MembershipActivity.this);
        FrameLayout frameView = (FrameLayout) getLayoutInflater().inflate(R.layout.alert_frame, null,false);
        adBuilder.setView(frameView);

        final AlertDialog alertDialog = adBuilder.create();
        // A transparent window background lets the inflated alert_frame layout draw its own shape.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
        TextView titleTxt = frameView.findViewById(R.id.title);
        titleTxt.setText(title);
        TextView msgTxt = frameView.findViewById(R.id.text);
        msgTxt.setText(mTxt);

        Button okButton=frameView.findViewById(R.id.okButton) ;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first purchase is used, converted from cents to dollars as in the
                // message, before the upload screen opens.
                Commons.selectedPrice = adPaids.get(0).getPaidAmount()/100.0;
                Commons.selectedQuantity = adPaids.get(0).getQuantity();
                Intent uploadDealIntent=new Intent(getApplicationContext(), UploadDealInfoActivity.class);
                startActivity(uploadDealIntent);
                alertDialog.dismiss();
            }
        });
        ImageView cancelBtn=frameView.findViewById(R.id.cancelButton) ;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and leaves the Commons values unchanged.
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Zeroing the shared selection keeps a later screen from seeing a stale price or quantity.
        Commons.selectedPrice = 0;
        Commons.selectedQuantity = 0;
    }
}

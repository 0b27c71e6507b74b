/*
 * Edits one saved address. The Serializable "address" extra fills the form, the district comes
 * from ChoosePosition_Act, and Save posts the changes to the address update API with the stored
 * token. When the reply arrives as message 1, the same values go into mAddress and the local
 * address table, and the app returns to ChooseContactAct, clearing the screens above it. The
 * address id, province code and city code are sent unchanged from the passed address.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class changeAddressAct extends BaseActivity implements View.OnClickListener {

    TextView cityEdit;
    EditText nameEdit, phoneEdit, addressEdit;
    DatabaseService db;
    /**
     * This default instance is replaced by the intent's address in initWidget.
     */
    Login.Address mAddress = new Login.Address();

    @Override
    protected int getContentViewID() {
        return R.layout.change_address_layout;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        db = new DatabaseService(this);
        mAddress = (Login.Address) getIntent().getSerializableExtra("address");
        ((TextView) findViewById(R.id.head_name)).setText("修改地址");
        userToken = getStringFromSP("SpName", "SpToken");
        nameEdit = (EditText) findViewById(R.id.address_name);
        phoneEdit = (EditText) findViewById(R.id.address_phone);
        cityEdit = (TextView) findViewById(R.id.address_address);
        addressEdit = (EditText) findViewById(R.id.address_detail_add);
        cityEdit.setOnClickListener(this);

        // positionId and index start as the stored district, so saving without picking a district
        // keeps the old one.
        positionId = mAddress.districtid;
        index.id = mAddress.districtid;
        index.name = mAddress.district;
        nameEdit.setText(mAddress.contactor);
        phoneEdit.setText(mAddress.mobile);
        addressEdit.setText(mAddress.address);
        cityEdit.setText("上海市 " + mAddress.district);
    }

    /**
     * positionStr starts empty and is passed to the picker as "city". After a pick it holds the
     * chosen district name.
     */
    String positionId = "", positionStr = "";
    ChoosePosition_Act.PositionIndex index = new ChoosePosition_Act.PositionIndex();

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.head_back:
            finishActivity();
            break;
        case R.id.address_address:
            // Uses request code 1. onActivityResult checks only whether data is null, not the
            // request or result code.
            startActivityForResult(new Intent(this, ChoosePosition_Act.class)
                    .putExtra("city", positionStr), 1);
            break;
        case R.id.address_save:
            saveChangeAddress();
            break;
        default:
            break;
        }
    }

    String userToken;

    /**
     * No progress dialog is shown, and the reply arrives as message 1. A JSONException from any
     * put or from the request helper means nothing is sent.
     */
    private void saveChangeAddress() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("addrid", mAddress.id);
            obj.put("name", nameEdit.getText().toString().trim());
            obj.put("phone", phoneEdit.getText().toString().trim());
            obj.put("provincecode", mAddress.provincecode);
            obj.put("citycode", mAddress.citycode);
            obj.put("districtid", positionId);
            obj.put("address", addressEdit.getText().toString().trim());
        	Common.getDataFromHttp(userToken, obj,
					handler, 1, "https://api.homeservice.example/APPAPI/addr.update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // no result when the position picker was left without a choice
        if (data == null) {
            return;
        }
        // The picker returns a Serializable "position" carrying the district id and name.
        index = (ChoosePosition_Act.PositionIndex) data.getSerializableExtra("position");
        positionStr = index.name;
        cityEdit.setText("上海市 " + positionStr);
        positionId = index.id;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            db.open();
            mAddress.contactor = nameEdit.getText().toString().trim();
            // The phone field's text is saved to both phone and mobile.
            mAddress.phone = phoneEdit.getText().toString().trim();
            // The district id and name come from index: the stored district or the picker's result.
            mAddress.districtid = index.id;
            mAddress.address = addressEdit.getText().toString().trim();
            mAddress.mobile = phoneEdit.getText().toString().trim();
            mAddress.district = index.name;
            db.updataTheAddress(mAddress);
            db.close();
            // With CLEAR_TOP and SINGLE_TOP, an existing ChooseContactAct in the task is brought
            // forward: the activities above it close and it receives the intent instead of a new
            // copy being made.
            Intent intent = new Intent(this, ChooseContactAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finishActivity();
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }
}

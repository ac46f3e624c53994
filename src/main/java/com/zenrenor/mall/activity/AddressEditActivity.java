/*
 * Screen for editing or deleting one saved address, prefilled from the JSON string passed in the
 * Address_Data extra. Delete and save both go through onClick, and save repeats the add screen's
 * checks on name, phone and address. Each request is gated by the shared HttpClient clickable
 * flag. The flag is cleared when a request starts and set again when its reply reaches
 * handleMessageUpdate (9073 for delete, 9074 for edit). A successful reply returns RESULT_OK with
 * an extra type of 1 for delete or 2 for edit, so the caller can tell which one happened.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrenor.mall.R;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.data.AddressData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.listener.CustomTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private AddressData addressData;
    private EditText addressEdit;
    private ImageView backButton;
    private ToggleButton defaultButton;
    private Button deleteButton;
    private int index;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button saveButton;
    private TextView zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress_edit);
        this.nameEdit = (EditText)this.findViewById(R.id.name);
        this.addressEdit = (EditText)this.findViewById(R.id.address);
        this.phoneEdit = (EditText)this.findViewById(R.id.phone);
        this.backButton = (ImageView)this.findViewById(R.id.back_button);
        this.deleteButton = (Button)this.findViewById(R.id.delete_button);
        this.saveButton = (Button)this.findViewById(R.id.save_button);
        this.defaultButton = (ToggleButton)this.findViewById(R.id.default_button);
        this.deleteButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        // The starting intent must carry extras holding Address_Data, because bundle is used
        // without a null check.
        Bundle bundle = this.getIntent().getExtras();
        String str = bundle.getString("Address_Data");
        JSONObject obj = null;
        // If the string is not valid JSON, the error is only printed and obj is handed to
        // AddressData as null.
        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.nameEdit.addTextChangedListener(new CustomTextWatcher(this.nameEdit));
        this.addressEdit.addTextChangedListener(new CustomTextWatcher(this.addressEdit));
        this.index = bundle.getInt("index");
        this.addressData = new AddressData(obj);
        this.nameEdit.setText(this.addressData.getName());
        this.addressEdit.setText(this.addressData.getAddress());
        this.phoneEdit.setText(this.addressData.getPhone());
        // The toggle starts from the stored default flag, so saving without touching it keeps that
        // flag.
        this.defaultButton.setChecked(this.addressData.isDefault());
        this.zone = (TextView)this.findViewById(R.id.add_address_zone);
        this.zone.setText(((MyApplication)this.getApplication()).getAddress());
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddressEditActivity.this.finish();
            }
        });
    }

    @Override
    public void handleMessageUpdate(Message msg) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        JSONObject obj = null;
        switch (msg.what) {
        case 9073:
            // The flag is set back to true before State is checked, so a failed delete can be
            // retried.
            HttpClient.setClickable(true);
            obj = (JSONObject) msg.obj;
            try {
                if (obj.getInt("State") == 1) {
                    // type 1 tells the caller the address was deleted.
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when State is not 1 or when the reply has no int State.
            Toast.makeText(this, "啊哦，失败了", Toast.LENGTH_SHORT).show();
            return;
        case 9074:
            // Unlike delete, a failed edit shows no toast and leaves the screen open.
            HttpClient.setClickable(true);
            obj = (JSONObject) msg.obj;
            try {
                if (obj.getInt("State") == 1) {
                    // type 2 tells the caller the address was edited.
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.delete_button:
            // While another request is pending, the click is ignored without any message.
            if (HttpClient.isClickable()) {
                new HttpClient(this, this.handler).DeleteAddress(9073, this.addressData.getId());
                // The flag is cleared only after the request has been started; the 9073 reply sets
                // it back.
                HttpClient.setClickable(false);
                return;
            }
            return;
        case R.id.save_button:
            String name = this.nameEdit.getText().toString();
            String phone = this.phoneEdit.getText().toString();
            String address = this.addressEdit.getText().toString();
            // The checks run in the same order as on the add screen: name, then phone, then
            // address, and the first empty field produces the toast.
            if (name != null && !name.equals("")) {
                if (phone != null && !phone.equals("")) {
                    if (address == null || address.equals("")) {
                        Toast.makeText(this, "请输入收货人地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int isDefault = 0;
                    if (this.defaultButton.isChecked()) {
                        isDefault = 1;
                    }
                    // Validation runs even while a request is pending, but the edit is sent only
                    // when the flag allows it.
                    if (HttpClient.isClickable()) {
                        new HttpClient(this, this.handler).EditAddress(9074, this.addressData.getId(), name, address, phone, isDefault);
                        HttpClient.setClickable(false);
                        return;
                    }
                    return;
                }
                Toast.makeText(this, "请输入收货人联系方式", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        default:
            return;
        }
    }
}

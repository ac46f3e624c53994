/*
 * Screen for entering a new delivery address and sending it to the server. The save handler checks
 * name, phone and address in that order, stops at the first empty one with a toast, and otherwise
 * calls HttpClient.AddNewAddress with request code 9072 and this activity's handler.
 * handleMessageUpdate receives the reply under the same code. It closes the screen with RESULT_OK
 * when State is 1 and shows a failure toast otherwise.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrenor.mall.R;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.listener.CustomTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {
    private EditText addressEdit;
    private ImageView backButton;
    private ToggleButton defaultButton;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button saveButton;
    private TextView zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // The hint string must have at least 7 characters, because both spans start at index 7 and
        // setSpan throws when the start is past the end.
        int hintLength = this.getResources().getString(R.string.add_address_address_new).length();
        SpannableString hint = new SpannableString(this.getResources().getString(R.string.add_address_address_new));
        // everything after the first 7 characters is shown smaller and in red
        hint.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.red)), 7, hintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hint.setSpan(new RelativeSizeSpan(0.8F), 7, hintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.nameEdit = (EditText)this.findViewById(R.id.add_address_name);
        this.phoneEdit = (EditText)this.findViewById(R.id.add_address_phone);
        this.nameEdit.addTextChangedListener(new CustomTextWatcher(this.nameEdit));
        this.addressEdit = (EditText)this.findViewById(R.id.add_address_address);
        this.addressEdit.addTextChangedListener(new CustomTextWatcher(this.addressEdit));
        this.zone = (TextView)this.findViewById(R.id.add_address_zone);
        this.defaultButton = (ToggleButton)this.findViewById(R.id.default_button);
        this.backButton = (ImageView)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddAddressActivity.this.finish();
            }
        });
        this.saveButton = (Button)this.findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = AddAddressActivity.this.nameEdit.getText().toString();
                String phone = AddAddressActivity.this.phoneEdit.getText().toString();
                String address = AddAddressActivity.this.addressEdit.getText().toString();
                // The order of the checks decides which toast appears: with name and phone both
                // empty, only the name prompt is shown.
                if (name != null && !name.equals("")) {
                    if (phone != null && !phone.equals("")) {
                        if (address == null || address.equals("")) {
                            Toast.makeText(AddAddressActivity.this, "请输入收货人地址", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The toggle is sent as 1 when checked and 0 otherwise.
                        int isDefault = 0;
                        if (AddAddressActivity.this.defaultButton.isChecked()) {
                            isDefault = 1;
                        }
                        // 9072 must match the case in handleMessageUpdate, because the reply is
                        // routed back to this screen under that code.
                        new HttpClient(AddAddressActivity.this, AddAddressActivity.this.handler).AddNewAddress(9072, name, address, phone, isDefault);
                        return;
                    }
                    Toast.makeText(AddAddressActivity.this, "请输入收货人联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(AddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            }
        });
        this.addressEdit.setHint(hint);
        // The zone line shows the address held by the application object; it is not sent with the
        // request.
        this.zone.setText(((MyApplication)this.getApplication()).getAddress());
    }

    @Override
    public void handleMessageUpdate(Message msg) {
        switch (msg.what) {
        case 9072:
            JSONObject jsonObject = (JSONObject) msg.obj;
            // flag stays 0 when State is missing or is not an int, so a malformed reply shows the
            // failure toast.
            int flag = 0;
            try {
                flag = jsonObject.getInt("State");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flag == 1) {
                // RESULT_OK tells the calling screen that a new address was added.
                this.setResult(RESULT_OK);
                this.finish();
                return;
            }
            Toast.makeText(this, "啊哦，新增失败了，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}

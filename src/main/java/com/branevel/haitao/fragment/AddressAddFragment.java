/*
 * Lets the user create a new shipping address or edit an existing one. When saved, the address is
 * either handed back to the checkout screen or the flow moves on to the payment-mode screen. Setup
 * runs in stages: onActivityCreated starts loading both the province list and the district list.
 * Only when the district load succeeds does createControl look up the views, prefill an edited
 * address and wire the buttons. Picking a province calls onLoadCityList, which refills mCities and
 * the city picker's adapter. The OK button validates with isVerify, copies the form into mAddress,
 * saves it through modify or create (plus set-default when toggled) and finishes in submit.
 */
package com.branevel.haitao.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.City;
import com.branevel.haitao.network.object.District;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Province;
import com.branevel.haitao.network.object.ShippingAddress;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressAddFragment extends BaseFragment implements TextWatcher {
    private AutoCompleteTextView idAreaAutoComplete;
    /**
     * Suggestion source for the phone field; it holds at most one entry, the logged-in user's own
     * phone number when one is stored.
     */
    private ArrayAdapter<String> mPhoneAdapter;

    private Button mBtnCity;
    private Button mBtnProvince;

    /**
     * Prefix-filtering SubAdapter over the activity's district list, built in createControl once
     * that list has loaded.
     */
    private ArrayAdapter<String> mAdapter;
    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;

    private EditText idName;
    private AutoCompleteTextView idPhone;
    private EditText idAddressDetail;
    private ToggleButton idToggleDefaultAddress;
    private EditText idProofNumber;


    /**
     * Set by the province picker or by the edit prefill, and read by the OK handler for pro_id;
     * selectedCity below works the same way for city_id.
     */
    public Province selectedProvince;
    public City selectedCity;

    /**
     * Backing lists for the picker dialogs: row i of provinceAdapter and cityAdapter is index i
     * here, because each adapter is built from these lists in order. That lets a tapped row map
     * straight back to its object.
     */
    private ArrayList<Province> mProvinces = new ArrayList<>();
    private ArrayList<City> mCities = new ArrayList<>();

    public Boolean bBackReturn = false; // 是否是从结算界面跳转过来的

    public Boolean bIsEdit = false; // 是否是编辑界面
    /**
     * The address being edited; for a new address it stays null until the OK handler creates one
     * with the global uid and token.
     */
    public ShippingAddress mAddress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_add, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title depends on bIsEdit, so the caller has to set that flag before the fragment
        // reaches this point.
        super.onActivityCreated(savedInstanceState);
        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        if (bIsEdit) {
            viewTitle.setText("收货地址");
        }
        else {
            viewTitle.setText("新增收货地址");
        }

        final WaitDialog spinner = new WaitDialog(mActivity);

        spinner.show();

        // GetDistrictList fills the activity's shared list, so the list is created here on first
        // use.
        if (mActivity.mDistrictList == null)
            mActivity.mDistrictList = new ArrayList<String>();

        // All view wiring waits for this load. On failure only a toast is shown and createControl
        // never runs, so the form's buttons get no handlers.
        District.GetDistrictList(mActivity.mDistrictList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                // The spinner is dismissed before branching, so it closes on both success and
                // failure.
                spinner.dismiss();

                if (isSuccess) {
                    createControl();
                }
                else {
                    Constant.Toast(AddressAddFragment.this.mActivity, statusCode);
                }
            }
        });

        // 读取列表
        onLoadProvinceList();
    }

    /**
     * Binds the form views, sets up phone suggestions and the delete and OK handlers, prefills an
     * edited address, and wires the two picker buttons last.
     */
    private void createControl() {

        idName = (EditText) this.mActivity.findViewById(R.id.idName);

        idPhone = (AutoCompleteTextView) mActivity.findViewById(R.id.idPhone1);
        ArrayList<String> tPhoneList = new ArrayList<String>();
        // The user's phone is offered only when it is present and non-empty; otherwise the
        // dropdown has no entries.
        if (mActivity != null && mActivity.mUser != null && mActivity.mUser.u_phone != null && mActivity.mUser.u_phone.length() > 0)
            tPhoneList.add(mActivity.mUser.u_phone);

        mPhoneAdapter = new ArrayAdapter<String>(this.mActivity, android.R.layout.simple_dropdown_item_1line, tPhoneList);
        idPhone.setAdapter(mPhoneAdapter);

        idAddressDetail = (EditText) this.mActivity.findViewById(R.id.idAddressDetail);

        mAdapter = new AddressAddFragment.SubAdapter(this.mActivity, android.R.layout.simple_dropdown_item_1line, mActivity.mDistrictList);

        idPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 100 ms postDelayed moves showDropDown out of the focus callback, so the
                    // dropdown opens after the focus change has been handled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            idPhone.showDropDown();
                        }
                    }, 100);
                }
            }
        });


        idToggleDefaultAddress = (ToggleButton) mActivity.findViewById(R.id.idToggleDefaultAddress);


        mBtnProvince = (Button) mActivity.findViewById(R.id.address_add_province_button);
        mBtnCity = (Button) mActivity.findViewById(R.id.address_add_city_button);


        idProofNumber = (EditText) mActivity.findViewById(R.id.idEditTextProofNumber);


        Button btnCancel = (Button) mActivity.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address with isdefault equal to 1 is refused with a toast. Any other value
                // goes through a confirmation dialog, then the server delete, and leaves the
                // screen only when the delete succeeds.
                if (mAddress.isdefault == 1) {
                    Constant.Toast(mActivity, "您不可以删除默认地址.");
                }
                else {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getString(R.string.alert_title))
                            .setMessage(mActivity.getString(R.string.alert_confirm_address_delete))
                            .setPositiveButton(R.string.alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            final WaitDialog spinner = new WaitDialog(mActivity);
                                            spinner.show();
                                            mAddress.DeleteShippingAddress(new ObjectHttpResponseHandler() {
                                                @Override
                                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                    spinner.dismiss();
                                                    if (isSuccess) {
                                                        mActivity.onBackPressed();
                                                    }
                                                    else {
                                                        Constant.Toast(mActivity, statusCode);
                                                    }
                                                }
                                            });

                                        }
                                    }).setNegativeButton(R.string.alert_cancel, null)
                            .show();
                }
            }
        });
        Button btnOK = (Button) mActivity.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless every required field passes; isVerify shows its own
                // message for the first field that fails.
                if (isVerify()) {
                    if (mAddress == null)
                        mAddress = new ShippingAddress(Global.uid, Global.token);

                    mAddress.realname = idName.getText().toString();
                    mAddress.handphone = idPhone.getText().toString();

                    // The ids come from selectedProvince and selectedCity; isVerify checks only
                    // the button labels, not these fields.
                    mAddress.pro_id = selectedProvince.pro_id;
                    mAddress.city_id = selectedCity.city_id;
                    mAddress.address = idAddressDetail.getText().toString();
                    mAddress.proof_number = idProofNumber.getText().toString();

                    // A single spinner covers the whole save. In the create path it stays up
                    // through the optional set-default request and is dismissed in whichever
                    // branch ends the chain.
                    final WaitDialog spinner = new WaitDialog(mActivity);
                    spinner.show();

                    if (bIsEdit) {
                        mAddress.ModifyShippingAddress(new ObjectHttpResponseHandler() {
                            @Override
                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                spinner.dismiss();

                                if (isSuccess) {
                                    submit();
                                } else {
                                    // Status 521 shows the incorrect_district string; any other
                                    // code is passed to Constant.Toast as a number.
                                    switch (statusCode) {
                                        case 521:
                                            Constant.Toast(mActivity, mActivity.getString(R.string.incorrect_district));
                                            break;
                                        default:
                                            Constant.Toast(mActivity, statusCode);
                                    }
                                }
                            }
                        });
                    }
                    else {
                        // After a successful create, the toggle decides whether a second request
                        // marks the address as default. submit runs only when every request in the
                        // chain has succeeded.
                        mAddress.CreateShippingAddress(new ObjectHttpResponseHandler() {
                            @Override
                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {

                                if (isSuccess) {
                                    if (idToggleDefaultAddress.isChecked()) {
                                        // 设置为默认地址
                                        mAddress.SetDefaultShippingAddress(new ObjectHttpResponseHandler() {
                                            @Override
                                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                spinner.dismiss();
                                                if (isSuccess) {
                                                    submit();

                                                } else {
                                                    // The address exists now, so OK again saves it
                                                    // in place instead of creating another.
                                                    bIsEdit = true;
                                                    Constant.Toast(mActivity, statusCode);
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        spinner.dismiss();
                                        submit();
                                    }
                                }
                                else {
                                    spinner.dismiss();

                                    // 506 maps to the overflow_shipping_address string and 521 to
                                    // incorrect_district; any other code is passed on as a number.
                                    switch (statusCode) {
                                        case 506:
                                            Constant.Toast(mActivity, mActivity.getString(R.string.overflow_shipping_address));
                                            break;
                                        case 521:
                                            Constant.Toast(mActivity, mActivity.getString(R.string.incorrect_district));
                                            break;
                                        default:
                                            Constant.Toast(mActivity, statusCode);
                                    }
                                }
                            }
                        });
                    }

                }
            }
        });

        // Edit mode copies the stored text fields into the form, then resolves the stored province
        // and city ids to names and selections.
        if (bIsEdit) {
            idName.setText(mAddress.realname);
            idPhone.setText(mAddress.handphone);
            idAddressDetail.setText(mAddress.address);
            idProofNumber.setText(mAddress.proof_number);
            // pro_id is parsed as an integer, so a non-numeric id throws NumberFormatException. A
            // value of 0 or less is replaced by "1": pro_id "0" becomes "1", and the button shows
            // the name of the Global.mProvinceList entry with id "1".
            if (Integer.parseInt(mAddress.pro_id) > 0) {
                for (int i = 0; i < Global.mProvinceList.size(); i ++) {
                    if (Global.mProvinceList.get(i).pro_id.equals(mAddress.pro_id)) {
                        mBtnProvince.setText(Global.mProvinceList.get(i).pro_name);
                    }
                }
            }
            else {
                mAddress.pro_id = "1";
                for (int i = 0; i < Global.mProvinceList.size(); i ++) {
                    if (Global.mProvinceList.get(i).pro_id.equals(mAddress.pro_id)) {
                        mBtnProvince.setText(Global.mProvinceList.get(i).pro_name);
                    }
                }
            }


            mBtnProvince.setTextColor(Color.BLACK);

            // Matching runs against Global.mProvinceList, not mProvinces; the last entry with a
            // matching id wins, and with no match selectedProvince keeps its previous value.
            for (int i = 0; i < Global.mProvinceList.size(); i ++) {
                if (Global.mProvinceList.get(i).pro_id.equals(mAddress.pro_id)) {
                    selectedProvince = Global.mProvinceList.get(i);
                }
            }
            // The province's cities for the city picker. This resets the city button, which the
            // prefill below sets again.
            onLoadCityList(Integer.parseInt(mAddress.pro_id));

            // Same rule as for the province: a city_id of 0 or less becomes "1" before lookup in
            // Global.mCityList.
            if (Integer.parseInt(mAddress.city_id) > 0) {
                for (int i = 0; i < Global.mCityList.size(); i ++) {
                    if (Global.mCityList.get(i).city_id.equals(mAddress.city_id)) {
                        mBtnCity.setText(Global.mCityList.get(i).city_name);
                    }
                }
            }
            else {
                mAddress.city_id = "1";
                for (int i = 0; i < Global.mCityList.size(); i ++) {
                    if (Global.mCityList.get(i).city_id.equals(mAddress.city_id)) {
                        mBtnCity.setText(Global.mCityList.get(i).city_name);
                    }
                }
            }

            mBtnCity.setTextColor(Color.BLACK);

            // selectedCity is taken from Global.mCityList, not from mCities as filled by
            // onLoadCityList above.
            for (int i = 0; i < Global.mCityList.size(); i ++) {
                if (Global.mCityList.get(i).city_id.equals(mAddress.city_id)) {
                    selectedCity = Global.mCityList.get(i);
                }
            }

            // In edit mode this layout is hidden, and the delete button and its separator are
            // shown.
            LinearLayout linearLayout7 = (LinearLayout) mActivity.findViewById(R.id.linearLayout7);
            linearLayout7.setVisibility(View.GONE);

            LinearLayout btnSep = (LinearLayout) mActivity.findViewById(R.id.btnSep);
            btnSep.setVisibility(View.VISIBLE);

            btnCancel.setVisibility(View.VISIBLE);
        }

        mBtnProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("选择省")
                        .setAdapter(provinceAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Row i maps to mProvinces.get(i), which holds because
                                // provinceAdapter was built from mProvinces in order. Choosing a
                                // province then reloads the cities and resets the city button.
                                mBtnProvince.setText(provinceAdapter.getItem(i));
                                mBtnProvince.setTextColor(Color.BLACK);
                                dialogInterface.dismiss();
                                selectedProvince = mProvinces.get(i);
                                onLoadCityList(Integer.parseInt(selectedProvince.pro_id));
                            }
                        })
                        .create()
                        .show();
            }
        });

        mBtnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A province counts as chosen once its button no longer shows the placeholder 选择省.
                if( !mBtnProvince.getText().equals("选择省")) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("选择市")
                            .setAdapter(cityAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mBtnCity.setText(cityAdapter.getItem(i));
                                    mBtnCity.setTextColor(Color.BLACK);
                                    // selectedCity is taken by the same row index from mCities,
                                    // which is the list cityAdapter was built from.
                                    selectedCity = mCities.get(i);
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else{
                    // Without a chosen province the same city adapter is shown under a prompt
                    // title, and a pick only changes the button label, leaving selectedCity as it
                    // was.
                    new AlertDialog.Builder(mActivity)
                            .setTitle("请选择省")
                            .setAdapter(cityAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mBtnCity.setText(cityAdapter.getItem(i));
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });


    }

    //获取城市列表
    public void onLoadCityList(int pro_id){

        // The city button is reset to its grey placeholder and disabled until the callback, so no
        // city can be picked while mCities is being refilled. The callback rebuilds cityAdapter
        // from whatever mCities then holds, whether or not the load succeeded, and re-enables the
        // button.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        mBtnCity.setText("选择市");
        mBtnCity.setTextColor(Color.parseColor("#999999"));
        mBtnCity.setEnabled(false);
        mCities.clear();
        City.getCityList(pro_id, mCities, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                List<String> listCity = new ArrayList<String>();
                for (int i = 0; i < mCities.size(); i++)
                    listCity.add(mCities.get(i).city_name);
                cityAdapter = new ArrayAdapter<String>(mActivity,
                        android.R.layout.simple_spinner_dropdown_item,
                        listCity);
                mBtnCity.setEnabled(true);
                spinner.dismiss();
            }
        });
    }

    public void onLoadProvinceList() {

        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        mProvinces.clear();
        // mProvinces is cleared first so getProvinceList fills an empty list. The callback then
        // builds provinceAdapter from the names in the same order, whether or not the load
        // succeeded.
        Province.getProvinceList(mProvinces, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                List<String> listProvince = new ArrayList<String>();
                for (int i = 0; i < mProvinces.size(); i++)
                    listProvince.add(mProvinces.get(i).pro_name);
                provinceAdapter = new ArrayAdapter<String>(mActivity,
                        android.R.layout.simple_spinner_dropdown_item,
                        listProvince);
                spinner.dismiss();

            }
        });
    }

    protected void submit() {
        // Coming from checkout, the saved address is written into the originating fragment's order
        // before going back. Otherwise PayModeFragment is pushed onto the current tab without the
        // tab bar.
        if(bBackReturn) {
            // orginalFragment is cast to DingDanJieSuanFragment, so only that type may be set as
            // the origin when bBackReturn is true.
            if(orginalFragment != null) {
                ((DingDanJieSuanFragment)orginalFragment).mOrder.address = mAddress;
            }
                mActivity.onBackPressed();

        }
        else{

            PayModeFragment fragment = new PayModeFragment();
            fragment.mbShowTabBar = false;
            mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
        }
    }

    protected boolean isVerify() {
        boolean isVerify = false;
        // The do/while(false) lets each check break out after showing its toast, so only the first
        // failing field is reported and isVerify stays false.
        do {
            if (idName.getText().toString().isEmpty()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_name), Toast.LENGTH_LONG).show();
                break;
            }

            if ( idPhone.getText().toString().isEmpty()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_phone), Toast.LENGTH_LONG).show();
                break;
            }

            if ( idAddressDetail.getText().toString().isEmpty()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_address_detail), Toast.LENGTH_LONG).show();
                break;
            }

            // The city is checked before the province, so with neither picked the city message
            // appears first; both tests compare button labels with their placeholders.
            if (mBtnCity.getText().equals("选择市")) {
                Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_city), Toast.LENGTH_LONG).show();
                break;
            }

            if (mBtnProvince.getText().equals("选择省")) {
                Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_province), Toast.LENGTH_LONG).show();
                break;
            }

            isVerify = true;
        } while (false);

        return isVerify;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * ArrayAdapter whose filter matches case-insensitive prefixes against a fixed copy of the
     * items given at construction.
     */
    public class SubAdapter extends ArrayAdapter<String> {
        private final String MY_DEBUG_TAG = "SubAdapter";
        private ArrayList<String> items;
        private ArrayList<String> itemsAll;
        private ArrayList<String> suggestions;
        private int viewResourceId;

        public SubAdapter(Context context, int vi, ArrayList<String> vItems) {
            super(context, vi, vItems);
            // The lists are cloned, so filtering, which clears and refills this adapter, never
            // changes the caller's list; itemsAll keeps the full set to match against.
            this.items = (ArrayList<String>) vItems.clone();
            this.itemsAll = (ArrayList<String>) vItems.clone();
            this.suggestions = new ArrayList<String>();
            this.viewResourceId = vi;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        // Prefix match (case-insensitive) against the full item list
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;

                // Each run clears and reuses the one suggestions list. For example, constraint
                // "ab" keeps "Abc" and "abd" but drops "cab".
                if (constraint != null) {
                    suggestions.clear();
                    for (String item : itemsAll) {
                        if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(item);
                        }
                    }
                    results = new FilterResults();
                    results.values = suggestions;
                    results.count = suggestions.size();
                } else {
                    // A null constraint yields empty results with count 0, which publishResults
                    // treats as nothing to show.
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<String> filteredList = (ArrayList<String>) results.values;
                // The adapter contents are replaced only when at least one item matched; with zero
                // matches the previously shown items stay in place.
                if (results != null && results.count > 0) {
                    clear();
                    for (String c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };

        @Override
        public Filter getFilter() {
            return nameFilter;
        }
    }
}

/*
 * Shows one exchange record's contact, phone, address, goods, quantity, date, shipment and note,
 * read once in onCreate from the "recordItem" Parcelable extra that the record list sends.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.bean.ExchangeRecordBean;

public class ExchangeRecordDetailActivity extends CheckActivity {

    private ExchangeRecordBean.ExchangeRecordItem recordItem;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvTitle;
    private TextView tvNum;
    private TextView tvDate;
    private TextView tvShipment;
    private TextView tvNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record_detail);
        // Null when the extra is absent, in which case every field shows "--".
        recordItem = getIntent().getParcelableExtra("recordItem");
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvTitle = findViewById(R.id.tv_title);
        tvNum = findViewById(R.id.tv_num);
        tvDate = findViewById(R.id.tv_date);
        tvShipment = findViewById(R.id.tv_shipment);
        tvNote = findViewById(R.id.tv_note);
        bindRecord();
    }

    /**
     * Each field falls back to "--" only when the whole record is missing; a null field inside a
     * present record is passed to setText as is.
     */
    private void bindRecord() {
        tvName.setText(recordItem == null ? "--" : recordItem.getContact());
        tvPhone.setText(recordItem == null ? "--" : recordItem.getTelephone());
        tvAddress.setText(recordItem == null ? "--" : recordItem.getAddress());
        tvTitle.setText(recordItem == null ? "--" : recordItem.getGoodsName());
        tvNum.setText(recordItem == null ? "--" : recordItem.getExchange());
        tvDate.setText(recordItem == null ? "--" : recordItem.getAddTime());
        tvShipment.setText(recordItem == null ? "--" : recordItem.getShipment());
        tvNote.setText(recordItem == null ? "--" : recordItem.getNote());
    }
}

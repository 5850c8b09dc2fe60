/*
 * Maps an exchange-record response into a list of items and lets each item move between Android
 * components as a Parcelable. Gson fills the list from the "list" key and each item's fields from
 * snake_case keys through @SerializedName, all as strings. An item is flattened by writeToParcel
 * and rebuilt by CREATOR through the Parcel constructor, or refilled by readFromParcel; those
 * three must handle the twelve fields in one order.
 */
package cn.obranor.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExchangeRecordBean {

    /**
     * getList returns null, not an empty list, when the response has no "list" key.
     */
    @SerializedName("list")
    private List<ExchangeRecordItem> list;

    public List<ExchangeRecordItem> getList() {
        return list;
    }

    /**
     * Values such as exchange "1.00" stay text, so no decimal rounding happens on the client.
     */
    public static class ExchangeRecordItem implements Parcelable {
        /**
         * Android needs this public static CREATOR to unparcel the type; createFromParcel
         * delegates to the protected Parcel constructor, and newArray returns a typed array of
         * nulls of the requested size.
         */
        public static final Creator<ExchangeRecordItem> CREATOR = new Creator<ExchangeRecordItem>() {
            @Override
            public ExchangeRecordItem createFromParcel(Parcel source) {
                return new ExchangeRecordItem(source);
            }

            @Override
            public ExchangeRecordItem[] newArray(int size) {
                return new ExchangeRecordItem[size];
            }
        };
        /**
         * id : 1
         * partner_id : 0
         * goods_id : 1
         * goods_name : 测试949
         * contact : 隐藏
         * telephone : 13800000000
         * address : 隐藏
         * exchange : 1.00
         * add_time : 1492590053
         * state_id : 2
         * shipment :
         * note :
         */

        @SerializedName("id")
        private String id;
        @SerializedName("partner_id")
        private String partnerId;
        @SerializedName("goods_id")
        private String goodsId;
        @SerializedName("exchange")
        private String exchange;
        @SerializedName("add_time")
        private String addTime;
        @SerializedName("contact")
        private String contact;
        @SerializedName("telephone")
        private String telephone;
        @SerializedName("address")
        private String address;
        @SerializedName("state_id")
        private String stateId;
        @SerializedName("shipment")
        private String shipment;
        @SerializedName("note")
        private String note;
        @SerializedName("goods_name")
        private String goodsName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getStateId() {
            return stateId;
        }

        public void setStateId(String stateId) {
            this.stateId = stateId;
        }

        public String getShipment() {
            // Null and empty both come back as "", so views can show it without a null check;
            // apart from getNote, the other getters return the raw field, which may be null.
            if (TextUtils.isEmpty(shipment)) {
                return "";
            }
            return shipment;
        }

        public void setShipment(String shipment) {
            this.shipment = shipment;
        }

        public String getNote() {
            // Same rule as getShipment: a missing or empty note reads as "".
            if (TextUtils.isEmpty(note)) {
                return "";
            }
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        /**
         * Builds an item in code with every field null.
         */
        public ExchangeRecordItem() {
        }

        @Override
        public int describeContents() {
            // 0 because the parcel holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcels carry no field names, so readFromParcel and the Parcel constructor must read
            // in exactly this order; reordering a line here without them puts values into the
            // wrong fields. writeString accepts null, so absent fields come back as null.
            dest.writeString(this.id);
            dest.writeString(this.partnerId);
            dest.writeString(this.goodsId);
            dest.writeString(this.exchange);
            dest.writeString(this.addTime);
            dest.writeString(this.contact);
            dest.writeString(this.telephone);
            dest.writeString(this.address);
            dest.writeString(this.stateId);
            dest.writeString(this.shipment);
            dest.writeString(this.note);
            dest.writeString(this.goodsName);
        }

        /**
         * Overwrites every field of an existing item; the parcel must be positioned at the start
         * of this item's data.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readString();
            this.partnerId = source.readString();
            this.goodsId = source.readString();
            this.exchange = source.readString();
            this.addTime = source.readString();
            this.contact = source.readString();
            this.telephone = source.readString();
            this.address = source.readString();
            this.stateId = source.readString();
            this.shipment = source.readString();
            this.note = source.readString();
            this.goodsName = source.readString();
        }

        /**
         * Used by CREATOR.createFromParcel; reads the same sequence as readFromParcel.
         */
        protected ExchangeRecordItem(Parcel in) {
            this.id = in.readString();
            this.partnerId = in.readString();
            this.goodsId = in.readString();
            this.exchange = in.readString();
            this.addTime = in.readString();
            this.contact = in.readString();
            this.telephone = in.readString();
            this.address = in.readString();
            this.stateId = in.readString();
            this.shipment = in.readString();
            this.note = in.readString();
            this.goodsName = in.readString();
        }

    }
}

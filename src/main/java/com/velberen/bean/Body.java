/*
 * Holds one bound bank card, its bind id plus display texts, and is Parcelable so a list of cards
 * can travel in an Intent. writeToParcel writes the four strings in a fixed order and CREATOR
 * reads them back in that same order. A field added to one must be added at the same position in
 * the other, or every later field is read into the wrong member.
 */
package com.velberen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定的银行卡
 */
public class Body implements Parcelable {

	/**
	 * Sent as bindid in the quick-pay request to name the card to charge.
	 */
	private String bindid;
	private String card_last;// 卡号后四位
	private String card_name;// 银行名称
	private String card_type;// 储蓄卡/信用卡

	public Body() {
	}

	public String getBindid() {
		return bindid;
	}

	public void setBindid(String bindid) {
		this.bindid = bindid;
	}

	public String getCard_last() {
		return card_last;
	}

	public void setCard_last(String card_last) {
		this.card_last = card_last;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bindid);
		dest.writeString(card_last);
		dest.writeString(card_name);
		dest.writeString(card_type);
	}

	public static final Parcelable.Creator<Body> CREATOR = new Parcelable.Creator<Body>() {

		@Override
		public Body createFromParcel(Parcel source) {
			Body body = new Body();
			body.bindid = source.readString();
			body.card_last = source.readString();
			body.card_name = source.readString();
			body.card_type = source.readString();
			return body;
		}

		@Override
		public Body[] newArray(int size) {
			return new Body[size];
		}
	};
}

/*
 * Holds one shared instance, made on the first getInstance call, whose plain getters and setters
 * carry the selection between screens. Nothing here notifies anyone on a change, so screens read
 * it again when they reload.
 */
package com.cjj.facepass.data;

import com.cjj.facepass.bean.FPStoreData1;

/**
 * The province, city, store and date that both manager screens show. A null store means all
 * stores.
 */
public class StoreSelectionManager {
	private static StoreSelectionManager instance;

	private String province = "";
	private String city = "";
	/**
	 * null until setStore is called; FPPageFragment shows an empty name for it.
	 */
	private FPStoreData1 store = null;
	/**
	 * null until set, and shown as empty.
	 */
	private String date = null;

	public static StoreSelectionManager getInstance() {
		if (instance == null)
			instance = new StoreSelectionManager();
		return instance;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public FPStoreData1 getStore() {
		return store;
	}

	public void setStore(FPStoreData1 store) {
		this.store = store;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}

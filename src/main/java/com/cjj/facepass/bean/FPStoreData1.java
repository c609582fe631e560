package com.cjj.facepass.bean;

/**
 * One store as the store list gives it. Empty areacode and areaname stand for all stores.
 */
public class FPStoreData1 {
	public String province = "";
	public String city = "";
	public String areacode = "";
	public String areaname = "";
}

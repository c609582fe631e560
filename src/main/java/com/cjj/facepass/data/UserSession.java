package com.cjj.facepass.data;

/**
 * The signed-in user's values. Sign-in fills them through the setters.
 */
public class UserSession {
	private static UserSession instance;

	/**
	 * The signed-in company.
	 */
	public static class CompanyInfo {
		public String cid = "";
	}

	private CompanyInfo companyInfo = null;
	private String headUrl = null;
	private String pushKey = "";
	private int pushMode = 0;
	private String storeID = "";
	private int userLevel = 0;

	public static UserSession getInstance() {
		if (instance == null)
			instance = new UserSession();
		return instance;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public void setCompanyInfo(CompanyInfo companyInfo) {
		this.companyInfo = companyInfo;
	}

	/**
	 * The avatar URL, or null when the user has none.
	 */
	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	/**
	 * 0 turns the push page off.
	 */
	public int getPushMode() {
		return pushMode;
	}

	public void setPushMode(int pushMode) {
		this.pushMode = pushMode;
	}

	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	/**
	 * 0 is a user who sees neither the clerk nor the data-input page.
	 */
	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
}

package com.evberia.utils.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.gridAdapter.BadgeView;
import com.evberia.utils.parser.JsonParserUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 全局变量：登录信息、服务、未读数及徽标
 */
public class MyApp extends Application {

	// 登录信息
	private String userCode = "";
	private String loginName = "";
	private String realName = "";
	private String dpCode = "";
	private String appToken = "";
	private String isRemember = "1";
	private String roleStr = "";
	private String orgId = "";
	private String password = "";
	private boolean isaj = false;
	private String orgType = "";
	private String photo = "";

	private List<Intent> serviceIntentList = new ArrayList<Intent>();
	private Intent gpsIntent;
	private HashMap<String, Activity> acMap = new HashMap<String, Activity>();
	private ArrayList<HashMap<String, String>> ffwflistData = new ArrayList<HashMap<String, String>>();
	private JSONArray treeJsonArray;		//人员树
	private JSONArray treeOnlineJsonArray;	//在线问答违法行为树
	private double longitude = 0;
	private double latitude = 0;

	// 未读数
	private int notReadInformationNum = 0;	//通知
	private int notReadaccidentReportNum = 0;	//事故报告
	private int notReadDaNum = 0;				//档案(法律法规)
	private int notReadythNum = 0;			//已退回
	private int notReadczNum = 0;				//处置
	private int notReadysbNum = 0;			//已上报
	private int notReadffwgNum = 0;			//非法违规
	private int notReadwpgNum = 0;			//未派工
	private int notReadwxpgNum = 0;			//无需派工
	private int notReadwclNum = 0;			//未处理

	// 徽标
	private HashMap<String, BadgeView> badgeViewMap = new HashMap<String, BadgeView>();
	private BadgeView informationBadge;
	private BadgeView accidentReportBadge;
	private BadgeView daBadge;
	private BadgeView daBadge2;
	private BadgeView ythBadge;
	private BadgeView czBadge;
	private BadgeView ysbBadge;
	private BadgeView ffwgBadge;
	private BadgeView wpgBadge;
	private BadgeView wxpgBadge;
	private BadgeView wclBadge;

	/**
	 * 按未读数显示或隐藏徽标
	 */
	private void showBadge(BadgeView badge, int num) {
		if (badge == null) {
			return;
		}
		badge.setText(num + "");
		if (num > 0) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	/**
	 * 向服务器提交已读标记
	 */
	private void read(String action, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", userCode);
		params.addBodyParameter("appToken", appToken);
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS
				+ "appStatic/readMark/" + action, params, null);
	}

	public void readYth(String id) {
		read("readYth", id);
	}

	public void readFlfg(String id) {
		read("readFlfg", id);
	}

	public void readSgbg(String id) {
		read("readSgbg", id);
	}

	public void readFfwg(String id) {
		read("readFfwg", id);
	}

	/**
	 * 从服务器取未读数，按返回的data[0]中的键设置，设置后执行done(可为null)
	 */
	public void getNum(String action, final Runnable done) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", userCode);
		params.addBodyParameter("appToken", appToken);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS
				+ "appStatic/dailywork/" + action, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = DESUtils.decryptDES(responseInfo.result);
						if (!JsonParserUtil.isJson(data)) {
							return;
						}
						ArrayList<HashMap<String, String>> list = new JsonParserUtil(data).getData();
						if (list == null || list.size() == 0) {
							return;
						}
						HashMap<String, String> map = list.get(0);
						try {
							if (map.get("informationTaskNums") != null) setNotReadInformationNum(Integer.parseInt(map.get("informationTaskNums")));
							if (map.get("notReadaccidentReportNum") != null) setNotReadaccidentReportNum(Integer.parseInt(map.get("notReadaccidentReportNum")));
							if (map.get("notReadDaNum") != null) setNotReadDaNum(Integer.parseInt(map.get("notReadDaNum")));
							if (map.get("notReadczNum") != null) setNotReadczNum(Integer.parseInt(map.get("notReadczNum")));
							if (map.get("notReadysbNum") != null) setNotReadysbNum(Integer.parseInt(map.get("notReadysbNum")));
							if (map.get("notReadwclNum") != null) setNotReadwclNum(Integer.parseInt(map.get("notReadwclNum")));
							if (map.get("notReadffwgNum") != null) setNotReadffwgNum(Integer.parseInt(map.get("notReadffwgNum")));
							if (map.get("notReadythNum") != null) setNotReadythNum(Integer.parseInt(map.get("notReadythNum")));
							if (map.get("notReadwpgNum") != null) setNotReadwpgNum(Integer.parseInt(map.get("notReadwpgNum")));
							if (map.get("notReadwxpgNum") != null) setNotReadwxpgNum(Integer.parseInt(map.get("notReadwxpgNum")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (done != null) {
							done.run();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 处置待办数
	 */
	public void getCZNum() {
		getNum("getCzNum", null);
	}

	/**
	 * 法律法规未读数
	 */
	public void getFLFGNum() {
		getNum("getFlfgNum", null);
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDpCode() {
		return dpCode;
	}

	public void setDpCode(String dpCode) {
		this.dpCode = dpCode;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getIsRemember() {
		return isRemember;
	}

	public void setIsRemember(String isRemember) {
		this.isRemember = isRemember;
	}

	public String getRoleStr() {
		return roleStr;
	}

	public void setRoleStr(String roleStr) {
		this.roleStr = roleStr;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isIsaj() {
		return isaj;
	}

	public void setIsaj(boolean isaj) {
		this.isaj = isaj;
	}


	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}


	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<Intent> getServiceIntentList() {
		return serviceIntentList;
	}


	public void setGpsIntent(Intent gpsIntent) {
		this.gpsIntent = gpsIntent;
	}

	public HashMap<String, Activity> getAcMap() {
		return acMap;
	}

	public void setAcMap(HashMap<String, Activity> acMap) {
		this.acMap = acMap;
	}

	public ArrayList<HashMap<String, String>> getFfwflistData() {
		return ffwflistData;
	}

	public void setFfwflistData(ArrayList<HashMap<String, String>> ffwflistData) {
		this.ffwflistData = ffwflistData;
	}

	public JSONArray getTreeJsonArray() {
		return treeJsonArray;
	}

	public void setTreeJsonArray(JSONArray treeJsonArray) {
		this.treeJsonArray = treeJsonArray;
	}

	public JSONArray getTreeOnlineJsonArray() {
		return treeOnlineJsonArray;
	}

	public void setTreeOnlineJsonArray(JSONArray treeOnlineJsonArray) {
		this.treeOnlineJsonArray = treeOnlineJsonArray;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public HashMap<String, BadgeView> getBadgeViewMap() {
		return badgeViewMap;
	}

	public int getNotReadInformationNum() {
		return notReadInformationNum;
	}

	public void setNotReadInformationNum(int notReadInformationNum) {
		this.notReadInformationNum = notReadInformationNum;
		showBadge(informationBadge, notReadInformationNum);
	}

	public int getNotReadaccidentReportNum() {
		return notReadaccidentReportNum;
	}

	public void setNotReadaccidentReportNum(int notReadaccidentReportNum) {
		this.notReadaccidentReportNum = notReadaccidentReportNum;
		showBadge(accidentReportBadge, notReadaccidentReportNum);
	}

	public int getNotReadDaNum() {
		return notReadDaNum;
	}

	public void setNotReadDaNum(int notReadDaNum) {
		this.notReadDaNum = notReadDaNum;
		showBadge(daBadge, notReadDaNum);
		showBadge(daBadge2, notReadDaNum);
	}

	public int getNotReadythNum() {
		return notReadythNum;
	}

	public void setNotReadythNum(int notReadythNum) {
		this.notReadythNum = notReadythNum;
		showBadge(ythBadge, notReadythNum);
	}

	public int getNotReadczNum() {
		return notReadczNum;
	}

	public void setNotReadczNum(int notReadczNum) {
		this.notReadczNum = notReadczNum;
		showBadge(czBadge, notReadczNum);
	}

	public int getNotReadysbNum() {
		return notReadysbNum;
	}

	public void setNotReadysbNum(int notReadysbNum) {
		this.notReadysbNum = notReadysbNum;
		showBadge(ysbBadge, notReadysbNum);
	}

	public int getNotReadffwgNum() {
		return notReadffwgNum;
	}

	public void setNotReadffwgNum(int notReadffwgNum) {
		this.notReadffwgNum = notReadffwgNum;
		showBadge(ffwgBadge, notReadffwgNum);
	}

	public int getNotReadwpgNum() {
		return notReadwpgNum;
	}

	public void setNotReadwpgNum(int notReadwpgNum) {
		this.notReadwpgNum = notReadwpgNum;
		showBadge(wpgBadge, notReadwpgNum);
	}

	public int getNotReadwxpgNum() {
		return notReadwxpgNum;
	}

	public void setNotReadwxpgNum(int notReadwxpgNum) {
		this.notReadwxpgNum = notReadwxpgNum;
		showBadge(wxpgBadge, notReadwxpgNum);
	}

	public int getNotReadwclNum() {
		return notReadwclNum;
	}

	public void setNotReadwclNum(int notReadwclNum) {
		this.notReadwclNum = notReadwclNum;
		showBadge(wclBadge, notReadwclNum);
	}

	public BadgeView getInformationBadge() {
		return informationBadge;
	}

	public void setInformationBadge(BadgeView informationBadge) {
		this.informationBadge = informationBadge;
	}

	public BadgeView getAccidentReportBadge() {
		return accidentReportBadge;
	}

	public void setAccidentReportBadge(BadgeView accidentReportBadge) {
		this.accidentReportBadge = accidentReportBadge;
	}

	public BadgeView getDaBadge() {
		return daBadge;
	}

	public void setDaBadge(BadgeView daBadge) {
		this.daBadge = daBadge;
	}

	public BadgeView getDaBadge2() {
		return daBadge2;
	}

	public void setDaBadge2(BadgeView daBadge2) {
		this.daBadge2 = daBadge2;
	}

	public BadgeView getYthBadge() {
		return ythBadge;
	}

	public void setYthBadge(BadgeView ythBadge) {
		this.ythBadge = ythBadge;
	}


	public void setCzBadge(BadgeView czBadge) {
		this.czBadge = czBadge;
	}


	public void setYsbBadge(BadgeView ysbBadge) {
		this.ysbBadge = ysbBadge;
	}


	public void setFfwgBadge(BadgeView ffwgBadge) {
		this.ffwgBadge = ffwgBadge;
	}


	public void setWpgBadge(BadgeView wpgBadge) {
		this.wpgBadge = wpgBadge;
	}


	public void setWxpgBadge(BadgeView wxpgBadge) {
		this.wxpgBadge = wxpgBadge;
	}


	public void setWclBadge(BadgeView wclBadge) {
		this.wclBadge = wclBadge;
	}
}

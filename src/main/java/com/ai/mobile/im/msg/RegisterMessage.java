/*
 * Registration message of type register with account, device details and a map of extra
 * parameters, all appended by getFields after the base entries.
 */
package com.ai.mobile.im.msg;

import java.util.Map;

/**
 * 注册消息：账号与设备信息，注销时handleKey为"client_unregister"
 */
public class RegisterMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private String account;

	private String deviceId;

	private String deviceType;

	private String deviceModel;

	private Map<String, Object> map;

	public RegisterMessage() {
		super("register");
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * 注册时附带的其它参数
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public Map<String, Object> getFields() {
		// Adding to the base map keeps key and handleKey first; map goes in as one nested value,
		// and any field left unset goes in as null.
		Map<String, Object> fields = super.getFields();
		fields.put("account", account);
		fields.put("deviceId", deviceId);
		fields.put("deviceType", deviceType);
		fields.put("deviceModel", deviceModel);
		fields.put("map", map);
		return fields;
	}
}

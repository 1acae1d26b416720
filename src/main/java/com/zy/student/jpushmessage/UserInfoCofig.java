/*
 * Holds process-wide static messaging state: the current user, set up with a fixed id and picture
 * path, the open chat partner's id, and two refresh flags.
 */
package com.zy.student.jpushmessage;

public class UserInfoCofig {

	//登录的用戶信息
	public static UserInfo userInfo = new UserInfo();
	public static String receiverId = "";
	
	static{
		userInfo.setUserId("402883be3ed599cd013ed5cc847b005d");
		userInfo.setPricturePath("/images/pic/a5.jpg");
	}
	
	//更新消息状态
	public static boolean refeshMessagePoint = false;
	
	//当有消息时，更新联系人列表
	public static boolean refeshMessage = true;
}

// Stands in for the UVC messenger service (com.uvc.services.MessengerModuleInterface).
package com.uvc.services;

import com.uvc.data.UserInfoData;

public interface MessengerModuleInterface
{
	enum MessageFlags
	{
		REALTIMESERVER
	}

	enum MessageStatus
	{
		DEFAULT
	}

	enum UserInfoType
	{
		UVCLIST
	}

	/** Sends a command message; REALTIMESERVER messages reach the modules' refreshCache */
	void sendMessageCmd(int command, int type, MessageFlags flags, MessageStatus status, String to, String payload,
		Object attachment, int priority, boolean noEcho);

	/** The users visible to this account */
	UserInfoData[] getUserInfoData(UserInfoType type);

	UserInfoData getUserInfoDataFromCode(int userCode, String defaultName);
}

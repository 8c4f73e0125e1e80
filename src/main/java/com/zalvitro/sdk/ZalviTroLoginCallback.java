/*
 * Delivers one login result with a code, a description and a Data holding the user and session
 * ids, both empty strings by default.
 */
package com.zalvitro.sdk;

/**
 * 登录回调，resultCode为0时登录成功
 */
public interface ZalviTroLoginCallback
{
	class Data
	{
		public String userId    = "";
		public String sessionId = "";
	}

	void run(int resultCode, String resultDesc, Data data);
}

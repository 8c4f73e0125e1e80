/*
 * Its single method takes no arguments, so a logout is signalled without any result data.
 */
package com.zalvitro.sdk;

/**
 * 注销回调
 */
public interface ZalviTroLogoutCallback
{
	void run();
}

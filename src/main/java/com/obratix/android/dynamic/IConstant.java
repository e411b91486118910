/*
 * ObraTix.init takes getSDK_Version from SdkConstant and passes it on to SdkInfo.init.
 */
package com.obratix.android.dynamic;

/**
 * Constants of the SDK build; SdkConstant is the built-in one.
 */
public interface IConstant {
	public abstract String getPLATFORM();

	public abstract String getSDK_NAME();

	public abstract String getSDK_Version();

	public abstract String getTYPE();

	public abstract String getVersion();

	public abstract boolean isBiliSDK();
}

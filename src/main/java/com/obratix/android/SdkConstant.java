/*
 * Supplies fixed IConstant values (SDK name, version strings, platform and type codes, isBiliSDK
 * false); SdkManager installs it as the default constants before trying to load a replacement from
 * DExt.jar.
 */
package com.obratix.android;

import com.obratix.android.dynamic.IConstant;

public final class SdkConstant
implements IConstant {
    @Override
    public final String getPLATFORM() {
        return "3";
    }

    @Override
    public final String getSDK_NAME() {
        return "ObraTix";
    }

    @Override
    public final String getSDK_Version() {
        return "1.4.8";
    }

    @Override
    public final String getTYPE() {
        return "1";
    }

    @Override
    public final String getVersion() {
        return "v0.1";
    }

    @Override
    public final boolean isBiliSDK() {
        return false;
    }
}

/*
 * Renews a cached user's login in the background. Every minute while the enabled flag is set, it
 * calls renewAuth; on success it stores the new profile and token through tokenStore and
 * saveLoginResult, then stops. A rejected token is reported, removed from the user info cache and
 * announced through the account callback before the thread stops; any other failure just waits
 * another minute.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkManager;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserInfoCache;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;

import org.apache.http.HttpException;

public final class TokenRefreshThread extends UserCacheThread {
	public TokenRefreshThread(Context context, UserParcelable user) {
		super(context, user);
	}

	@Override
	public final void run() {
		while (enabled) {
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Rechecks the flag after the sleep, so clearing it during the wait stops the thread
			// without one more request.
			if (!enabled) {
				break;
			}
			try {
				ObraTixAuth auth = SdkManager.authApi.renewAuth(context,
						this.user.access_token, loginType);
				this.user.nickname = auth.mUName;
				this.user.avatar = auth.mAvatar;
				this.user.s_avatar = auth.mBig_Avatar;
				// cacheByUid copies the renewed token and expiry into this.user before it is saved.
				this.tokenStore.cacheByUid(this.user, auth);

				saveLoginResult(this.user, auth);

				// The continue goes back to the loop test, which now ends the loop.
				enabled = false;
				continue;
			} catch (ApiException e) {
				e.printStackTrace();
				// The token is no longer valid: report it and drop the cached account
				if ((e.code == -101) || (e.code == 500002)) {
					this.api = new CollectApi(this.context,
							SdkInfo.channel, SdkInfo.gameId, SdkInfo.appKey,
							"", SdkInfo.apiVersion, SdkInfo.versionName,
							SdkInfo.distributor, SdkInfo.platform);
					this.api.reportLogin(1, this.user.username, e.code);

					String uid = String.valueOf(this.user.uid);
					UserInfoCache records = this.tokenStore.getUserInfoCache();
					records.uidInfos.remove(uid);
					this.tokenStore.saveUserInfoCache(records);
					refreshRememberedUser();

					if (ObraTix.mAccountCallBack != null) {
						ObraTix.mAccountCallBack.onAccountInvalid();
					}

					enabled = false;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Contract for the environment bridge: a context, common parameters, version data and region, plus
 * actions that report whether they ran.
 */
package app.gardero;

import android.content.Context;

import java.util.Map;

public interface GardeRo {

    Context getContext();

    Map<String, Object> getCommonParams();

    boolean switchToLoginPage();

    boolean invokeGoHome();

    boolean invokeRefreshUserInfo();

    int getVersionCode();

    String getVersionName();

    String getRegion();
}

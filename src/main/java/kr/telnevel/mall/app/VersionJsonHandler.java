/*
 * Reads the version JSON from VersionInfoFetchThread and compares "AndroidNewVersion" in the first
 * "items" entry with the installed versionName. When the server version is higher, it asks
 * UpdateChecker to show its dialog and passes whether "versionFlag" is "Y". When there is no
 * response, a JSON error, or an equal or older server version, it calls onResult directly.
 */
package kr.telnevel.mall.app;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VersionJsonHandler implements UpdateChecker.UpdateCheckCallback
{
    public final UpdateChecker.UpdateResultCallback callback;
    public final UpdateChecker checker;

    public VersionJsonHandler(UpdateChecker checker, MainActivityUpdateCallback callback)
    {
        this.checker = checker;
        this.callback = callback;
    }



    public final void handleVersionResponse(JSONObject response)
    {
        if (response != null)
        {
            try
            {
                //parsing version info
                JSONArray array = response.getJSONArray("items");
                JSONObject result = (JSONObject) array.get(0);
                Boolean isForceUpdate = result.getString("versionFlag").equals("Y");


                // 현재 버전과 비교
                Context context = checker.context;
                // Used only when the package lookup below fails.
                String versionName = "1.0.0";
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Versions are compared number by number from the left, a missing number counting
                // as 0: "1.10.0" is older than "2.0" and newer than "1.9".
                String[] currentVer = versionName.split("\\.");
                String[] newVer = result.getString("AndroidNewVersion").split("\\.");
                Boolean isNewUpdateExists = false;
                // Example: installed "1.2" against "1.2.0" matches at every position, because the
                // missing third part counts as 0, so no update is offered. "2.1" against "2.0.5"
                // stops at the second number with 1 > 0, so again no update.
                for (int i = 0; i < Math.max(currentVer.length, newVer.length); i++) {
                    int current = i < currentVer.length ? Integer.parseInt(currentVer[i]) : 0;
                    int latest = i < newVer.length ? Integer.parseInt(newVer[i]) : 0;
                    if (current != latest) {
                        isNewUpdateExists = current < latest;
                        break;
                    }
                }

                // show dialog for update or drop downto callback
                if (isNewUpdateExists)
                    checker.showUpdateDialog(checker.context, isForceUpdate, callback);
                else
                    callback.onResult();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callback.onResult();
            }
        }
        else
        {
            callback.onResult();
        }
    }

}

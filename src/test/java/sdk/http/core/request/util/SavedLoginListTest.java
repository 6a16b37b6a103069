/*
 * Checks SdkUtils' saved login lists on their own. Records are kept per sub-game id, newest first,
 * and a re-saved account moves to the top. Phone logins go to a separate list, and deleting from a
 * shown list removes only the chosen entry.
 */
package sdk.http.core.request.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.mellarel.sdk.external.model.LoginInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedLoginListTest {

    /**
     * Joins each entry as account/password/subId with spaces; an empty list gives an empty string.
     */
    static String names(List<LoginInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (LoginInfo info : list) {
            sb.append(info.getU()).append('/').append(info.getP()).append('/').append(info.getSubId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void savesPerSubGameNewestFirstAndDeletesOnlyTheChosenEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkUtils.appContext = app; // as RCSDK.init sets it
        assertNull(SdkUtils.readLoginList("1", true)); // nothing saved: no list at all
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkUtils.saveLoginRecord(app, "player01", "secret1", "1");
        // The sleeps between saves give each record its own save time, which sets the newest-first
        // order.
        Thread.sleep(5);
        SdkUtils.saveLoginRecord(app, "other01", "secret9", "2");
        Thread.sleep(5);
        SdkUtils.saveLoginRecord(app, "player02", "secret2", "1");
        Thread.sleep(5);
        // Saving player01 again replaces its earlier entry rather than adding a second one.
        SdkUtils.saveLoginRecord(app, "player01", "secret3", "1");
        // The phone credentials go to the list read with false and set the login type to 2,
        // leaving the account preferences at the latest account save.
        SdkUtils.saveLoginCredentials(app, "13800001111", "pw1111", "1", true);

        assertEquals("player01/secret3/1 player02/secret2/1", names(SdkUtils.loadLoginList(app, "1")));
        assertEquals("other01/secret9/2", names(SdkUtils.readLoginList("2", true)));
        assertEquals("13800001111/pw1111/1", names(SdkUtils.readLoginList("1", false)));
        assertEquals("2", SdkUtils.getPrefString(app, "kkkkt_login_type"));
        assertEquals("player01", SdkUtils.getPrefString(app, "kkkkt_account"));
        assertEquals("secret3", SdkUtils.getPrefString(app, "kkkkt_password"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ddddw.txt").exists()); // other apps read there

        // as the drop-down deletes: twice from the list it shows
        List<LoginInfo> shown = SdkUtils.loadLoginList(app, "1");
        // removeLoginAt removes index 1 from the list it is given and writes the change, so the
        // shown list and storage agree.
        SdkUtils.removeLoginAt(shown, "1", 1, true);
        assertEquals("player01/secret3/1", names(shown));
        assertEquals("player01/secret3/1", names(SdkUtils.loadLoginList(app, "1")));
        // After the first removal the shown list holds one entry, so index 0 is player01.
        SdkUtils.removeLoginAt(shown, "1", 0, true);
        assertEquals("", names(SdkUtils.loadLoginList(app, "1")));
        // Deleting from sub-game 1's account list leaves the other sub-game and the phone list
        // untouched.
        assertEquals("other01/secret9/2", names(SdkUtils.readLoginList("2", true)));
        assertEquals(1, SdkUtils.readLoginList("1", false).size());
    }
}

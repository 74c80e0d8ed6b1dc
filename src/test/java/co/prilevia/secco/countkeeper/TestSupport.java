/*
 * Gives each Robolectric test a clean start on the shared application. resetStatics uses setStatic
 * to write the named static fields of the app classes, clearing cached data, the database handle,
 * icons and the pro and theme flags. Otherwise a test would see what an earlier one left behind.
 * installPro registers this app and the pro package with one common signature, then sets
 * firstProCheck back to true. Tests call resetStatics first in their setup, and call installPro
 * before opening any screen that needs pro.
 */
package co.prilevia.secco.countkeeper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.utils.IconUtils;

/** Test helpers: Robolectric keeps one class loader, so the app's static caches are reset here. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Tests and helpers all get their context here, so every file, preference and system service
     * they touch belongs to the one Robolectric application.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the cached counters, database handle, icons and pro flag of an earlier test. */
    public static void resetStatics() {
        // Each string must match a field declared on DataAccessLogic exactly. A wrong or renamed
        // name makes setStatic fail the test instead of quietly leaving a cache filled.
        for (String name : new String[]{"counterBOArrayList", "chartAggregatedBOWeekHashmap",
                "chartAggregatedBOMonthHashmap", "chartAggregatedBOAllTimeHashmap",
                "chartAggregatedBOAllTimeByMonthHashmap", "occurrenceBOHashmap", "dbHandler"}) {
            setStatic(DataAccessLogic.class, name, null);
        }
        setStatic(IconUtils.class, "iconBoArrayList", null);
        // Sets the pro flag to false and firstProCheck to true. installPro later sets
        // firstProCheck to the same value.
        setStatic(Utils.class, "isPro", false);
        setStatic(Utils.class, "firstProCheck", true);
        setStatic(AdUtils.class, "isPrivacyOptionsRequired", true);
        setStatic(PreferencesActivity.class, "themeChanged", false);
    }

    /** Installs the pro package signed like this app, as a buyer's device has it. */
    public static void installPro() {
        Context context = context();
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        // The same Signature object is given to both packages below, so their signature arrays are
        // equal.
        Signature signature = new Signature("0102030405");
        PackageInfo app = new PackageInfo();
        app.packageName = context.getPackageName();
        app.signatures = new Signature[]{signature};
        pm.installPackage(app);
        PackageInfo pro = new PackageInfo();
        pro.packageName = Constants.PRO_PACKAGE;
        pro.signatures = new Signature[]{signature};
        pm.installPackage(pro);
        // Sets firstProCheck to true again once both packages are installed, the same value
        // resetStatics gives it.
        setStatic(Utils.class, "firstProCheck", true);
    }

    /**
     * Writes a static field by name, even a private one. A boolean such as isPro is unboxed from
     * Boolean. A null passed for a primitive field throws IllegalArgumentException, which the
     * catch below does not handle.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access becomes an AssertionError, which fails the test
            // that called this.
            throw new AssertionError(e);
        }
    }
}

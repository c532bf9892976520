/*
 * Exercises the static update checks of CheckUpdate on Upgrade objects built by one helper, plus a
 * Parcel round trip of an Upgrade. The helper fills in only the version fields and a non-empty
 * update URL, so each case changes just what it tests.
 */
package com.briterel.aa.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briterel.aa.entry.Upgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    private static Upgrade offer(String version, String lowest) {
        Upgrade upgrade = new Upgrade();
        upgrade.appVersion = new Upgrade.Version();
        upgrade.appVersion.version = version;
        upgrade.appVersion.lowestVersion = lowest;
        // A non-empty URL, so that in most cases only the versions decide; one case blanks it to
        // show that an offer without a package is not an update.
        upgrade.appVersion.updateUrl = "http://127.0.0.1:9/h5/download";
        return upgrade;
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers: 10 > 9 even though the string "10" sorts before "9". A missing
        // part counts as equal to 0 ("2.0" vs "2.0.0"), and a "-beta" suffix does not change the
        // result.
        assertTrue(CheckUpdate.compareVersions("2.10.0", "2.9.1") > 0);
        assertEquals(0, CheckUpdate.compareVersions("2.0", "2.0.0"));
        assertTrue(CheckUpdate.compareVersions("2.0.4", "2.0.10") < 0);
        assertEquals(0, CheckUpdate.compareVersions("3-beta", "3"));
    }

    @Test
    public void anUpdateIsOfferedWhenNewerAndForcedBelowTheLowestVersion() {
        assertTrue(CheckUpdate.hasUpdate(offer("2.1.0", "1.0.0"), "2.0.4"));
        assertFalse(CheckUpdate.hasUpdate(offer("2.0.4", "1.0.0"), "2.0.4"));
        // An unknown installed version (null) never gets an update.
        assertFalse("unknown installed version", CheckUpdate.hasUpdate(offer("2.1.0", "1.0.0"), null));
        Upgrade noPackage = offer("2.1.0", "1.0.0");
        noPackage.appVersion.updateUrl = "";
        assertFalse(CheckUpdate.hasUpdate(noPackage, "2.0.4"));

        // Forced only when the installed version is below lowestVersion. 2.0.4 is not below 2.0.0
        // but is below 2.1.0, and an empty lowest version never forces.
        assertFalse(CheckUpdate.isForced(offer("2.1.0", "2.0.0"), "2.0.4"));
        assertTrue(CheckUpdate.isForced(offer("2.1.0", "2.1.0"), "2.0.4"));
        assertFalse(CheckUpdate.isForced(offer("2.1.0", ""), "2.0.4"));
    }

    @Test
    public void theVersionInfoKeepsItsRegistrationLinkThroughAParcel() {
        Upgrade upgrade = offer("2.1.0", "1.0.0");
        upgrade.appVersion.registrationLink = "http://127.0.0.1:9/h5/register";
        upgrade.appVersion.serverTel = "400-800-1234";
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // writeParcelable records the class, so reading needs a class loader. setDataPosition(0)
        // rewinds the parcel before the read, or the read would start past the data.
        parcel.writeParcelable(upgrade, 0);
        parcel.setDataPosition(0);
        Upgrade copy = parcel.readParcelable(Upgrade.class.getClassLoader());
        assertEquals("http://127.0.0.1:9/h5/register", copy.appVersion.registrationLink);
        assertEquals("400-800-1234", copy.appVersion.serverTel);
        assertEquals("1.0.0", copy.appVersion.lowestVersion);
    }
}

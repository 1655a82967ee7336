package app.locale;

import static org.junit.Assert.*;

import com.veldenix.tictactoe.GameDriver;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentRegionRulesTest {

    /**
     * Sets the default locale and age, then returns whether the region check passes for that
     * country and age.
     */
    private static boolean region(Locale locale, int age) {
        Locale.setDefault(locale);
        Settings.getInstance().setAge(age);
        return Settings.getInstance().checkLocaleRegion();
    }

    @Test
    public void theCountrysAgeOfConsentDecidesTheConsentPath() {
        // Started without an age, since region() sets one for each case.
        GameDriver.start();
        Settings s = Settings.getInstance();
        // US: 13 and over may consent; no GDPR form
        assertFalse(region(Locale.US, 12));
        // Under the US age the check fails and the status becomes NOT_REQUIRED.
        assertEquals(Settings.ConsentStatus.NOT_REQUIRED, s.getConsentStatus());
        assertTrue(region(Locale.US, 13));
        // Passing in the US still shows no UMP form.
        assertFalse(s.shouldShowConsentDialogUMP());
        // Germany: 16 and over, under GDPR, gets the UMP form
        assertFalse(region(Locale.GERMANY, 15));
        assertFalse(s.shouldShowConsentDialogUMP());
        assertTrue(region(Locale.GERMANY, 16));
        assertTrue(s.shouldShowConsentDialogUMP());
        // a country with no threshold asks no consent
        assertFalse(region(Locale.JAPAN, 30));
        // With no threshold the status is UNKNOWN.
        assertEquals(Settings.ConsentStatus.UNKNOWN, s.getConsentStatus());
        // a refusal turns analytics off; any other state leaves them on
        s.setConsentStatus(Settings.ConsentStatus.DISAGREED);
        assertFalse(s.needsConsentDialog());
        s.setConsentStatus(Settings.ConsentStatus.AGREED);
        assertTrue(s.needsConsentDialog());
    }
}

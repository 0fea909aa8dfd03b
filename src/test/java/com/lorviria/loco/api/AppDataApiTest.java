package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorviria.loco.api.datas.Product;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.api.datas.Settings;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDataApiTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a new user. The number is used
     * by no other test because the server keeps its state for the whole run.
     */
    private final Token token = new Token(LocoServer.shared().createUser("+905550000601", "Ann"));

    @Test
    public void settingsLetTheAppRunUnpaid() {
        Answer<Settings> settings = new Answer<>();
        LocoApiManager.getInstance().getSettingsFromService(token, settings);
        // ok() is called once on an Answer, and after that its data field is read directly.
        assertFalse(settings.ok().isAllowAllUsersPremium());
        assertFalse(settings.data.isNewBrand());
        // Only an upper bound on the version is checked, not an exact value.
        assertTrue(settings.data.getAndroidMinimumAllowedVersion() <= 17);
        assertEquals(5000, settings.data.getLocationInterval());
    }

    @Test
    public void productsTermsAndPrivacyAreServed() {
        Answer<ProductList> products = new Answer<>();
        LocoApiManager.getInstance().getProduct(token, products);
        List<Product> android = products.ok().getAndroidProductList();
        assertEquals(3, android.size());
        // The day comes back as a string. parseInt fails the test if it is not a whole number.
        assertEquals(30, Integer.parseInt(android.get(0).getDay()));
        assertEquals("USD", android.get(0).getCurrency());

        Answer<String> terms = new Answer<>(), privacy = new Answer<>();
        LocoApiManager.getInstance().getTermsFromService(terms);
        LocoApiManager.getInstance().getPrivacyFromService(privacy);
        // Only the opening heading is checked, so the wording below it can change.
        assertTrue(terms.ok().startsWith("Loco - Terms of Service"));
        assertTrue(privacy.ok().startsWith("Loco - Privacy Policy"));
    }
}

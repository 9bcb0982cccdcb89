package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.infocom.infotemp.activities.InitActivity;
import at.infocom.infotemp.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void startWithoutSessionShowsLoginForm() {
        app.start(InitActivity.class);

        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(app.find("email").isShown());
        assertTrue(app.find("password").isShown());
        assertTrue(app.find("login_button").isShown());
    }
}

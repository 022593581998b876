package es.melrilio.activities.register;

import es.melrilio.activities.BaseActivity;

/**
 * The user's sign-up screen. Nothing reaches it yet (the drawer's register button is hidden).
 */
public class RegisterActivity extends BaseActivity {
}

package cn.obranor.app.activity;

/**
 * Adds a bank card for payments: the same form and request as AddBankActivity.
 */
public class AddPayBankActivity extends AddBankActivity {
}

/*
 * Drives MainActivity's recharge screen through its views and dialogs against the servers that
 * Host starts, checking validation, confirmation text, balance changes, plan lookup and the
 * phone-book picker. Each test first calls open, which signs in an account, clears the URL log and
 * waits until the news and wallet have loaded. The helpers then tap an operator, fill in fields
 * and press buttons, picking up each new dialog with ShadowDialog.getLatestDialog. The server
 * keeps balances across all tests in one JVM, so the expected values are computed from the balance
 * read at that moment rather than fixed.
 */
package com.ralbevel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsProviderStub;

/** The recharge screen's jobs, through MainActivity against the stand-in servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class FragmentRechargeTest {

	/**
	 * The toast expected both for a number with no operator and for an operator that has no plans.
	 */
	private static final String NO_PLANS = "Sorry!!!\nTariff Plans not available for this Operator.";

	/**
	 * Set by open, which every test must call before using any other helper.
	 */
	private MainActivity activity;

	private void open(String userId) throws Exception {
		Host.startServers();
		Host.signIn(RuntimeEnvironment.getApplication(), userId);
		// Cleared after sign-in and before the activity starts, so the log holds only the fetches
		// made in this test.
		Host.fetched.clear();
		activity = Robolectric.setupActivity(MainActivity.class);
		// Both texts being filled means the start-up requests have been answered.
		Host.waitFor(() -> text(R.id.textnews).length() > 0 && text(R.id.textwallet).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Column 0 is the row's label or input field, and column 1 is its button where the row has
	 * one.
	 */
	private static View cell(Dialog dialog, int rowId, int column) {
		return ((TableRow) dialog.findViewById(rowId)).getChildAt(column);
	}

	/**
	 * Returns whichever dialog is newest after the click: the same one when validation keeps it
	 * open, otherwise the next one.
	 */
	private static Dialog press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Selects the tab first, so that the grid holds that tab's operators, then clicks the
	 * position, which is also passed as the id.
	 */
	private Dialog tapOperator(int tabId, int position) {
		activity.findViewById(tabId).performClick();
		((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	private int refreshedBalance() throws Exception {
		TextView wallet = (TextView) activity.findViewById(R.id.textwallet);
		// Clearing the wallet first makes the wait end only on a fresh answer, not on the old
		// text.
		wallet.setText("");
		activity.findViewById(R.id.btnbalrefresh).performClick();
		Host.waitFor(() -> wallet.length() > 0);
		// parseInt throws if the wallet holds anything other than digits.
		return Integer.parseInt(wallet.getText().toString());
	}

	/** Fills the operator's dialog, checks the confirmation, confirms, and returns the server's answer. */
	private String recharge(int tabId, int position, String number, String amount, String confirmed) throws Exception {
		Dialog dialog = tapOperator(tabId, position);
		((EditText) cell(dialog, R.id.tableRow2, 0)).setText(number);
		((EditText) cell(dialog, R.id.tableRow3, 0)).setText(amount);
		// Valid input opens the confirmation dialog, whose text is checked against confirmed.
		Dialog confirm = press(dialog, R.id.BTN_OK);
		assertEquals("Confirm Details", text(confirm, R.id.textViewtitle1));
		assertEquals(confirmed, text(confirm, R.id.textViewmsg1));
		// Confirming shows a ProgressDialog while the request runs, and its closing marks that the
		// answer has arrived.
		ProgressDialog wait = (ProgressDialog) press(confirm, R.id.BTN_OK1);
		assertEquals("Please Wait...", shadowOf(wait).getMessage().toString());
		Host.waitFor(() -> !wait.isShowing());
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Info", text(info, R.id.textViewtitle1));
		return text(info, R.id.textViewmsg1);
	}

	private void assertRecharged(int tabId, int position, String number, String amount, String command) throws Exception {
		open("9800000001");
		// The expected balance is derived from the current one; for example, a wallet of 900 and
		// an amount of 100 give 800.
		int after = Integer.parseInt(text(R.id.textwallet)) - Integer.parseInt(amount);
		// The confirmation lists the command, number and amount, with the PIN shown only as ****.
		String answer = recharge(tabId, position, number, amount, command + " " + number + " " + amount + " ****");
		assertEquals("Success: " + command + " " + number + " Rs " + amount + " done. Your balance is Rs " + after + ".", answer);
		// Refreshing proves that the server kept the debit, not just the message.
		assertEquals(after, refreshedBalance());
		// the PIN goes to the recharge server over https only
		assertFalse(Host.fetched.toString(), Host.fetched.toString().contains("http:"));
	}

	@Test
	public void homeScreenShowsTheAccountTheNewsAndTheBalance() throws Exception {
		// Uses the second account, which no test recharges, so its balance of 750 stays fixed.
		open("9800000002");
		assertEquals("Distributor", text(R.id.textusrtyp));
		assertEquals("Vikram Stores", text(R.id.texttype));
		assertEquals("750", text(R.id.textwallet));
		// Counts the occurrences of the offer: with limit -1, split keeps trailing empty pieces,
		// so pieces minus one equals the matches, here three.
		assertEquals(3, text(R.id.textnews).split("Festival offer: extra 5% talktime", -1).length - 1);
	}

	@Test
	public void eachTabListsItsOperatorsAndOpensItsDialog() throws Exception {
		open("9800000001");
		// Parallel arrays, one entry per tab: its operator count, dialog title and last operator.
		int[] tabs = { R.id.linlayhrzrecharge, R.id.linlayhrzrechargestv, R.id.linlayhrzrechargepp, R.id.linlayhrzdth };
		int[] counts = { 17, 4, 10, 6 };
		String[] titles = { "Mobile Recharge", "STV Recharge", "Postpaid Recharge", "DTH Recharge" };
		String[] lastOperators = { "VIRGINCDMA", "RelianceJio", "LOOP", "SunDirect" };
		for (int i = 0; i < tabs.length; i++) {
			// Taps the last operator of each tab, at position counts[i] - 1.
			Dialog dialog = tapOperator(tabs[i], counts[i] - 1);
			assertEquals(counts[i], ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
			assertEquals(titles[i], text(dialog, R.id.textViewtitle));
			assertEquals(lastOperators[i], ((TextView) cell(dialog, R.id.tableRow1, 0)).getText().toString());
			// The first three tabs take a mobile number, and the DTH tab takes an account number.
			assertEquals(i < 3 ? "Mobile No" : "Account No", ((EditText) cell(dialog, R.id.tableRow2, 0)).getHint());
			// the phone-book and plan buttons are for mobile numbers only
			assertEquals(i < 3 ? 2 : 1, ((TableRow) dialog.findViewById(R.id.tableRow2)).getChildCount());
			assertEquals(i < 3 ? 2 : 1, ((TableRow) dialog.findViewById(R.id.tableRow3)).getChildCount());
			press(dialog, R.id.BTN_CANCEL);
		}
	}

	@Test
	public void dialogRejectsAShortNumberAndAMissingOrZeroAmount() throws Exception {
		open("9800000001");
		Dialog dialog = tapOperator(R.id.linlayhrzrecharge, 0);
		EditText number = (EditText) cell(dialog, R.id.tableRow2, 0);
		EditText amount = (EditText) cell(dialog, R.id.tableRow3, 0);
		// Nine digits, one short of the ten required.
		number.setText("981001234");
		amount.setText("10");
		// Getting the same dialog back means validation kept it open.
		assertEquals(dialog, press(dialog, R.id.BTN_OK));
		assertEquals("Invalid Mobile No.", number.getError());
		number.setText("9810012345");
		amount.setText("");
		assertEquals(dialog, press(dialog, R.id.BTN_OK));
		assertEquals("Invalid Amount.", amount.getError());
		amount.setText("0");
		// Clears the earlier error, so the next assertion proves that the zero check sets it
		// again.
		amount.setError(null);
		assertEquals(dialog, press(dialog, R.id.BTN_OK));
		assertEquals("Invalid Amount.", amount.getError());
		press(dialog, R.id.BTN_CANCEL);

		dialog = tapOperator(R.id.linlayhrzdth, 0);
		EditText account = (EditText) cell(dialog, R.id.tableRow2, 0);
		// A four-digit DTH account is rejected as well.
		account.setText("1234");
		((EditText) cell(dialog, R.id.tableRow3, 0)).setText("100");
		assertEquals(dialog, press(dialog, R.id.BTN_OK));
		assertEquals("Invalid Account No.", account.getError());
	}

	@Test
	public void mobileRechargeIsTakenOffTheBalance() throws Exception {
		assertRecharged(R.id.linlayhrzrecharge, 1, "9810012345", "100", "Rr AIRTEL");
	}

	@Test
	public void stvRechargeIsTakenOffTheBalance() throws Exception {
		assertRecharged(R.id.linlayhrzrechargestv, 0, "9440012345", "57", "STV BSNL");
	}

	@Test
	public void postpaidBillIsTakenOffTheBalance() throws Exception {
		assertRecharged(R.id.linlayhrzrechargepp, 0, "9820012345", "499", "PP VODAFONE");
	}

	@Test
	public void dthRechargeIsTakenOffTheBalance() throws Exception {
		// the account starts with the PIN, 1234: only the PIN at the end is masked
		assertRecharged(R.id.linlayhrzdth, 3, "1234567890", "300", "DTH TataSky");
	}

	@Test
	public void rechargeAboveTheBalanceFailsAndLeavesIt() throws Exception {
		open("9800000001");
		int before = Integer.parseInt(text(R.id.textwallet));
		// One rupee more than the balance, the smallest amount that must fail.
		String amount = String.valueOf(before + 1);
		String answer = recharge(R.id.linlayhrzrecharge, 0, "9820012345", amount, "Rr VODAFONE 9820012345 " + amount + " ****");
		assertTrue(answer, answer.startsWith("Failed: low balance"));
		// The failed request leaves the balance unchanged.
		assertEquals(before, refreshedBalance());
	}

	private static Dialog showPlans(Dialog dialog, String number) throws Exception {
		((EditText) cell(dialog, R.id.tableRow2, 0)).setText(number);
		// Column 1 of the amount row is the plan button.
		cell(dialog, R.id.tableRow3, 1).performClick();
		// Plans load in the background, so this waits for a dialog that holds the plan list.
		Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ListViewplan) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The plan types shown as tabs, and the values of the plans listed. */
	private static String plans(Dialog plans) {
		// Builds text such as "Topup,3G, 50": each visible tab label followed by a comma, then
		// each plan's value after a space.
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.texttop, R.id.texttopup, R.id.text2g, R.id.text3g, R.id.textmpp }) {
			if (plans.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(text(plans, id)).append(",");
			}
		}
		ListView list = (ListView) plans.findViewById(R.id.ListViewplan);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.append(" ").append(value(list, i).getText());
		}
		return shown.toString();
	}

	private static TextView value(ListView list, int row) {
		// Inflates a fresh row for the position and takes its tvalue view.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvalue);
	}

	@Test
	public void plansOfTheNumbersOperatorAndCircleFillTheAmount() throws Exception {
		open("9800000001");
		Dialog dialog = tapOperator(R.id.linlayhrzrecharge, 1);
		// 9810012345 is expected to map to Airtel in the Delhi circle.
		Dialog plans = showPlans(dialog, "9810012345");
		assertEquals("Airtel", text(plans, R.id.txtprovider));
		Spinner circles = (Spinner) plans.findViewById(R.id.spincircle);
		assertEquals("Delhi", circles.getSelectedItem());
		// The default tab lists the plans 100 and 200.
		assertEquals("Topup,Full Talktime,2G,3G,Other, 100 200", plans(plans));
		plans.findViewById(R.id.text3g).performClick();
		assertEquals("Topup,Full Talktime,2G,3G,Other, 249.50", plans(plans));
		plans.findViewById(R.id.texttopup).performClick();
		assertEquals("Topup,Full Talktime,2G,3G,Other, 500", plans(plans));

		// Position 13 is expected to be Mumbai, which is checked after the search.
		circles.setSelection(13);
		// A final copy for the lambda, since plans is reassigned below.
		Dialog delhi = plans;
		delhi.findViewById(R.id.btnsearch).performClick();
		// The search replaces the dialog, so this waits until the newest dialog is a different
		// one.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != delhi);
		plans = ShadowDialog.getLatestDialog();
		assertEquals("Mumbai", ((Spinner) plans.findViewById(R.id.spincircle)).getSelectedItem());
		// The Mumbai plans fill only the Topup and 3G tabs.
		assertEquals("Topup,3G, 50", plans(plans));
		plans.findViewById(R.id.text3g).performClick();
		// Tapping a plan's value closes the list and copies its amount, 349, into the amount
		// field.
		value((ListView) plans.findViewById(R.id.ListViewplan), 0).performClick();
		assertFalse(plans.isShowing());
		assertEquals("349", ((EditText) cell(dialog, R.id.tableRow3, 0)).getText().toString());
		// the plans are downloaded off the main thread, which they would freeze
		assertFalse(Host.fetched.toString(), Host.fetched.toString().contains("main "));
	}

	@Test
	public void plansNeedTenDigitsANetworkAndAnOperatorWithPlans() throws Exception {
		open("9800000001");
		Dialog dialog = tapOperator(R.id.linlayhrzrecharge, 1);
		((EditText) cell(dialog, R.id.tableRow2, 0)).setText("981001234");
		// Nine digits fail at once with a toast, before any request is made.
		cell(dialog, R.id.tableRow3, 1).performClick();
		assertEquals("Invalid Mobile Number.", ShadowToast.getTextOfLatestToast());

		for (String number : new String[] { "7000012345", "9440012345" }) { // no operator; an operator with no plans
			// Counted before the tap, because the toast comes from background work and the wait
			// needs a new one.
			int toasts = ShadowToast.shownToastCount();
			((EditText) cell(dialog, R.id.tableRow2, 0)).setText(number);
			cell(dialog, R.id.tableRow3, 1).performClick();
			Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(NO_PLANS, ShadowToast.getTextOfLatestToast());
		}

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the app shows an error dialog instead of fetching.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		cell(dialog, R.id.tableRow3, 1).performClick();
		assertEquals("Error!\nIntenet connection is not available.", text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1));
	}

	@Test
	public void aContactsNumberFillsMobileNo() throws Exception {
		// Registered before open, so the phone-book dialog can query these two contacts.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY)
				.add("Ravi Kumar", "+91 98100 12345").add("Meena Shah", "098200 54321");
		open("9800000001");
		Dialog dialog = tapOperator(R.id.linlayhrzrecharge, 0);
		cell(dialog, R.id.tableRow2, 1).performClick();
		Dialog book = ShadowDialog.getLatestDialog();
		ListView list = (ListView) book.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		// Each item shows the name and number on two lines, as stored.
		assertEquals("Ravi Kumar\n+91 98100 12345", list.getAdapter().getItem(0));
		((EditText) book.findViewById(R.id.EditText01)).setText("mee");
		// Filtering runs asynchronously, hence the wait for one remaining match.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(book.isShowing());
		// The picked number is normalized: "098200 54321" loses its spaces and leading zero and
		// becomes 9820054321.
		assertEquals("9820054321", ((EditText) cell(dialog, R.id.tableRow2, 0)).getText().toString());
		((EditText) cell(dialog, R.id.tableRow3, 0)).setText("10");
		// The picked number then reaches the confirmation text.
		assertEquals("Rr VODAFONE 9820054321 10 ****", text(press(dialog, R.id.BTN_OK), R.id.textViewmsg1));
	}
}

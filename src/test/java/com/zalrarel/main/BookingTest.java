/*
 * Drives the booking form reached from bottom button 4's chooser: fills it, sends it and reads the
 * toast each send ends with. One test runs a stub server on port 443 and checks the tab-separated
 * line it records. The others run without a server, so a valid send fails, and they check what the
 * form says and what it keeps.
 */
package com.zalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppHost {
	/**
	 * The stub server writes each booking here; deleting the file first leaves only this run's
	 * line to read.
	 */
	static final Path BOOKINGS = Paths.get("target", "bookings.txt");

	/** Bottom button 4, then an item of its chooser: 0 量身訂作, 1 聯絡資訊. */
	void choose(int item) {
		tap(R.id.btn_bottom_4);
		// Picks the item on the chooser that the tap has just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	EditText field(int id) {
		return child().findViewById(id);
	}

	void fill(String name, String phone, String mail) {
		field(R.id.edit_name).setText(name);
		field(R.id.edit_phone).setText(phone);
		field(R.id.edit_mail).setText(mail);
	}

	/** Taps 送出: the toast it ends with. */
	String send() {
		return toastAfter(() -> tapInChild(R.id.img_btn_add));
	}

	@Test
	public void bookingIsPostedAndRecordedByTheServer() throws Exception {
		Files.deleteIfExists(BOOKINGS);
		start();
		choose(0);
		assertTrue(child() instanceof ASend);
		fill("王小明", "0912345678", "ming@example.com");
		field(R.id.edit_desc).setText("想訂做一套西裝");
		// The line expected below ends with the choice this second radio button makes.
		child().findViewById(R.id.radio_2).performClick();
		// The server is closed by try-with-resources after the send and before the file is read.
		try (StubServer server = new StubServer(443, "stubs/BookingServer.java",
				System.getProperty("keystore.file"), "changeit", BOOKINGS.toString())) {
			assertEquals("預約成功，我們會儘快請專人與您聯繫", send());
		}
		// Fields in the order recorded: name, phone, mail, the time as the form left it,
		// description, then the radio choice.
		assertEquals(List.of("王小明\t0912345678\tming@example.com\t任何時間\t想訂做一套西裝\t女性"),
				Files.readAllLines(BOOKINGS));
	}

	@Test
	public void leavingWhileTheBookingIsSentClosesItsDialog() {
		start();
		choose(0);
		fill("王小明", "0912345678", "ming@example.com");
		// No server runs, so the send still ends in the failure toast; destroying the host in the
		// meantime must already have closed the sending dialog.
		assertEquals("上傳失敗，請重新上傳", toastAfter(() -> {
			child().findViewById(R.id.img_btn_add).performClick();
			Dialog sending = ShadowDialog.getLatestDialog();
			assertTrue(sending.isShowing());
			controller.destroy();
			assertFalse(sending.isShowing());
		}));
	}

	@Test
	public void contactShowsTheShopsText() {
		start();
		choose(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(dialog).getTitle().toString());
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text.startsWith("範例西服有限公司\n免付費專線：0800-000-000"));
		assertTrue(child() instanceof AIndex);
	}

	@Test
	public void eachMissingRequiredFieldIsNamed() {
		start();
		choose(0);
		// Each case blanks only one field, so the toast must name that field.
		String[][] cases = {{"", "0912", "a@b.c", "請輸入姓名"}, {"王", "", "a@b.c", "請輸入電話"},
				{"王", "0912", "", "請輸入email"}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			assertEquals(c[3], send());
		}
	}

	@Test
	public void serverDownFailsThenTheFormRestoresAndResets() {
		start();
		choose(0);
		fill("王小明", "0912345678", "ming@example.com");
		field(R.id.edit_desc).setText("備註");
		assertEquals("上傳失敗，請重新上傳", send());

		// Reopening the form keeps name, phone and mail from the failed send but empties the
		// description; reset then clears all four.
		choose(0);
		assertEquals("王小明", field(R.id.edit_name).getText().toString());
		assertEquals("0912345678", field(R.id.edit_phone).getText().toString());
		assertEquals("ming@example.com", field(R.id.edit_mail).getText().toString());
		assertEquals("", field(R.id.edit_desc).getText().toString());

		tapInChild(R.id.img_btn_reset);
		for (int id : new int[] {R.id.edit_name, R.id.edit_phone, R.id.edit_mail, R.id.edit_desc}) {
			assertEquals("", field(id).getText().toString());
		}
	}
}

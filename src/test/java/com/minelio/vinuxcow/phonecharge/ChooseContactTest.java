/*
 * Checks that picking a contact in the contact chooser puts that contact's number, with its spaces
 * removed, into the phone top-up screen. A provider registered under the contacts authority serves
 * two fixed rows. The test clicks the phone icon on PhoneChargeMain and builds ChooseContact from
 * the intent that click started for a result. It clicks the second row, hands the chooser's result
 * intent back to the top-up screen, and waits for the number's region to appear.
 */
package com.minelio.vinuxcow.phonecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;

@RunWith(BackendTestRunner.class)
public class ChooseContactTest {

	/** 通讯录（主机的部分）：两个带号码的联系人 */
	public static class Contacts extends ContentProvider {
		/**
		 * Ignores the uri, selection, arguments and sort, and answers every query with the same
		 * two rows in whatever columns the caller projects. Each row has two values, so the
		 * projection must name exactly two columns, or MatrixCursor.addRow throws; the name goes
		 * into the first column and the number into the second.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "王芳", "139-0013-9002" });
			// The spaces in this number are what the test expects the chooser to strip: "186 1234
			// 5678" becomes "18612345678".
			cursor.addRow(new Object[] { "赵强", "186 1234 5678" });
			return cursor;
		}

		/**
		 * The remaining methods only satisfy the abstract ContentProvider; the test uses nothing
		 * but query.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void pickedContactFillsThePhoneAndIsChecked() throws Exception {
		TestSupport.logIn("zhangsan");
		// Must run before the chooser is built, so that its queries to ContactsContract.AUTHORITY
		// reach the two rows above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		final PhoneChargeMain charge = Robolectric.buildActivity(PhoneChargeMain.class, new Intent()).setup().get();
		charge.findViewById(R.id.img_Obtain_phone).performClick();
		// The same request intent is used both to build the chooser and to deliver its result
		// back, as a real round trip would.
		Intent request = shadowOf(charge).getNextStartedActivityForResult().intent;
		ChooseContact chooser = Robolectric.buildActivity(ChooseContact.class, request).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.choose_contact_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second row, "赵强".
		list.performItemClick(null, 1, 1);
		assertEquals(0, shadowOf(chooser).getResultCode());
		Intent data = shadowOf(chooser).getResultIntent();
		assertEquals("18612345678", data.getStringExtra("phoneNum"));
		// Returns code 0 with the data, the same code the chooser reported, so the top-up screen
		// sees what the chooser sent.
		shadowOf(charge).receiveResult(request, 0, data);
		assertEquals("18612345678", ((TextView) charge.findViewById(R.id.edit_phone)).getText().toString());
		// The region is looked up after the number is filled in, so the test polls until the
		// location text reads "广东 联通".
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "广东 联通".equals(((TextView) charge.findViewById(R.id.phontcharge_text_location)).getText().toString());
			}
		});
	}
}
